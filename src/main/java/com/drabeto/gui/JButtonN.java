package com.drabeto.gui;

import javax.swing.JButton;

/**
 * Themed button: the text stands centred over a background icon
 */
@SuppressWarnings("serial")
public class JButtonN extends JButton {
	public JButtonN(String text) {
		super(text);
		setHorizontalTextPosition(CENTER);
		setVerticalTextPosition(CENTER);
	}
}
