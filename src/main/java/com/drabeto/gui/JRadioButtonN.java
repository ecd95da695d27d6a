/*
 * Radio button that passes its label text to JRadioButton unchanged.
 */
package com.drabeto.gui;

import javax.swing.JRadioButton;

/**
 * Themed radio button
 */
@SuppressWarnings("serial")
public class JRadioButtonN extends JRadioButton {
	public JRadioButtonN(String text) {
		super(text);
	}
}
