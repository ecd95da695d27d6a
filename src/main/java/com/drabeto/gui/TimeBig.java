/*
 * Large display of the hour and minute spinners in a 28-point bold font, followed by the AM/PM
 * choice when the application's ampmtime flag is on. Listeners on both spinners and on the combo
 * box call updateIt, so the text follows each change.
 */
package com.drabeto.gui;

import com.drabeto.application;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Large display of the selected time of the day panel, with AM/PM in AM/PM mode
 */
@SuppressWarnings("serial")
public class TimeBig extends TimeChangePanel {
	JComboBoxN ampm;
	JLabel ampmLabel;
	application app;

	public TimeBig(JSpinner hours, JSpinner minutes, JComboBoxN ampm, application app) {
		super("");
		this.ampm = ampm;
		this.app = app;
		// Must run before the font loop, which uses the colon, hour and minute it creates.
		makeChanges(hours, minutes);
		ampmLabel = new JLabel();
		add(ampmLabel);
		Font big = new Font("Dialog", Font.BOLD, 28);
		for (Component c : new Component[] { colon, hour.value, minute.value, ampmLabel })
			c.setFont(big);
		ChangeListener refresh = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateIt();
			}
		};
		hours.addChangeListener(refresh);
		minutes.addChangeListener(refresh);
		ampm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateIt();
			}
		});
		updateIt();
	}

	public void updateIt() {
		updateMe();
		// With ampmtime off, the label is emptied and the time shows without a suffix.
		ampmLabel.setText(app.ampmtime ? "" + ampm.getSelectedItem() : "");
	}
}
