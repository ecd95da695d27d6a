/*
 * Draws an analog clock face sized to the component's smaller side, with twelve ticks and hour,
 * minute and second hands read from the current time on each paint. start runs a one-second Swing
 * timer that repaints it.
 */
package com.drabeto.gui.clock;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Analog clock; start() makes it follow the current time
 */
@SuppressWarnings("serial")
public class Clock extends JComponent {
	public void start() {
		new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				repaint();
			}
		}).start();
	}

	void hand(Graphics2D g, int cx, int cy, double fraction, double length, float width) {
		// A fraction of 0 points straight up and grows clockwise; y is subtracted because screen y
		// grows downward, so 0.25 points right.
		double a = 2 * Math.PI * fraction;
		g.setStroke(new BasicStroke(width));
		g.drawLine(cx, cy, cx + (int) (Math.sin(a) * length), cy - (int) (Math.cos(a) * length));
	}

	@Override
	protected void paintComponent(Graphics g_) {
		Graphics2D g = (Graphics2D) g_;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int r = Math.min(getWidth(), getHeight()) / 2 - 2;
		int cx = getWidth() / 2, cy = getHeight() / 2;
		g.setColor(Color.ORANGE);
		g.setStroke(new BasicStroke(2));
		g.drawOval(cx - r, cy - r, 2 * r, 2 * r);
		for (int h = 0; h < 12; h++) {
			double a = Math.PI * h / 6;
			g.drawLine(cx + (int) (Math.sin(a) * r * 0.85), cy - (int) (Math.cos(a) * r * 0.85),
					cx + (int) (Math.sin(a) * r), cy - (int) (Math.cos(a) * r));
		}
		Calendar cal = Calendar.getInstance();
		int minute = cal.get(Calendar.MINUTE);
		g.setColor(Color.WHITE);
		// Calendar.HOUR runs from 0 to 11, so at 3:30 the hand sits at (3 + 0.5) / 12 = 0.29 of a
		// turn.
		hand(g, cx, cy, (cal.get(Calendar.HOUR) + minute / 60.0) / 12, r * 0.5, 3);
		hand(g, cx, cy, minute / 60.0, r * 0.8, 2);
		g.setColor(Color.ORANGE);
		hand(g, cx, cy, cal.get(Calendar.SECOND) / 60.0, r * 0.9, 1);
	}
}
