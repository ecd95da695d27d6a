/*
 * Builds the day-light tab, where the user picks one of five day programs and edits per-channel
 * intensities, time ramps and, in expert mode, the points of ld.program_expert. Each radio button
 * in dayprgbutton calls updateVisibility, which rearranges the clock, channel rows and trapez rows
 * and enables only the controls the mode allows. On a program switch, spinner values are stored in
 * ld.intensity_custom or ld.intensity_expert for the old program and loaded for the new one. The
 * point buttons and the light-studio round trip edit ld.program_expert through ld, calling
 * undoSave before each change. update asks the device for its current program, and
 * dayprogram_callback clicks the matching button when the reply arrives.
 */
package com.drabeto.xll;

import com.drabeto.application;
import com.drabeto.gui.Helper;
import com.drabeto.gui.JButtonN;
import com.drabeto.gui.JRadioButtonN;
import com.drabeto.gui.TimeBig;
import com.drabeto.gui.clock.Clock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

public class XllLightDesignerDay extends JPanel
{
	XllLightDesigner ld;
	TimeTrapez timevalue;
	JPanel progression;
	/**
	 * One spinner per entry of ld.app.colors, indexed like channeltrapez, colormarker and
	 * channeltext.
	 */
	XllInterSpinner channelspinner[];
	TimeTrapez channeltrapez[];
	JPanel colormarker[];
	JLabel channeltext[];
	JButtonN newptbutton, copybutton, composebutton, delptbutton, undobutton,
			eraseallbutton;
	JLabel timetrapezlabel1, timetrapezlabel2, timetrapezlabel3, timetrapezlabel4,
			progressionlabel;
	JRadioButtonN[] btnProgression;
	JLabel imgBar = null;

	JPanel middleJPanel = new JPanel(new FlowLayout());
	/**
	 * radiobutton for the different daylight programs.
	 */
	public JRadioButtonN dayprgbutton[];

	/**
	 * group for the progression option.
	 */
	ButtonGroup progressionSelectorGroup;

	/**
	 * Remembers the previously selected day-program, whose intensities are
	 * saved when another day-program is selected.
	 */
	int olddayprogram;

	JPanel spiJPanel;
	
	/**
	 * Holds the label-and-swatch panels of channels 0 to 2 only; channel 3 is the auxiliary one
	 * and is never placed here.
	 */
	JPanel[] channelPanels = new JPanel[3];
	
	public JPanel uppMiJPanel;
	JPanel subpanel;
	/**
	 * Shared constraints for subpanel; the constructor and updateVisibility both move gridx and
	 * gridy, so they must be set again before each add.
	 */
	GridBagConstraints c;
	final JLabel clockLabel;

	public TimeBig timeBig;
	JPanel panelClock;

	Clock clock;
	JLabel dummClock;

	public final static int DAYPROGRAM_OFF = 0;
	public final static int DAYPROGRAM_DEMO = 1;
	public final static int DAYPROGRAM_DEFAULT = 2;
	public final static int DAYPROGRAM_CUSTOM = 3;
	public final static int DAYPROGRAM_EXPERT = 4;
	

	/**
	 * Checks all five buttons and returns the last selected index, or DAYPROGRAM_OFF when none is
	 * selected.
	 */
	public int getDayProgram()
	{
		int retval = DAYPROGRAM_OFF;

		for (int q = 0; q <= DAYPROGRAM_EXPERT; q++)
			if (dayprgbutton[q].isSelected())
				retval = q;

		return retval;
	}

	/**
	 * Builds a point from the start-time field, scaled by 60, so 390 becomes 23400. The point is
	 * added only when at least one channel is not ColorGoal.INTERPOLATE. A point of all
	 * INTERPOLATE is dropped without an undo entry.
	 */
	public void newptaction()
	{
		ColorGoal newrecord = new ColorGoal();
		newrecord.time = timevalue.getValue(0) * 60;
		newrecord.flags = getSelectedProgression();

		boolean numset = false;
		for (int q = 0; q < ld.app.colors.length; q++)
		{
			newrecord.channel[q] = channelspinner[q].getValue();
			if (newrecord.channel[q] != ColorGoal.INTERPOLATE) numset = true;
		}

		if (numset == true)
		{
			// Snapshot first so undo returns to the state before the insert.
			ld.undoSave();
			ld.addPoint(newrecord);
			ld.expertProgramPolish();

			// Blocks a second insert of the same values until the visibility refresh enables the
			// button again.
			newptbutton.setEnabled(false);
			delptbutton.setEnabled(true);

			ld.drawingPanel.repaint();
		}
	}

	/**
	 * Overwrites the selected expert point with the current time, progression and spinner values;
	 * does nothing when ld.selectedpoint is -1.
	 */
	public void changeptaction()
	{
		if (ld.selectedpoint != -1)
		{
			ld.undoSave();

			ld.program_expert[ld.selectedpoint].time = timevalue.getValue(0) * 60;
			ld.program_expert[ld.selectedpoint].flags =
					getSelectedProgression();
			for (int q = 0; q < ld.app.colors.length; q++)
			{
				ld.program_expert[ld.selectedpoint].channel[q] =
						channelspinner[q].getValue();
			}
			ld.expertProgramPolish();

			ld.drawingPanel.repaint();
		}
	}

	/**
	 * Shows or hides the auxiliary channel at index 3, so it needs at least four colours. Its
	 * trapez row is shown only while the custom program is selected, as updateVisibility does.
	 */
	public void set_auxilary(boolean val)
	{
		channeltext[3].setVisible(val);
		channelspinner[3].setVisible(val);
		colormarker[3].setVisible(val);

		channeltrapez[3].setVisible(val && dayprgbutton[DAYPROGRAM_CUSTOM].isSelected());

		ld.drawingPanel.repaint();
	}

	/**
	 * Callback for dayprogram.
	 */
	Runnable dayprogram_callback = new Runnable()
	{
		public void run()
		{
			if (ld.app.par_request_val.length != 1)
			{
				JOptionPane.showMessageDialog(null, application.message
						.getString("message_cannot_retrieve_day_program"));
			}
			else
			{
				if ((ld.app.par_request_val[0] >= DAYPROGRAM_OFF)
						&& (ld.app.par_request_val[0] < DAYPROGRAM_EXPERT + 1))
					dayprgbutton[ld.app.par_request_val[0]].doClick();
			}
			// Also runs after an error or rejected value, so the controls match whatever button is
			// still selected.
			updateVisibility();
		}
	};

	/**
	 * Only starts the request; the panel changes later, when dayprogram_callback runs.
	 */
	public void update()
	{
		ld.app.get_parameter_async(0, application.IDENT_DAYPROGRAM, application.IDENT_DAYPROGRAM, 0,
				dayprogram_callback);
	}

	public void updateampm(boolean ampm)
	{
		timevalue.updateampm(ampm);
		for (int q = 0; q < ld.app.colors.length; q++)
			channeltrapez[q].updateampm(ampm);
	}

	/**
	 * returns the selected progression of the expert daylight program.
	 */
	public int getSelectedProgression()
	{
		int counter = 0;
		Enumeration<AbstractButton> bttns = progressionSelectorGroup.getElements();
		while (bttns.hasMoreElements())
		{
			AbstractButton but = bttns.nextElement();
			if (but.isSelected())
				break;
			counter++;
		}
		return counter;
	}

	/**
	 * Selecting the progression with the given id.
	 * 
	 * @param progression
	 *          - an integer id of the progression
	 */
	public void setSelectedProgression(int progression)
	{
		btnProgression[progression].setSelected(true);
	}

	/**
	 * Applies the current day program to the layout. Custom gets a small clock, and each channel
	 * row moves into subpanel at grid rows 1, 3 and 5, beside that channel's trapez row. Any other
	 * program puts the rows back in spiJPanel. Adding a Swing component to a new parent removes it
	 * from the old one, so the rows move rather than duplicate.
	 */
	public void updateVisibility()
	{
		if (dayprgbutton[DAYPROGRAM_CUSTOM].isSelected())
		{
			clock.setPreferredSize(new Dimension(57, 57));
			clockLabel.setIcon(new ImageIcon(getClass().getResource(
					"/com/drabeto/spinnerlarge2.png")));
			clockLabel.setFont(new Font("Dialog", Font.BOLD, 12));
			dummClock.setText("                       ");

			// Children of panelClock are, in add order, clock, dummClock, clockLabel and timeBig,
			// so custom shows the clock label and hides the big time editor.
			panelClock.getComponent(3).setVisible(false);
			panelClock.getComponent(2).setVisible(true);

			JPanel channelRow0 = new JPanel(new GridLayout(1, 2));
			channelRow0.add(channelPanels[0]);
			channelRow0.add(channelspinner[0]);
			c.gridx = 0;
			c.gridy = 1;
			subpanel.add(channelRow0, c);
			JPanel channelRow1 = new JPanel(new GridLayout(1, 2));
			channelRow1.add(channelPanels[1]);
			channelRow1.add(channelspinner[1]);
			c.gridx = 0;
			c.gridy = 3;
			subpanel.add(channelRow1, c);
			JPanel channelRow2 = new JPanel(new GridLayout(1, 2));
			channelRow2.add(channelPanels[2]);
			channelRow2.add(channelspinner[2]);
			c.gridx = 0;
			c.gridy = 5;
			subpanel.add(channelRow2, c);

			subpanel.setBorder(new LineBorder(Color.GRAY, 3));
		}
		else
		{
			clockLabel.setIcon(new ImageIcon(getClass().getResource(
					"/com/drabeto/bord2.png")));
			clock.setPreferredSize(new Dimension(170, 170));
			clockLabel.setFont(new Font("Dialog", Font.BOLD, 28));
			dummClock.setText("                ");
			panelClock.getComponent(2).setVisible(false);
			panelClock.getComponent(3).setVisible(true);

			// Same order as the constructor, so every label stays above its spinner in the
			// three-row grid.
			spiJPanel.add(channelPanels[0]);
			spiJPanel.add(channelspinner[0]);
			spiJPanel.add(channelPanels[1]);
			spiJPanel.add(channelspinner[1]);
			spiJPanel.add(channelPanels[2]);
			spiJPanel.add(channelspinner[2]);

			subpanel.setBorder(null);
		}
		// The loop repeats the panel-wide settings for each channel; only the trapez, enabled
		// state and custom mode differ per channel.
		for (int q = 0; q < ld.app.colors.length; q++)
		{
			imgBar.setVisible(!dayprgbutton[DAYPROGRAM_CUSTOM].isSelected());

			channeltrapez[q].setVisible(dayprgbutton[DAYPROGRAM_CUSTOM].isSelected());
			timetrapezlabel1.setVisible(dayprgbutton[DAYPROGRAM_CUSTOM].isSelected());
			timetrapezlabel2.setVisible(dayprgbutton[DAYPROGRAM_CUSTOM].isSelected());
			timetrapezlabel3.setVisible(dayprgbutton[DAYPROGRAM_CUSTOM].isSelected());
			timetrapezlabel4.setVisible(dayprgbutton[DAYPROGRAM_CUSTOM].isSelected());
			// Spinners are editable only in expert and custom; off, demo and default show values
			// read-only.
			channelspinner[q].setEnabled(dayprgbutton[DAYPROGRAM_EXPERT].isSelected()
					|| dayprgbutton[DAYPROGRAM_CUSTOM].isSelected());

			progression.setVisible(dayprgbutton[DAYPROGRAM_EXPERT].isSelected());
			if (dayprgbutton[DAYPROGRAM_CUSTOM].isSelected())
			{
				channelspinner[q].setCustomMode();
			}
		}
		// After the loop has shown every trapez in custom mode, this hides the auxiliary one again
		// when the device has no auxiliary channel.
		if (!ld.app.auxilary)
		{
			channeltrapez[3].setVisible(false);
		}

		progression.setEnabled(dayprgbutton[DAYPROGRAM_EXPERT].isSelected());
		timevalue.setEnabled(0, 1, dayprgbutton[DAYPROGRAM_EXPERT].isSelected());
		ld.moonlightpanel.updateVisibility();
		// Points can be edited by drawing only in expert mode and only while ld.init_opt is 0.
		ld.drawingPanel.setEnabled(dayprgbutton[DAYPROGRAM_EXPERT].isSelected()
				&& ld.init_opt == 0);

		/*
		 * set buttons.
		 */
		newptbutton.setEnabled(false);
		delptbutton.setEnabled(false);
		undobutton.setEnabled(false);
		eraseallbutton.setEnabled(false);
		composebutton.setEnabled(false);
		copybutton.setEnabled(false);

		if (dayprgbutton[DAYPROGRAM_CUSTOM].isSelected())
		{
			composebutton.setEnabled(true);
		}
		if (dayprgbutton[DAYPROGRAM_EXPERT].isSelected())
		{
			newptbutton.setEnabled(true);
			composebutton.setEnabled(true);
			eraseallbutton.setEnabled(true);
			copybutton.setEnabled(true);
		}
	}

	/**
	 * Builds the whole tab from ld; per-channel arrays are sized by ld.app.colors. The constructor
	 * ends with the tab in no program mode, since no day-program button is selected until one is
	 * clicked or the device reply arrives.
	 */
	XllLightDesignerDay(XllLightDesigner ide)
	{
		ld = ide;
		addKeyListener(new XllLightDesignerKeyListener(ld));

		channelspinner = new XllInterSpinner[ld.app.colors.length];
		colormarker = new JPanel[ld.app.colors.length];
		channeltext = new JLabel[ld.app.colors.length];
		channeltrapez = new TimeTrapez[ld.app.colors.length];

		// panel - center
		subpanel = new JPanel();
		subpanel.setLayout(new GridBagLayout());
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.CENTER;
		c.insets = new Insets(0, 10, 0, 7);
		c.gridy = 0;
		c.gridx = 0;

		clock = new Clock();
		// The clock panel needs its children in a fixed order, because updateVisibility uses the
		// indices of components 2 and 3.
		clock.start();
		panelClock = new JPanel(new FlowLayout());
		panelClock.add(clock);

		clockLabel = new JLabel();
		clockLabel.setIcon(new ImageIcon(getClass().getResource(
				"/com/drabeto/spinnerlarge2.png")));
		clockLabel.setForeground(new Color(255, 153, 51));
		clockLabel.setHorizontalTextPosition(JLabel.CENTER);

		dummClock = Helper.createDummyLabel("   ");

		panelClock.add(dummClock);
		panelClock.add(clockLabel);

		// updates the clock label with the current time every second
		final Calendar cal = Calendar.getInstance();
		Thread tr = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					while (true)
					{
						Thread.sleep(1000);
						cal.setTimeInMillis(System.currentTimeMillis());
						DecimalFormat df = new DecimalFormat("00");
						final String time = cal.get(Calendar.HOUR_OF_DAY) + " : "
								+ (df.format(cal.get(Calendar.MINUTE)));
						SwingUtilities.invokeLater(() -> clockLabel.setText(time));
					}
				}
				catch (InterruptedException ex)
				{
					ex.printStackTrace();
				}
			}
		});
		tr.setDaemon(true);
		tr.start();

		subpanel.add(panelClock, c);
		c.gridx += 1;

		// start time to begin of board
		timevalue = new TimeTrapez(1, new JPanel(), c, ld, ld.app);
		timevalue.setEnabled(0, 1, false);
		timevalue.setTimeTrapez(true);
		timevalue.updateampm(ld.app.ampmtime);

		timeBig = new TimeBig(
					timevalue.timespinner[0], timevalue.timespinner[1], 
					timevalue.ampmcombo[0], ld.app);
		panelClock.add(timeBig);

		// Header row of subpanel: clock at column 0, a spacer, then the four ramp headings, each
		// one column further right.
		subpanel.add(new JLabel(" "), c);
		c.gridx += 1;

		timetrapezlabel1 = new JLabel(application.message.getString("label_sunrise"), SwingConstants.LEFT);
		timetrapezlabel1.setIcon(new ImageIcon(getClass().getResource(
				"/com/drabeto/rise.png")));
		subpanel.add(timetrapezlabel1, c);

		c.gridx += 1;

		timetrapezlabel2 = new JLabel(application.message.getString("label_ramp"), SwingConstants.LEFT);
		timetrapezlabel2.setIcon(new ImageIcon(getClass().getResource(
				"/com/drabeto/dawn.png")));
		subpanel.add(timetrapezlabel2, c);

		c.gridx += 1;

		timetrapezlabel3 = new JLabel(application.message.getString("label_sunset"), SwingConstants.LEFT);
		timetrapezlabel3.setIcon(new ImageIcon(getClass().getResource(
				"/com/drabeto/set.png")));
		subpanel.add(timetrapezlabel3, c);

		c.gridx += 1;

		timetrapezlabel4 = new JLabel(application.message.getString("label_ramp"), SwingConstants.LEFT);
		timetrapezlabel4.setIcon(new ImageIcon(getClass().getResource(
				"/com/drabeto/dusk.png")));
		subpanel.add(timetrapezlabel4, c);

		c.gridx += 1;

		spiJPanel = new JPanel(new GridLayout(3, 1, 10, 10));

		// Each channel gets a label, a marker panel with one spacer and four swatches of its
		// colour, a spinner and a four-field trapez. gridy moves by one before and after each
		// trapez, so channel q sits at row 1 + 2q: rows 1, 3, 5, 7.
		for (int q = 0; q < ld.app.colors.length; q++)
		{
			channelspinner[q] = new XllInterSpinner(ld);

			colormarker[q] = new JPanel(new GridLayout(1, 3, 10, 10));
			colormarker[q].add(Helper.createDummyLabel("  "));
			for (int w = 0; w < 4; w++)
			{
				JPanel colorSwatch = new JPanel();
				colorSwatch.setBackground(ld.app.colors[q]);
				colormarker[q].add(colorSwatch);
			}

			channeltext[q] = new JLabel(ld.app.colornames[q]);
			channeltext[q].setForeground(ld.app.colors[q]);

			JPanel channelPanel = new JPanel();
			channelPanel.setLayout(new BoxLayout(channelPanel, BoxLayout.PAGE_AXIS));
			channelPanel.add(channeltext[q]);

			// Channel 3 stays out of spiJPanel and the channel rows and starts hidden;
			// set_auxilary shows it later.
			if (q != 3)
			{
				channelPanel.add(colormarker[q]);
				channelPanels[q] = channelPanel;
				spiJPanel.add(channelPanels[q]);
				spiJPanel.add(channelspinner[q]);
			}

			c.gridy += 1;
			c.gridx = 3;
			channeltrapez[q] = new TimeTrapez(4, subpanel, c, ld, ld.app);
			// Defaults line up with the headings: sunrise 6*60 = 360, ramp 60, sunset 18*60 =
			// 1080, ramp 60.
			channeltrapez[q].setValue(0, 6 * 60);
			channeltrapez[q].setValue(1, 60);
			channeltrapez[q].setValue(2, 18 * 60);
			channeltrapez[q].setValue(3, 60);
			channeltrapez[q].setCustomMenu(true);
			channeltrapez[q].updateampm(ld.app.ampmtime);

			if (q == 3)
			{
				channeltext[q].setVisible(false);
				channelspinner[q].setVisible(false);
				colormarker[q].setVisible(false);
				channeltrapez[q].setVisible(false);
			}

			c.gridy += 1;
		}

		progression = new JPanel(new GridLayout(1, 4));
		progression.setBorder(BorderFactory.createTitledBorder(new LineBorder(
				Color.GRAY, 3), application.message.getString("label_progression")));

		progressionSelectorGroup = new ButtonGroup();
		Object[] cons = ld.progression_types.toArray();
		btnProgression = new JRadioButtonN[cons.length];
		// Each button keeps its own index. Clicking it writes that index into the flags of the
		// expert point at ld.selectedline and does nothing if no line is selected.
		for (int i = 0; i < cons.length; i++)
		{
			final int progressionIndex = i;
			btnProgression[i] = new JRadioButtonN((String) cons[i]);
			btnProgression[i].addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					if (ld.selectedline != -1)
					{
						ld.program_expert[ld.selectedline].flags = progressionIndex;
						ld.drawingPanel.repaint();
					}
				}
			});
			progressionSelectorGroup.add(btnProgression[i]);
			progression.add(btnProgression[i]);
		}
		btnProgression[0].setSelected(true);
		JPanel viewer = new JPanel(new BorderLayout(9, 0));
		viewer.setBorder(BorderFactory.createTitledBorder(new LineBorder(
				Color.BLACK, 1)));

		JLabel imgLabel = new JLabel();
		imgLabel.setIcon(new ImageIcon(getClass().getResource(
				"/com/drabeto/progressionimg.png")));
		viewer.add(imgLabel, BorderLayout.LINE_START);
		viewer.add(progression, BorderLayout.CENTER);

		// From here on progression is the framed wrapper, so later setVisible and setEnabled calls
		// act on image and buttons together.
		progression = viewer;

		// right panel
		newptbutton = new JButtonN(application.message.getString("label_newpoint"));
		newptbutton.addActionListener(new ActionListener()
		{
				public void actionPerformed(ActionEvent ae)
				{
					newptaction();
				}
		});
		copybutton = new JButtonN(application.message.getString("label_copy_custom"));
		copybutton.addActionListener(new ActionListener()
		{
				public void actionPerformed(ActionEvent ae)
				{
					ld.undoSave();
					// Replaces the expert array with a new one of the same length holding the
					// custom program's ColorGoal references; arraycopy copies the references, so
					// both arrays point at the same objects.
					ld.program_expert = new ColorGoal[ld.program_custom.length]; 
					System.arraycopy(ld.program_custom, 0, ld.program_expert, 0, ld.program_custom.length);
					ld.drawingPanel.repaint();
				}
		});
		delptbutton = new JButtonN(application.message.getString("label_remove_point"));
		delptbutton.addActionListener(new ActionListener()
		{
				public void actionPerformed(ActionEvent ae)
				{
					ld.undoSave();
					ld.deletePoint(ld.selectedpoint);
					ld.drawingPanel.repaint();
				}
		});
		undobutton = new JButtonN(application.message.getString("label_undo"));
		undobutton.addActionListener(new ActionListener()
		{
				public void actionPerformed(ActionEvent ae)
				{
					ld.undoRestore();
				}
		});
		eraseallbutton = new JButtonN(application.message.getString("label_erase_all"));
		eraseallbutton.addActionListener(new ActionListener()
		{
				public void actionPerformed(ActionEvent ae)
				{
					ld.eraseAll();
				}
		});

		// panel - east
		JPanel panel1 = new JPanel();
		panel1.setBorder(BorderFactory.createTitledBorder(new LineBorder(
				Color.GRAY, 3), application.message.getString("label_main_program")));
		panel1.setLayout(new FlowLayout());

		dayprgbutton = new JRadioButtonN[DAYPROGRAM_EXPERT + 1];

		olddayprogram = -1;

		ButtonGroup bgroup = new ButtonGroup();
		// programIndex always equals q, so each button sits at its constant's index and
		// getDayProgram can read them by position.
		for (int q = DAYPROGRAM_OFF; q <= DAYPROGRAM_EXPERT; q++)
		{
			String text = "";
			int programIndex = 0;
			if (q == DAYPROGRAM_OFF)
			{
				text = application.message.getString("label_no_program");
				programIndex = DAYPROGRAM_OFF;
			}
			if (q == DAYPROGRAM_DEMO)
			{
				text = application.message.getString("label_demo");
				programIndex = DAYPROGRAM_DEMO;
			}
			if (q == DAYPROGRAM_DEFAULT)
			{
				text = application.message.getString("label_default");
				programIndex = DAYPROGRAM_DEFAULT;
			}
			if (q == DAYPROGRAM_CUSTOM)
			{
				text = application.message.getString("label_custom");
				programIndex = DAYPROGRAM_CUSTOM;
			}
			if (q == DAYPROGRAM_EXPERT)
			{
				text = application.message.getString("label_expert");
				programIndex = DAYPROGRAM_EXPERT;
			}
			final int selectedProgram = programIndex;

			dayprgbutton[programIndex] = new JRadioButtonN(text);

			// Refreshes the layout, then, if this button is now selected, saves the spinners to
			// the previous program's slot and loads this program's values. olddayprogram starts at
			// -1, so nothing is saved on the first selection.
			dayprgbutton[programIndex].addActionListener(new ActionListener()
			{
					public void actionPerformed(ActionEvent ae)
					{
						updateVisibility();
						if (dayprgbutton[selectedProgram].isSelected())
						{
							for (int a = 0; a < ld.app.colors.length; a++)
							{
								if (olddayprogram == DAYPROGRAM_CUSTOM)
								{
									ld.intensity_custom[a] = channelspinner[a].getValue();
								}
								if (olddayprogram == DAYPROGRAM_EXPERT)
								{
									ld.intensity_expert[a] = channelspinner[a].getValue();
								}
								if (selectedProgram == DAYPROGRAM_CUSTOM)
								{
									channelspinner[a].setValue(ld.intensity_custom[a], true);
								}
								if (selectedProgram == DAYPROGRAM_EXPERT)
								{
									channelspinner[a].setValue(ld.intensity_expert[a], true);
								}
							}
							// Persists the intensity arrays just changed before the new program is
							// remembered.
							ld.app.dataBase.saveGlobal();
							olddayprogram = selectedProgram;
						}

					}
			});

			bgroup.add(dayprgbutton[programIndex]);
			panel1.add(dayprgbutton[programIndex]);
		}

		// Takes the colour chosen in the light studio, scaled 0 to 100, back to the spinner scale
		// of 0 to 200, e.g. 50 becomes 100. It then writes the spinners into the selected expert
		// point.
		final Runnable okaction = new Runnable()
		{
			public void run()
			{
				for (int a = 0; a < ld.app.colors.length; a++)
				{
					channelspinner[a].setValue(200 * ld.app.lightstudio_color[a] / 100,
							true);
				}
				changeptaction();
			}
		};
		composebutton = new JButtonN(application.message.getString("label_compose_color"));
		// Converts each spinner value to the studio's 0 to 100 scale, e.g. 150 becomes 75. Integer
		// division drops odd steps: 101 becomes 50, which returns as 100. The studio calls
		// okaction when the user accepts.
		composebutton.addActionListener(new ActionListener()
		{
				public void actionPerformed(ActionEvent ae)
				{
					for (int q = 0; q < ld.app.colornames.length; q++)
					{
						ld.app.lightstudio_color[q] = 100
								* channelspinner[q].getIntrinsicValue() / 200;
					}

					ld.app.lightStudio = new XllLightStudio(ld.app, false, okaction);

				}
		});

				setLayout(new GridLayout(6, 1));
				
				JPanel panel2 = new JPanel();
				panel2.setLayout(new FlowLayout());
				panel2.add(composebutton);
				panel2.add(newptbutton);
				panel2.add(copybutton);
				panel2.add(composebutton);
				panel2.add(delptbutton);
				panel2.add(undobutton);
				panel2.add(eraseallbutton);
				panel2.setBorder(BorderFactory.createTitledBorder(new LineBorder(
				Color.GRAY, 3), application.message.getString("label_action")));

				JLabel sun = new JLabel(new ImageIcon(getClass().getResource(
                "/com/drabeto/sun.png")));
				JPanel sunPanel = new JPanel(new FlowLayout());
				sunPanel.add(sun);

				JPanel panelKomplet = new JPanel();
				panelKomplet.setLayout(new BoxLayout(panelKomplet, BoxLayout.PAGE_AXIS));
				panelKomplet.add(panel1);
				panelKomplet.add(panel2);

				JPanel panelEast = new JPanel(new FlowLayout());
				panelEast.add(sunPanel);
				panelEast.add(panelKomplet);

				JPanel panelCenter = new JPanel(new FlowLayout());
				panelCenter.add(subpanel);
				imgBar = new JLabel(new ImageIcon(getClass().getResource("/com/drabeto/bar.png")));
				imgBar.setVisible(false);
				panelCenter.add(imgBar);
				panelCenter.add(spiJPanel);

				uppMiJPanel = new JPanel();
				uppMiJPanel.setLayout(new BoxLayout(uppMiJPanel, BoxLayout.PAGE_AXIS));
				uppMiJPanel.add(panelEast);
				uppMiJPanel.add(panelCenter);
				uppMiJPanel.add(progression);
				// The layout set here replaces the six-row grid, so the tab has one cell filled by
				// uppMiJPanel: program and action box on top, channel editors in the middle,
				// progression selector at the bottom.
				setLayout(new GridLayout());
				add(uppMiJPanel);

			setBorder(new LineBorder(Color.GRAY, 3, true));
		}

}
