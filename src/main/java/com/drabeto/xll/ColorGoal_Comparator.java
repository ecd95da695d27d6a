package com.drabeto.xll;

import java.util.Comparator;

/**
 * Orders color goals by ascending time, comparing explicitly so long differences never overflow an
 * int result.
 */
public class ColorGoal_Comparator implements Comparator<ColorGoal> {
	// Sort color goals by time
	public int compare(ColorGoal d, ColorGoal d1) {
		if(d.time>d1.time) return 1;
		else if(d.time<d1.time) return -1;
		else return 0;
	}
}
