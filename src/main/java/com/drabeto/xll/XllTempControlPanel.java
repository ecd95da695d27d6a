/*
 * Draws the logged temperatures as a chart. Each paint clears to black, draws axes and a dashed
 * grid for a fixed 0 to 100 scale, a legend line per module with its missed-reply count, and then
 * one polyline per module from tc's records. The time axis runs from the first record's time to
 * the last record's time, using the array order, and each point plots the higher of the record's
 * two temperatures.
 */
package com.drabeto.xll;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class XllTempControlPanel extends JPanel {

	static final int maxChannels = 2;
	static final int maxValue = 100;
	Color moduleColor[];
	String timespent = "";
	XllTempControl tc;
	
	XllTempControlPanel(XllTempControl tc) {
		this.tc = tc;
		setPreferredSize(new Dimension(600, 400));
		// Twelve colours indexed by module number, used by both the legend loop and the plot loop.
		moduleColor = new Color[12];
		moduleColor[ 0] = Color.pink;
		moduleColor[ 1] = Color.red;
		moduleColor[ 2] = Color.orange;
		moduleColor[ 3] = Color.yellow;
		moduleColor[ 4] = Color.green;
		moduleColor[ 5] = Color.blue;
		moduleColor[ 6] = new Color(192,0,128);
		moduleColor[ 7] = Color.gray;
		moduleColor[ 8] = Color.white;
		moduleColor[ 9] = new Color(128,0,192);
		moduleColor[10] = new Color(128,128,255);
		moduleColor[11] = Color.cyan;
		
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		BasicStroke normalStroke = new BasicStroke(1.0F);
		BasicStroke dashedStroke = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[]{3,3}, 0);
		Dimension currPanelSize = getSize();
		// The graph leaves 50 pixels on the left for the scale labels and 20 at the bottom, so a
		// 600 by 400 panel gets a 550 by 380 plotting area.
		int graphWidth = currPanelSize.width-50;
		int graphHeight = currPanelSize.height-20;
		super.paintComponent(g);
		g2.setColor(Color.BLACK);
		g2.fillRect(0, 0, currPanelSize.width-1, currPanelSize.height-1);
		g2.setStroke(normalStroke);
		// main border
		g2.setColor(Color.WHITE);
		g2.drawLine(currPanelSize.width-graphWidth, 0, currPanelSize.width-graphWidth, graphHeight);
		g2.drawLine(currPanelSize.width-graphWidth, graphHeight, currPanelSize.width-1, graphHeight);
		// sub boundaries
		for (int y=0; y<=100; y+=5) {
			// Scales a grid value onto the height; with a height of 380, the 25 line sits 95
			// pixels above the bottom axis.
			int h = (y*graphHeight)/maxValue;
			g2.setStroke(dashedStroke);
			g2.setColor(Color.GRAY);
			g2.drawLine(currPanelSize.width-graphWidth, graphHeight-h, currPanelSize.width-1, graphHeight-h);
			if (y == 100) {
				g2.setColor(Color.ORANGE);
				// The top label is moved 4 pixels further down than the others so its text stays
				// inside the panel.
				g2.drawString("100degC", 5, graphHeight+4-h+5);
			} else if (y%25 == 0) {
				g2.setColor(Color.ORANGE);
				g2.drawString(""+y+"degC", 5, graphHeight-h+5);
			}
		}
		
		// time
		g2.drawString(timespent, currPanelSize.width-50, graphHeight);

		// temperature sensors
		g2.setStroke(normalStroke);
		for (int module=0; module<tc.maxModuleNum; module++) {
			g2.setColor(moduleColor[module]);
			g2.drawLine(currPanelSize.width-30, 10+15*module, currPanelSize.width-10, 10+15*module);
			g2.setColor(Color.ORANGE);
			g2.drawString("Module " + (module+1) + "(" +tc.dataMissed[module]+")", currPanelSize.width-85, 15+15*module);
		}
		
		// data
		if (tc.dataSize == 0)
			return;
			
		// determine scaling
		long maxTime = tc.data[tc.dataSize-1].time;
		long minTime = tc.data[0].time;
		// When all records share one timestamp, the range is widened by one so the x division
		// below never divides by zero and every point lands at x 0.
		if (minTime == maxTime)
			maxTime++;
		
		// loop over temperature sensors
		for (int module=0; module<tc.maxModuleNum; module++) {
			int oldx = -1;
			int oldy = -1;
			g2.setColor(moduleColor[module]);
			// loop over collected data
			for (int i=0; i<tc.dataSize; i++) {
				if (tc.data[i].modulenum != module)		// found data not of the current sensor
					continue;
				int maxtemperature = tc.data[i].temp[0];
				if (tc.data[i].temp[1] > maxtemperature)
					maxtemperature = tc.data[i].temp[1];
				long time = tc.data[i].time;

				int x = -1;
				int y = -1;
				// For a 550-pixel width and a record halfway between the first and last times, x
				// is 275, drawn at 50 + 275 = 325.
				x = (int) ((double) graphWidth*(time-minTime)/(maxTime-minTime));
				// For example, 50 degrees on a 380-pixel height gives y 190, drawn 190 pixels from
				// the top.
				y = (graphHeight*maxtemperature)/maxValue;
				
				g2.drawRect(currPanelSize.width-graphWidth+x-2, graphHeight-y-2, 4, 4);
				// Both coordinates stay -1 until the module's first point, so a line is drawn only
				// from the second point on.
				if ((oldx != -1) && (oldy != -1))
					g2.drawLine(currPanelSize.width-graphWidth+oldx, graphHeight-oldy, currPanelSize.width-graphWidth+x, graphHeight-y);
				oldx = x;
				oldy = y;
			}
		}
		
	}
	
}
