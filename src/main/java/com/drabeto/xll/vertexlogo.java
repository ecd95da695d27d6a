/*
 * Content panel that shows the vert.png image from the class path in a single label.
 */
package com.drabeto.xll;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

@SuppressWarnings("serial")
public class vertexlogo extends XllAbstractContent
{
	public vertexlogo()
	{
		super();
		Image image = getToolkit().createImage(getClass().getResource("/com/drabeto/vert.png"));
		add(new JLabel(new ImageIcon(image)));
	}
}
