/*
 * Builds a line of time editors, one panel per row, each with an hour spinner, a minute spinner
 * and an AM/PM combo, and converts between those widgets and a value in minutes. Spinner index
 * 2*row holds the hour and 2*row+1 the minute. Even rows are clock times; odd rows allow hours
 * 0..3 and serve as durations in the fit check. Spinner change listeners wrap values that
 * overflow, flip AM/PM when the hour steps between 11 and 12, and, depending on the three mode
 * flags set after construction, check that the durations fit between rows 0 and 2 and notify the
 * designer. setValue raises the intentional flag so that its own writes skip that handling.
 */
package com.drabeto.xll;

import com.drabeto.application;
import com.drabeto.gui.JComboBoxN;
import com.drabeto.gui.TimeChangePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.text.InternationalFormatter;

public class TimeTrapez {
	/**
	 * Two spinners per row: even index is the hour, odd index the minute.
	 */
	JSpinner timespinner[];
	TimeChangePanel timeChangePanels[];
	/**
	 * Last hour seen on each even-row hour spinner in AM/PM mode, compared with the new value to
	 * detect a step between 11 and 12.
	 */
	int timevalueold[];
	JPanel content[];
	/**
	 * One combo per row, though only even rows place theirs in the panel.
	 */
	JComboBoxN ampmcombo[];
	XllLightDesigner ld;
	application app;
	int num;
	boolean isCustomMenu;
	boolean isMoonTrapez;
	boolean isTimeTrapez;
	/**
	 * Set to 1 while setValue writes the spinners; spinner listeners then only refresh the row
	 * panel, and combo listeners do nothing.
	 */
	int intentional;
	String panelName[];

	public void setVisible(boolean t) {
		for (int i = 0; i < num; i++)
			content[i].setVisible(t);
	}

	/**
	 * Enables or disables rows a up to but excluding b, covering both spinners and the combo of
	 * each row.
	 */
	public void setEnabled(int a, int b, boolean t) {
		for (int i = a; i < b; i++) {
			timespinner[2 * i + 0].setEnabled(t);
			timespinner[2 * i + 1].setEnabled(t);
			ampmcombo[i].setEnabled(t);
		}
	}

	/**
	 * Stores the chosen mode in the application, then converts the hour spinner of each even row;
	 * odd rows are durations and stay as they are.
	 */
	public void updateampm(boolean c) {
		app.ampmtime = c;
		for (int i = 0; i < num; i++)
			if ((i & 1) == 0) {
				int value = ((SpinnerNumberModel) timespinner[i * 2 + 0]
						.getModel()).getNumber().intValue();
				// A hidden combo marks a row still in 24-hour form, e.g. 0 becomes 12 AM and 13
				// becomes 1 PM; a visible combo marks AM/PM form being turned back, so 12 AM gives
				// 12 % 12 = 0 and 12 PM gives 0 + 12 = 12.
				if (!ampmcombo[i].isVisible() && app.ampmtime) {
					value = value % 24;
					if (value >= 12)
						ampmcombo[i].setSelectedIndex(1);
					else
						ampmcombo[i].setSelectedIndex(0);
					value = (value + 11) % 12 + 1;
				} else if (ampmcombo[i].isVisible() && !app.ampmtime) {
					value = value % 12;
					if (ampmcombo[i].getSelectedIndex() == 1)
						value += 12;
					ampmcombo[i].setVisible(false);
				}
				// This write is not guarded by intentional, so the change listener reacts to it as
				// it would to a user edit.
				timespinner[2 * i + 0].setValue(value);
				ampmcombo[i].setVisible(app.ampmtime);
			}
	}

	/**
	 * Shows a value in minutes in row i. In AM/PM mode on an even row, 810 gives h = 13, so PM is
	 * selected and the hour shown is (13 + 11) % 12 + 1 = 1 with minute 30; 0 gives 12 AM.
	 */
	public void setValue(int i, int value) { // i==zeile fuer rampe, value in minuten
		int h = (int) (value / 60.0);
		// Suppresses listener handling for the writes below; it is reset to 0 at the end.
		intentional = 1;
		if (app.ampmtime) {
			if ((i & 1) == 0) {
				if (h >= 12)
					ampmcombo[i].setSelectedIndex(1);
				else
					ampmcombo[i].setSelectedIndex(0);
				h = (h + 11) % 12 + 1;
				// Records the shown hour so the next spin is judged against it.
				timevalueold[2 * i] = h;
			}
			timespinner[2 * i + 0].setValue(h);
			timespinner[2 * i + 1].setValue(value % 60);
		} else {
			timespinner[2 * i + 0].setValue(h);
			timespinner[2 * i + 1].setValue(value % 60);
		}
		intentional = 0;
	}

	/**
	 * Inverse of setValue: for an even row in AM/PM mode, 12 counts as 0 and PM adds 12, so 12 AM
	 * is 0 minutes, 12 PM is 720 and 3:15 PM is 915. On a NumberFormatException the parts read so
	 * far are used, with 0 for any not yet read.
	 */
	public int getValue(int i) { // i==zeile fuer rampe, gibt wert in minuten
									// zurueck
		int h = 0, min = 0;
		try {
			h = ((SpinnerNumberModel) timespinner[i * 2 + 0].getModel())
					.getNumber().intValue();
			min = ((SpinnerNumberModel) timespinner[i * 2 + 1].getModel())
					.getNumber().intValue();
			if ((i & 1) == 0 && app.ampmtime) {
				if (h == 12)
					h = 0;
				if (ampmcombo[i].getSelectedIndex() == 1)
					h += 12;
			}
		} catch (NumberFormatException e) {
		}
		return h * 60 + min;
	}

	void setCustomMenu(boolean isCustomMenu) {
		this.isCustomMenu = isCustomMenu;
	}

	void setMoonTrapez(boolean isMoonTrapez) {
		this.isMoonTrapez = isMoonTrapez;
	}

	void setTimeTrapez(boolean isTimeTrapez) {
		this.isTimeTrapez = isTimeTrapez;
	}

	/**
	 * Creates num rows titled from titel, which must hold at least num entries. Each row panel is
	 * added to p with c and c.gridx is advanced, so the caller's constraints end up past the last
	 * row.
	 */
	TimeTrapez(final int num, JPanel p, GridBagConstraints c,
			XllLightDesigner ld, application a, String titel[]) {
		this.ld = ld;
		this.app = a;
		this.num = num;
		isCustomMenu = false;
		isMoonTrapez = false;
		isTimeTrapez = false;
		timespinner = new JSpinner[2 * num];
		timeChangePanels = new TimeChangePanel[num];
		for (int i = 0; i < num; i++)
			timeChangePanels[i] = new TimeChangePanel(titel[i]);
		timevalueold = new int[2 * num];
		content = new JPanel[num];
		ampmcombo = new JComboBoxN[num];
		ArrayList<String> ampmstring = new ArrayList<String>();
		ampmstring.add("AM");
		ampmstring.add("PM");
		intentional = 0;
		for (int i = 0; i < 2 * num; i++) {
			// Ranges reach one step past the valid values so the listener can catch the overflow
			// and wrap it: even-row hours run -1..24 and minutes -1..60.
			int value = 1, minimum = -1, maximum = 24;
			if ((i & 1) == 1) {
				value = 0;
				minimum = -1;
				maximum = 60;
			} else if ((i & 2) == 2) {
				value = 1;
				minimum = 0;
				maximum = 3;
			}
			timespinner[i] = new JSpinner(new SpinnerNumberModel(value, minimum, maximum, 1));
			if ((i & 1) == 1) {
				JFormattedTextField ftf = ((JSpinner.DefaultEditor) timespinner[i]
						.getEditor()).getTextField();
				// Gives minutes two digits, e.g. 05, and rewrites the text so the initial value
				// already uses that pattern.
				InternationalFormatter formatter = (InternationalFormatter) ftf
						.getFormatter();
				((DecimalFormat) formatter.getFormat()).applyPattern("00");
				try {
					ftf.setText(formatter.valueToString(value));
				} catch (ParseException e) {
				}
			}
			final int i2 = i;
			timespinner[i].addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent arg0) {
					if (intentional == 0) {
						int v = ((SpinnerNumberModel) timespinner[i2].getModel())
								.getNumber().intValue();
						// An index divisible by 4 is the hour of an even row, e.g. 4 is row 2.
						if ((i2 & 3) == 0) {
							if (app.ampmtime) {
								// A step between 11 and 12 in either direction flips AM/PM, as a
								// clock does at noon and midnight; 13 then wraps to 1 and 0 to 12.
								if (timevalueold[i2] == 11 && v == 12
										|| timevalueold[i2] == 12 && v == 11)
									ampmcombo[i2 / 2]
											.setSelectedIndex(1 - ampmcombo[i2 / 2]
													.getSelectedIndex());
								if (v == 13) {
									timespinner[i2].setValue(1);
									v = 1;
								}
								if (v == 0) {
									timespinner[i2].setValue(12);
									v = 12;
								}
								timevalueold[i2] = v;
							} else { // am 24h
								// In 24-hour mode, -1 wraps to 23 and 24 to 0.
								if (v == -1) {
									v = 23;
									timespinner[i2].setValue(v);
								}
								if (v == 24) {
									v = 0;
									timespinner[i2].setValue(v);
								}
							}
						}
						if ((i2 & 1) == 1) { // min
							// Minutes wrap from -1 to 59 and from 60 to 0 without carrying into
							// the hour.
							if (v == -1) {
								v = 59;
								timespinner[i2].setValue(v);
							}
							if (v == 60) {
								timespinner[i2].setValue(0);
							}
						}
						// The durations in rows 1 and 3 may not be zero; a zero is raised to 1
						// minute.
						if (isCustomMenu || isMoonTrapez) {
							if (getValue(1) == 0)
								setValue(1, 1);
							if (getValue(3) == 0)
								setValue(3, 1);
							// Time from row 0 to row 2, wrapped into one day: 22:00 to 02:00 gives
							// 120 - 1320 = -1200, plus 1440 = 240. Both durations must fit inside
							// it, so 240 with durations of 120 and 120 leaves 0 and is rejected.
							int twilight = getValue(2) - getValue(0);
							while (twilight < 0)
								twilight += 24 * 60;
							if (twilight - getValue(1) - getValue(3) <= 0) {
								JOptionPane
										.showMessageDialog(
												null,
												application.message
														.getString("message_rise_and_fall_too_close"));
							} else {
								if (ld != null) {
									if (isCustomMenu)
										ld.updateCustomProgram();
									ld.drawingPanel.repaint();
								}
							}
						}
						if (isMoonTrapez) {
							// Stores every row in minutes under moontime plus the row index before
							// saving.
							for (int i = 0; i < num; i++)
								ld.app.dataBase.setValue("common", "moontime"
										+ i, "" + getValue(i));
							ld.app.dataBase.saveGlobal();
						}
						if (isTimeTrapez) {
							if (ld != null) {
									ld.daylightpanel.newptbutton
											.setEnabled(true);
								// The edit is applied to the selected point only when
								// selectedpoint is not -1.
								if (ld.selectedpoint != -1
										&& intentional == 0) {
									ld.daylightpanel.changeptaction();
								}
							}
						}
					}
					// Runs even for intentional writes, so the row panel also redraws after
					// setValue.
					timeChangePanels[i2 / 2].updateMe();
				}
			});
		}
		for (int i = 0; i < num; i++) {
			content[i] = new JPanel();
			content[i].setLayout(new GridBagLayout());
			GridBagConstraints c1 = new GridBagConstraints();
			c1.gridx = 0;
			c1.gridy = 0;
			// Hands the row's hour and minute spinners to its panel before that panel is added.
			timeChangePanels[i].makeChanges(timespinner[i * 2], timespinner[i * 2 + 1]);
			content[i].add(timeChangePanels[i]);
			c1.gridx++;
			content[i].add(new JLabel("  ", JLabel.CENTER), c1);
			c1.gridx++;
			ampmcombo[i] = new JComboBoxN(ampmstring.toArray());
			ampmcombo[i].setUI(new BasicComboBoxUI());
			// Changing AM/PM alters the time, so the designer is updated unless setValue made the
			// change.
			ampmcombo[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					if (ld != null && intentional == 0) {
						if (isCustomMenu)
							ld.updateCustomProgram();
						ld.drawingPanel.repaint();
					}
				}
			});
			// Every row has a combo so that indexing by row always works, but only even rows add
			// theirs to the panel.
			if (!app.ampmtime)
				ampmcombo[i].setVisible(false);
			if ((i & 1) == 0) {
				content[i].add(ampmcombo[i], c1);
				c1.gridx++;
			}
			p.add(content[i], c);
			c.gridx++;
		}
	}

	/**
	 * Same as the titled constructor but with blank row titles; in moon mode its listeners save
	 * the global data without first writing the moontime values.
	 */
	TimeTrapez(final int num, JPanel p, GridBagConstraints c,
			XllLightDesigner ld, application a) {
		this.ld = ld;
		this.app = a;
		this.num = num;
		isCustomMenu = false;
		isMoonTrapez = false;
		isTimeTrapez = false;
		timespinner = new JSpinner[2 * num];
		timeChangePanels = new TimeChangePanel[num];
		for (int i = 0; i < num; i++)
			timeChangePanels[i] = new TimeChangePanel(" ");
		timevalueold = new int[2 * num];
		content = new JPanel[num];
		ampmcombo = new JComboBoxN[num];
		ArrayList<String> ampmstring = new ArrayList<String>();
		ampmstring.add("AM");
		ampmstring.add("PM");
		intentional = 0;
		for (int i = 0; i < 2 * num; i++) {
			int value = 1, minimum = -1, maximum = 24;
			if ((i & 1) == 1) {
				value = 0;
				minimum = -1;
				maximum = 60;
			} else if ((i & 2) == 2) {
				value = 1;
				minimum = 0;
				maximum = 3;
			}
			timespinner[i] = new JSpinner(new SpinnerNumberModel(value, minimum, maximum, 1));
			if ((i & 1) == 1) {
				JFormattedTextField ftf = ((JSpinner.DefaultEditor) timespinner[i]
						.getEditor()).getTextField();
				InternationalFormatter formatter = (InternationalFormatter) ftf
						.getFormatter();
				((DecimalFormat) formatter.getFormat()).applyPattern("00");
				try {
					ftf.setText(formatter.valueToString(value));
				} catch (ParseException e) {
				}
			}
			final int i2 = i;
			timespinner[i].addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent arg0) {
					if (intentional == 0) {
						int v = ((SpinnerNumberModel) timespinner[i2].getModel())
								.getNumber().intValue();
						if ((i2 & 3) == 0) {
							if (app.ampmtime) {
								if (timevalueold[i2] == 11 && v == 12
										|| timevalueold[i2] == 12 && v == 11)
									ampmcombo[i2 / 2]
											.setSelectedIndex(1 - ampmcombo[i2 / 2]
													.getSelectedIndex());
								if (v == 13) {
									timespinner[i2].setValue(1);
									v = 1;
								}
								if (v == 0) {
									timespinner[i2].setValue(12);
									v = 12;
								}
								timevalueold[i2] = v;
							} else { // am 24h
								if (v == -1) {
									v = 23;
									timespinner[i2].setValue(v);
								}
								if (v == 24) {
									v = 0;
									timespinner[i2].setValue(v);
								}
							}
						}
						if ((i2 & 1) == 1) { // min
							if (v == -1) {
								v = 59;
								timespinner[i2].setValue(v);
							}
							if (v == 60) {
								timespinner[i2].setValue(0);
							}
						}
						if (isCustomMenu || isMoonTrapez) {
							if (getValue(1) == 0)
								setValue(1, 1);
							if (getValue(3) == 0)
								setValue(3, 1);
							int twilight = getValue(2) - getValue(0);
							while (twilight < 0)
								twilight += 24 * 60;
							if (twilight - getValue(1) - getValue(3) <= 0) {
								JOptionPane
										.showMessageDialog(
												null,
												application.message
														.getString("message_rise_and_fall_too_close"));
							} else {
								if (ld != null) {
									if (isCustomMenu)
										ld.updateCustomProgram();
									ld.drawingPanel.repaint();
								}
							}
						}
						if (isMoonTrapez) {
							ld.app.dataBase.saveGlobal();
						}
						if (isTimeTrapez) {
							if (ld != null) {
								ld.daylightpanel.newptbutton
										.setEnabled(true);
								if (ld.selectedpoint != -1
										&& intentional == 0) {
									ld.daylightpanel.changeptaction();
								}
							}
						}
					}
					timeChangePanels[i2 / 2].updateMe();
				}
			});
		}
		for (int i = 0; i < num; i++) {
			content[i] = new JPanel();
			content[i].setLayout(new GridBagLayout());
			GridBagConstraints c1 = new GridBagConstraints();
			c1.gridx = 0;
			c1.gridy = 0;
			timeChangePanels[i].makeChanges(timespinner[i * 2], timespinner[i * 2 + 1]);
			content[i].add(timeChangePanels[i]);
			c1.gridx++;
			content[i].add(new JLabel("  ", JLabel.CENTER), c1);
			c1.gridx++;
			ampmcombo[i] = new JComboBoxN(ampmstring.toArray());
			ampmcombo[i].setUI(new BasicComboBoxUI());
			ampmcombo[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					if (ld != null && intentional == 0) {
						if (isCustomMenu)
							ld.updateCustomProgram();
						ld.drawingPanel.repaint();
					}
				}
			});
			if (!app.ampmtime)
				ampmcombo[i].setVisible(false);
			if ((i & 1) == 0) {
				content[i].add(ampmcombo[i], c1);
				c1.gridx++;
			}
			p.add(content[i], c);
			c.gridx++;
		}
	}
}
