/*
 * Builds and runs the moon panel of the light designer: radio buttons choose no moon, moonlight or
 * lunar cycle, and a combo box picks one of six lunar-cycle variants. Together these give a moon
 * program code from 0 to 7. update() sends four asynchronous parameter requests, and their
 * callbacks fill the program, the ambient range sliders, the rise/set time fields and the moon
 * color. updateVisibility() ties the allowed moon programs to the current day program and swaps
 * sub-panels to match. The moon program chosen for each day program is stored in the database
 * under "common" keys. The clickenabled flag stops programmatic clicks from writing those keys
 * back.
 */
package com.drabeto.xll;

import com.drabeto.application;
import com.drabeto.gui.JButtonN;
import com.drabeto.gui.JComboBoxN;
import com.drabeto.gui.JRadioButtonN;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class XllLightDesignerMoon extends JPanel {
  	public static final int MOONPROGRAM_OFF = 0;
  	public static final int MOONPROGRAM_MOONLIGHT = 1;
  	public static final int MOONPROGRAM_LUNARCYCLE_SOLID = 2;
  	public static final int MOONPROGRAM_LUNARCYCLE_RISING = 3;
  	public static final int MOONPROGRAM_LUNARCYCLE_WAVE1 = 4;
  	public static final int MOONPROGRAM_LUNARCYCLE_WAVE2 = 5;
  	public static final int MOONPROGRAM_LUNARCYCLE_WAVE3 = 6;
  	public static final int MOONPROGRAM_LUNARCYCLE_WAVE4 = 7;

	
	JRadioButtonN[] moonprgbutton;
	JComboBoxN moonprgsyncombo;

	JButtonN lightstudio;
	
	JPanel moontimepanel;
	
	int moon_color [];
	
	JSlider ambientminslider;
	JSlider ambientmaxslider;
	JPanel ambientrangepanel;
	int ambientminslider_valuesent;
	int ambientmaxslider_valuesent;
	DecimalFormat df;
	
	XllLightDesigner ld;
	
	TimeTrapez moontimetrapez;
	public JPanel collectJPanel;
	boolean clickenabled;
	JPanel MoonLightLunarCycle;
	JPanel moonprgsyncomboPanel;
	
	public JLabel moon_captionlabel;

	

	
	
	/**
	 * Codes 0 and 1 click the matching radio button; codes 2 to 7 click the lunar-cycle button and
	 * select combo index code - 2, so 5 selects index 3. The button is enabled first because a
	 * Swing button model ignores presses while disabled, and doClick would then do nothing. A code
	 * outside 0..7 changes no selection, but the database is still saved.
	 */
	public void setMoonProgram(int prg) {
		if ((prg >= 0) && (prg <= 1)) {
			moonprgbutton[prg].setEnabled(true);
			moonprgbutton[prg].doClick();
		}

		if ((prg >= 2) && (prg <= 7)) {
			moonprgbutton[2].setEnabled(true);
			moonprgbutton[2].doClick();
			moonprgsyncombo.setSelectedIndex(prg - 2);
		}
		ld.app.dataBase.saveGlobal();
	}
	
	/**
	 * Inverse of setMoonProgram: it finds the selected radio index, and for the lunar-cycle button
	 * it adds the combo index, so button 2 with index 3 gives 5. With no button selected the
	 * result is 0.
	 */
	public int getMoonProgram() {
		int i;
		int return_code = 0;
		for (i = 0; i <= 2; i++) {
			if (moonprgbutton[i].isSelected()) {
				return_code = i;
			}
		}
		
		if (return_code == 2) return_code = moonprgsyncombo.getSelectedIndex() + 2;
		return return_code;
	}

	
	
	/**
	 * Runs when the moon program request answers; exactly one value is expected. Visibility is
	 * refreshed even after an error, so the controls still match the day program.
	 */
	Runnable moonprogram_callback = new Runnable() {
		public void run() {
			int [] b = ld.app.par_request_val;
			if (b.length != 1) 
				JOptionPane.showMessageDialog(null, application.message.getString("message_cannot_retrieve_moon_program"));
			else {
				setMoonProgram(b[0]);
			}
			updateVisibility();
		}
	};
	
	/**
	 * Expects a min and max value. Storing them as the sent values also clears the -1 marker, so
	 * ambientslider_update may send changes from then on.
	 */
	Runnable ambientrange_callback = new Runnable() {
		public void run() {
			if (ld.app.par_request_val.length != 2)
				JOptionPane.showMessageDialog(null, application.message.getString("message_cannot_retrieve_ambient_range"));
			else {
				ambientminslider.setValue(ld.app.par_request_val[0]);
				ambientminslider_valuesent = ld.app.par_request_val[0];
				ambientmaxslider.setValue(ld.app.par_request_val[1]);
				ambientmaxslider_valuesent = ld.app.par_request_val[1];
			}
		}
	};
	
	/**
	 * The reply's second and third values are swapped into trapez slots 2 and 1. This places them
	 * in the order rise, duration, set, duration that the apply button reads back.
	 */
	Runnable moontimes_callback = new Runnable() {
		public void run() {
			if (ld.app.par_request_val.length != 4)
				JOptionPane.showMessageDialog(null, application.message.getString("message_cannot_retrieve_moon_times"));
			else {
				moontimetrapez.setValue(0, ld.app.par_request_val[0]);
				moontimetrapez.setValue(1, ld.app.par_request_val[2]);
				moontimetrapez.setValue(2, ld.app.par_request_val[1]);
				moontimetrapez.setValue(3, ld.app.par_request_val[3]);
				ld.drawingPanel.repaint();
			}
		}
	};

	/**
	 * The device value is halved here and doubled again in okaction before writing, so a received
	 * 200 is kept as 100.
	 */
	Runnable mooncolor_callback = new Runnable() {
		public void run() {
			if (ld.app.par_request_val.length != 4) {
				JOptionPane.showMessageDialog(null, application.message.getString("message_cannot_retrieve_moon_color"));
			} else {
				for (int x=0;x < ld.app.colornames.length;x++) moon_color[x] = ld.app.par_request_val[x]/2;
				ld.drawingPanel.repaint();
			}
		}
	};

	/**
	 * Each request returns at once; the matching callback later reads ld.app.par_request_val, so
	 * the four results arrive one by one, in no order set here.
	 */
	public void update() {
		ld.app.get_parameter_async(0, application.IDENT_MOONPROGRAM, application.IDENT_MOONPROGRAM, 0, moonprogram_callback);
		ld.app.get_parameter_async(0, application.IDENT_AMBIENTMINRANGE, application.IDENT_AMBIENTMAXRANGE, 0, ambientrange_callback);
		ld.app.get_parameter_async(0, application.IDENT_MOONRISETIME, application.IDENT_MOONSETDUR, 0 , moontimes_callback);
		ld.app.get_parameter_async(0, 7, 10, 7 , mooncolor_callback);
	}
	
	public void updateampm(boolean is24h) {
		moontimetrapez.updateampm(is24h);
	}
	
	/**
	 * A stored value that is not a number leaves that program at 0 (off). Off and demo day
	 * programs force the moon off and allow only button 0. Default and custom allow buttons 0 and
	 * 1. Expert allows all three, as moonprgmax becomes 2.
	 */
	void updateVisibility() {
		int akt_dayprg = ld.daylightpanel.getDayProgram();
		int default_moonprg = 0;
		int custom_moonprg = 0;
		int expert_moonprg = 0;
		int moonprgmax = 0;
		try {
			default_moonprg = Integer.parseInt(ld.app.dataBase.getValue("common", "moonprogram_default"));
		} catch (NumberFormatException ex) {
		}
		try {
			custom_moonprg = Integer.parseInt(ld.app.dataBase.getValue("common", "moonprogram_custom"));
		} catch (NumberFormatException ex) {
		}
		try {
			expert_moonprg = Integer.parseInt(ld.app.dataBase.getValue("common", "moonprogram_expert"));
		} catch (NumberFormatException ex) {
		}

		// setMoonProgram clicks buttons, and their listeners would call moon_set, which stores the
		// value and calls back into this method. Turning clicks off here prevents that write-back
		// and the recursion.
		clickenabled = false;
		if (akt_dayprg == XllLightDesignerDay.DAYPROGRAM_OFF) {
			setMoonProgram(MOONPROGRAM_OFF);
			moonprgmax = MOONPROGRAM_OFF;
		}
			
		if (akt_dayprg == XllLightDesignerDay.DAYPROGRAM_DEMO) {
			setMoonProgram(MOONPROGRAM_OFF);
			moonprgmax = MOONPROGRAM_OFF;
		}
		
		if (akt_dayprg == XllLightDesignerDay.DAYPROGRAM_DEFAULT) {
			setMoonProgram(default_moonprg);
			moonprgmax = MOONPROGRAM_OFF + 1;
		}
		if (akt_dayprg == XllLightDesignerDay.DAYPROGRAM_CUSTOM) {
			setMoonProgram(custom_moonprg);
			moonprgmax = MOONPROGRAM_OFF + 1;
		}
		if (akt_dayprg == XllLightDesignerDay.DAYPROGRAM_EXPERT) {
			setMoonProgram(expert_moonprg);
			moonprgmax = MOONPROGRAM_LUNARCYCLE_SOLID;
		}
		clickenabled = true;
		
		for (int i = 0; i <= 2; i++)
			moonprgbutton[i].setEnabled(i <= moonprgmax);

		boolean ambientpanel_visible = false;
		moonprgsyncombo.setVisible(moonprgbutton[2].isSelected());
		// The ambient panel and the combo panel share the Center slot of the BorderLayout, so one
		// is removed before the other is added.
		if (moonprgbutton[0].isSelected()) {
			MoonLightLunarCycle.remove(moonprgsyncomboPanel);
			MoonLightLunarCycle.remove(ambientrangepanel);
		}
		
		if (moonprgbutton[1].isSelected()) {
			ambientpanel_visible = true;
			MoonLightLunarCycle.remove(moonprgsyncomboPanel);
			MoonLightLunarCycle.add(ambientrangepanel, "Center");
		}
		ambientrangepanel.setVisible(ambientpanel_visible);

		// Combo index 0 (solid) needs no times, so the panel is hidden. Index 1 (rising) enables
		// all four fields. The remaining variants enable the ranges starting at the rise and set
		// slots and disable those at the two duration slots.
		if (moonprgbutton[2].isSelected()) {
			MoonLightLunarCycle.remove(ambientrangepanel);
			MoonLightLunarCycle.add(moonprgsyncomboPanel, "Center");
			if (moonprgsyncombo.getSelectedIndex() == 0) {
				moontimepanel.setVisible(false);
			} else 
				if (moonprgsyncombo.getSelectedIndex() == 1) {
					moontimepanel.setVisible(true);
					moontimetrapez.setEnabled(0, 4, true);
				} else {
					moontimepanel.setVisible(true);
					moontimetrapez.setEnabled(0, 1, true);
					moontimetrapez.setEnabled(1, 2, false);
					moontimetrapez.setEnabled(2, 3, true);
					moontimetrapez.setEnabled(3, 4, false);
				}
		} else {
			moontimepanel.setVisible(false);
			moontimetrapez.setEnabled(0, 4, false);
		}

		lightstudio.setVisible(moonprgbutton[1].isSelected() || moonprgbutton[2].isSelected());
	}
	

	/**
	 * Sends a slider only when its value differs from the last one sent, and only after the device
	 * has reported a range. Until then the sent value stays -1 and nothing is sent.
	 */
	public void ambientslider_update() {
		if ((ambientminslider.getValue() != ambientminslider_valuesent) && (ambientminslider_valuesent != -1)) {
			ambientminslider_valuesent = ambientminslider.getValue();
			ld.app.set_parameter(application.ADDR_BROADCAST, application.IDENT_AMBIENTMINRANGE, 0, ambientminslider_valuesent);
		}
		if ((ambientmaxslider.getValue() != ambientmaxslider_valuesent) && (ambientmaxslider_valuesent != -1)) {
			ambientmaxslider_valuesent = ambientmaxslider.getValue();
			ld.app.set_parameter(application.ADDR_BROADCAST, application.IDENT_AMBIENTMAXRANGE, 0, ambientmaxslider_valuesent);
		}
	}
	
	/**
	 * Stores the current moon program under the key for the active day program; off and demo are
	 * not stored. It then rebuilds the visibility and repaints, since the drawing depends on the
	 * moon settings.
	 */
	void moon_set() {
		int akt_dayprg = ld.daylightpanel.getDayProgram();
		if (akt_dayprg == XllLightDesignerDay.DAYPROGRAM_DEFAULT) 
			ld.app.dataBase.setValue("common", "moonprogram_default", getMoonProgram() + "");
		if (akt_dayprg == XllLightDesignerDay.DAYPROGRAM_CUSTOM) 
			ld.app.dataBase.setValue("common", "moonprogram_custom", getMoonProgram() + "");
		if (akt_dayprg == XllLightDesignerDay.DAYPROGRAM_EXPERT) 
			ld.app.dataBase.setValue("common", "moonprogram_expert", getMoonProgram() + "");
		updateVisibility();
		ld.drawingPanel.repaint();
	}
	
	
	
	
	XllLightDesignerMoon(XllLightDesigner ld1) {
		ld = ld1;
		// Two-digit format with '.' as decimal separator, no matter what the default locale would
		// give.
		df = new DecimalFormat("00");
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(dfs);
		

		clickenabled = true;

		
		// One entry per color name, starting at 0 until the color request answers.
		moon_color = new int [ld.app.colornames.length];
		for (int x = 0;x < ld.app.colornames.length;++x)
			moon_color[x] = 0;
		
		
		JPanel moonprogrampanel = new JPanel();
		moonprogrampanel.setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.GRAY, 3)));
		moonprogrampanel.setLayout(new BoxLayout(moonprogrampanel, BoxLayout.PAGE_AXIS));
		ButtonGroup cgroup = new ButtonGroup();
		moonprgbutton = new JRadioButtonN[3];
		for (int i=0;i <= 2;i = i + 1) {
			String buttoncaption = "";
			if (i==0) buttoncaption = application.message.getString("label_no_moon");
			if (i==1) buttoncaption = application.message.getString("label_moonlight");
			if (i==2) buttoncaption = application.message.getString("label_lunarcycle");
			
			moonprgbutton[i] = new JRadioButtonN(buttoncaption);
			// Buttons in a ButtonGroup, so only one is selected; user clicks reach moon_set only
			// while clickenabled is true.
			moonprgbutton[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					if (clickenabled)
						moon_set();
				}
			});
			

			cgroup.add(moonprgbutton[i]);
			moonprogrampanel.add(moonprgbutton[i]);
		}
			
		// The order of these six entries matches program codes 2 to 7 through the combo index.
		ArrayList <String> combodata = new ArrayList <String> ();
		combodata.add(application.message.getString("label_solid_lunarcycle")); 
		combodata.add(application.message.getString("label_rising_lunarcycle")); 
		combodata.add(application.message.getString("label_triangle_lunar_cycle_east")); 
		combodata.add(application.message.getString("label_triangle_lunar_cycle_west")); 
		combodata.add(application.message.getString("label_point_lunar_cycle_east")); 
		combodata.add(application.message.getString("label_point_lunar_cycle_west")); 
		Object [] combodataobj = combodata.toArray();
		moonprgsyncombo = new JComboBoxN(combodataobj);
		moonprgsyncomboPanel = new JPanel();
		moonprgsyncomboPanel.setLayout(new GridLayout(1,1,10,10));
		moonprgsyncomboPanel.add(moonprgsyncombo);
		moonprgsyncombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (clickenabled) moon_set();
			}
		});
		

		// Passed to the light studio window. It copies the composed color into moon_color and
		// writes "@E7" followed by each value doubled in hex, the reverse of the halving in
		// mooncolor_callback. A device error shows a message, and the remaining colors are
		// skipped.
		Runnable okaction = new Runnable() {
			public void run() {
				try {
					ld.app.device.write("@E7");
					for (int colornum = 0;colornum < ld.app.colors.length;colornum++) {
						moon_color[colornum] = ld.app.lightstudio_color[colornum];
						ld.app.device.writehex(moon_color[colornum] * 2);
					}
					ld.app.dataBase.saveGlobal();
					ld.drawingPanel.repaint();
				} catch (FtdiErrorException e) {
					JOptionPane.showMessageDialog(null, application.message.getString("message_cannot_set_parameter"));
				}
			}
		};
		
			lightstudio = new JButtonN(application.message.getString("label_compose_moon_color"));
			lightstudio.setIcon(new ImageIcon(getClass().getResource("/com/drabeto/btnlong.png")));
			lightstudio.setDisabledIcon(new ImageIcon(getClass().getResource("/com/drabeto/btnlong.png")));
			lightstudio.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// Seeds the studio with the current moon color so that editing starts from it.
					for (int colornum = 0;colornum < ld.app.colors.length;colornum++) ld.app.lightstudio_color[colornum] = moon_color[colornum];
					ld.app.lightStudio = new XllLightStudio(ld.app, true, okaction);
				}
			});

			
				
		ambientminslider = new JSlider(JSlider.HORIZONTAL,0,255,0);
		ambientminslider.setForeground(Color.BLACK);
			// Keeps min <= max by pushing the max slider up: moving min to 120 while max is 100
			// sets max to 120. That setValue fires the max listener, but its check is then false,
			// so the listeners do not loop.
			ambientminslider.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent ce) {
					if (ambientminslider.getValue() > ambientmaxslider.getValue() )
						ambientmaxslider.setValue(ambientminslider.getValue());
					ld.app.dataBase.saveGlobal();
				}
			});

		// -1 marks that no device value has been received yet; see ambientslider_update.
		ambientminslider_valuesent = -1;
		
		
		
		ambientmaxslider = new JSlider(JSlider.HORIZONTAL,0,255,0);
		// Mirror of the min listener: lowering max below min pulls min down to the same value.
		ambientmaxslider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
					if (ambientminslider.getValue() > ambientmaxslider.getValue() )
						ambientminslider.setValue(ambientmaxslider.getValue());
					ld.app.dataBase.saveGlobal();
			}
		});
		ambientmaxslider_valuesent = -1;

		ambientrangepanel = new JPanel();
			ambientrangepanel.setLayout(new BoxLayout(ambientrangepanel , BoxLayout.PAGE_AXIS));
			ambientrangepanel.add(ambientminslider);
			ambientrangepanel.add(ambientmaxslider);
			
			JButtonN ambientapplybutton = new JButtonN(application.message.getString("label_apply_ambient_range"));
		ambientapplybutton.setIcon(new ImageIcon(getClass().getResource("/com/drabeto/btnmed.png")));
		ambientapplybutton.setDisabledIcon(new ImageIcon(getClass().getResource("/com/drabeto/btnmed.png")));
		// Broadcasts both current slider values whether or not they changed, and sets the app flag
		// applied_but_no_startup.
		ambientapplybutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ld.app.applied_but_no_startup = true;
				ld.app.set_parameter(application.ADDR_BROADCAST, application.IDENT_AMBIENTMINRANGE, 0, ambientminslider.getValue());
				ld.app.set_parameter(application.ADDR_BROADCAST, application.IDENT_AMBIENTMAXRANGE, 0, ambientmaxslider.getValue());
			}
		});
			
			JPanel ambientapplypansmall = new JPanel();
			ambientapplypansmall.setLayout(new BorderLayout());
			ambientapplypansmall.add(ambientapplybutton, "Center");
			ambientrangepanel.add(ambientapplypansmall);
			ambientrangepanel.setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.GRAY, 3), application.message.getString("label_ambient_light_range")));
				
		moontimepanel = new JPanel();
		moontimepanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		String[] moontimetd = new String[4];
		moontimetd[0] = application.message.getString("label_rise");
		moontimetd[1] = application.message.getString("label_dur_short");
		moontimetd[2] = application.message.getString("label_set");
		moontimetd[3] = application.message.getString("label_dur_short");
		
		moontimepanel.setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.GRAY, 3), application.message.getString("label_rising_moon_geometrics")));
		c.gridx = 0;
		// gridy starts as GridBagConstraints.RELATIVE (-1), so adding 1 places the trapez in row
		// 0.
		c.gridy += 1;
		// The shared constraints object is passed in, and the apply button below takes the next
		// row after whatever the trapez leaves in c.gridy.
		moontimetrapez = new TimeTrapez(moontimetd.length, moontimepanel, c, ld, ld.app, moontimetd);
		moontimetrapez.setEnabled(0, 4, false);
		// Start values 1080 for the rise slot and 360 for the set slot, shown until
		// moontimes_callback replaces them.
		moontimetrapez.setValue(0, 18 * 60);
		moontimetrapez.setValue(2, 6 * 60);
		moontimetrapez.setMoonTrapez(true);
				
		JButtonN moontimeapplybutton = new JButtonN(application.message.getString("label_apply_moon_timings"));
		moontimeapplybutton.setIcon(new ImageIcon(getClass().getResource("/com/drabeto/btn.png")));
		moontimeapplybutton.setDisabledIcon(new ImageIcon(getClass().getResource("/com/drabeto/btn.png")));
		// Sends the four trapez slots to the four moon time parameters in slot order, at address 0
		// rather than broadcast.
		moontimeapplybutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ld.app.applied_but_no_startup = true;
				ld.app.set_parameter(0, application.IDENT_MOONRISETIME, 0, moontimetrapez.getValue(0));
				ld.app.set_parameter(0, application.IDENT_MOONRISEDUR, 0, moontimetrapez.getValue(1));
					ld.app.set_parameter(0, application.IDENT_MOONSETTIME, 0, moontimetrapez.getValue(2));
					ld.app.set_parameter(0, application.IDENT_MOONSETDUR, 0, moontimetrapez.getValue(3));
			}
		});

		c.gridx = 0;
		c.gridy += 1;
		// The button spans all four trapez columns; gridwidth is reset afterwards so later use of
		// c is not affected.
		c.gridwidth = moontimetd.length;
		moontimepanel.add(moontimeapplybutton, c);
		c.gridwidth = 1;
		
		collectJPanel = new JPanel();
		collectJPanel.setLayout(new FlowLayout());
		
		JPanel left_panel = new JPanel();
		left_panel.setLayout(new FlowLayout());
		
		JPanel lightstudiopanel = new JPanel();
		lightstudiopanel.setLayout(new GridLayout(1,1,10,10));
		lightstudiopanel.add(lightstudio);
		// The light studio button sits at the top; the Center slot is filled by updateVisibility
		// with either the ambient range panel or the combo panel.
		MoonLightLunarCycle = new JPanel();
		MoonLightLunarCycle.setLayout(new BorderLayout());
		MoonLightLunarCycle.add(lightstudiopanel,"First");
		
		
		left_panel.add(moonprogrampanel);
		left_panel.add(MoonLightLunarCycle);
		
		setLayout(new BoxLayout(this , BoxLayout.PAGE_AXIS));

		
		moon_captionlabel = new JLabel(application.message.getString("label_moon_caption"), JLabel.CENTER);
		Image moonImage = this.getToolkit().createImage(this.getClass().getResource("/com/drabeto/moon.png"));
		
		JLabel moonLabel = new JLabel(new ImageIcon(moonImage));
		JPanel captionPanel = new JPanel(new FlowLayout());
		captionPanel.add(moonLabel);
		// A blank label used only as spacing next to the moon image.
		JLabel captionspace = new JLabel("           ");
		captionspace.setForeground(Color.BLACK);
		captionPanel.add(captionspace);
		
		this.collectJPanel.add(captionPanel);
		this.collectJPanel.add(left_panel);
		this.add(collectJPanel);
		this.add(moontimepanel);

		setBorder(new LineBorder(Color.GRAY, 3));
	}
}
