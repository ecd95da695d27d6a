/*
 * Constructing it shows a modal information dialog with program name, version and author, blocking
 * until the dialog is dismissed.
 */
package com.drabeto.xll;

import javax.swing.JOptionPane;

/**
 * Display information about this program
 */
public class About {
	public About() {
		JOptionPane.showMessageDialog(null, "Vertex Desktop v1.541\nAuthor: Example Aquatics", "Vertex", JOptionPane.INFORMATION_MESSAGE);
	}
}
