/*
 * Shows a JSpinner's value as a label between "-" and "+" buttons, which step the spinner to its
 * model's previous and next values. The spinner keeps the value, and the label changes only when
 * updateIt runs. The constructor calls updateIt once, and owners must call it after later changes.
 * A property listener keeps both buttons enabled exactly when the spinner is.
 */
package com.drabeto.gui;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;

/**
 * The control shown in place of a JSpinner: its value between a "-" and a "+" button.
 * The spinner's model keeps the value; updateIt() refreshes the display after a change.
 */
@SuppressWarnings("serial")
public class SpinnerChange extends JPanel {
	JSpinner spinner;
	JLabel value;
	JButtonN minus, plus;
	/**
	 * Pads to two digits, so 5 shows as "05"; clearZero switches to "0", which shows it as "5".
	 */
	DecimalFormat format = new DecimalFormat("00");
	boolean century; // two-digit year: shown as 20xx

	public SpinnerChange(JSpinner spinner) {
		this(spinner, false);
	}

	public SpinnerChange(final JSpinner spinner, boolean century) {
		this.spinner = spinner;
		this.century = century;
		setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));
		minus = new JButtonN("-");
		plus = new JButtonN("+");
		minus.setMargin(new Insets(0, 4, 0, 4));
		plus.setMargin(new Insets(0, 4, 0, 4));
		value = new JLabel("", JLabel.CENTER);
		value.setForeground(Color.ORANGE);
		minus.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				step(spinner.getPreviousValue());
			}
		});
		plus.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				step(spinner.getNextValue());
			}
		});
		spinner.addPropertyChangeListener("enabled", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				followEnabled();
			}
		});
		add(minus);
		add(value);
		add(plus);
		followEnabled();
		updateIt();
	}

	void followEnabled() {
		minus.setEnabled(spinner.isEnabled());
		plus.setEnabled(spinner.isEnabled());
	}

	void step(Object next) {
		// A spinner model returns null when there is no next or previous value, so stepping past a
		// bound leaves the value as it is.
		if (spinner.isEnabled() && next != null)
			spinner.setValue(next);
	}

	public void clearZero() {
		format = new DecimalFormat("0");
		updateIt();
	}

	public void updateIt() {
		// With century set, a value of 7 shows as "2007".
		value.setText((century ? "20" : "") + format.format(spinner.getValue()));
	}
}
