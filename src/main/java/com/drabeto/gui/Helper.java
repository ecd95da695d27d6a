/*
 * Keeps one shared object that remembers the day, moon and designer panels given to its setters.
 * Later callers can then use updatePanels to re-lay out and repaint whichever of those panels are
 * set.
 */
package com.drabeto.gui;

import com.drabeto.xll.XllLightDesigner;
import com.drabeto.xll.XllLightDesignerDay;
import com.drabeto.xll.XllLightDesignerMoon;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Keeps the panels of the last created light designer and refreshes them
 */
public class Helper {
	static Helper instance;
	XllLightDesignerDay xlDay;
	XllLightDesignerMoon xMoon;
	XllLightDesigner xDesigner;

	/**
	 * Creates the shared object on the first call, and later calls return that same object, so
	 * every caller sees the panels set through it.
	 */
	public static Helper getInstance() {
		if (instance == null)
			instance = new Helper();
		return instance;
	}

	public void setXlDay(XllLightDesignerDay xlDay) {
		this.xlDay = xlDay;
	}

	public void setxMoon(XllLightDesignerMoon xMoon) {
		this.xMoon = xMoon;
	}

	public void setxDesigner(XllLightDesigner xDesigner) {
		this.xDesigner = xDesigner;
	}

	public void updatePanels(String nodeName) {
		// Unset panels stay null and are skipped, so this works before all three setters have run.
		for (JComponent panel : new JComponent[] { xlDay, xMoon, xDesigner })
			if (panel != null) {
				panel.revalidate();
				panel.repaint();
			}
	}

	public static JLabel createDummyLabel(String text) {
		JLabel l = new JLabel(text);
		l.setForeground(Color.BLACK);
		return l;
	}
}
