/*
 * Holds a timed target for four color channels plus flags, built either as a default goal, as a
 * copy of another, or from explicit values.
 */
package com.drabeto.xll;

/**
 * Information about the colors of a key or group
 */
public class ColorGoal {
	public static final int INTERPOLATE=255;
	public static final int MAXIMUM=200;
	public static final int CHANNEL_NUM=4;
	public int channel[];
	public long time;
	public int flags;
	/**
	 * Constructor
	 */
	public ColorGoal() {
		channel=new int[CHANNEL_NUM];
		this.flags=0x00;
		// Every channel starts at INTERPOLATE (255), above MAXIMUM, and time -1 sorts a default
		// goal before any goal with a non-negative time.
		for(int i=0;i<CHANNEL_NUM;i++) channel[i]=INTERPOLATE;
		this.time=-1;
	}
	/**
	 * Constructor
	 */
	public ColorGoal(ColorGoal copy) {
		channel=new int[CHANNEL_NUM];
		// Copies values into a new array so later changes to either goal's channels stay separate.
		for(int i=0;i<CHANNEL_NUM;i++) this.channel[i]=copy.channel[i];
		this.time=copy.time;
		this.flags=copy.flags;
	}
	/**
	 * Constructor
	 */
	public ColorGoal(int time, int ch0, int ch1, int ch2, int ch3, int flags) {
		this.time=time;
		this.flags=flags;
		channel=new int[CHANNEL_NUM];
		channel[0]=ch0;
		channel[1]=ch1;
		channel[2]=ch2;
		channel[3]=ch3;
	}
}
