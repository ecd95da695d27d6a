package com.drabeto.gui;

import javax.swing.JSpinner;

/**
 * SpinnerChange as used by the special settings panel
 */
@SuppressWarnings("serial")
public class SpinnerChange_1 extends SpinnerChange {
	public SpinnerChange_1(JSpinner spinner) {
		super(spinner);
	}
}
