/*
 * Combo box built from a fixed array of items of any type.
 */
package com.drabeto.gui;

import javax.swing.JComboBox;

/**
 * Themed combo box
 */
@SuppressWarnings("serial")
public class JComboBoxN extends JComboBox<Object> {
	public JComboBoxN(Object[] items) {
		super(items);
	}
}
