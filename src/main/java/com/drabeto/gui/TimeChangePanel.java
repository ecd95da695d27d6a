/*
 * Lays out a title and, once makeChanges has run, an hour control, a colon and a minute control;
 * updateMe refreshes both values.
 */
package com.drabeto.gui;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;

/**
 * One time field: a title and the hour and minute spinners shown together
 */
@SuppressWarnings("serial")
public class TimeChangePanel extends JPanel {
	JLabel title, colon;
	SpinnerChange hour, minute;

	public TimeChangePanel(String title) {
		setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));
		this.title = new JLabel(title);
		add(this.title);
	}

	public void makeChanges(JSpinner hours, JSpinner minutes) {
		hour = new SpinnerChange(hours);
		minute = new SpinnerChange(minutes);
		add(hour);
		colon = new JLabel(":");
		add(colon);
		add(minute);
	}

	/**
	 * makeChanges must have run first, since hour and minute stay null until then.
	 */
	public void updateMe() {
		hour.updateIt();
		minute.updateIt();
	}
}
