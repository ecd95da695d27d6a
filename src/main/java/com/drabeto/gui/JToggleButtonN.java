package com.drabeto.gui;

import javax.swing.JToggleButton;

/**
 * Themed toggle button: the text stands centred over a background icon
 */
@SuppressWarnings("serial")
public class JToggleButtonN extends JToggleButton {
	public JToggleButtonN(String text, boolean selected) {
		super(text, selected);
		setHorizontalTextPosition(CENTER);
		setVerticalTextPosition(CENTER);
	}
}
