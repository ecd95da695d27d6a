/*
 * Holds a name, a content panel, a system address and wireless channel and option values; toString
 * returns the name, so a Swing tree or list that renders it shows only the name.
 */
package com.drabeto.xll;

public class TreeInfo {
	public String name, systemAddress;
	public XllAbstractContent display;
	public int wireless_channel, init_opts, device_opts;

	public TreeInfo(String name, XllAbstractContent display,
			String systemAddress, int wireless_channel, int init_opts,
			int device_opts) {
		this.name = name;
		this.systemAddress = systemAddress;
		this.display = display;
		this.wireless_channel = wireless_channel;
		this.init_opts = init_opts;
		this.device_opts = device_opts;
	}

	public String toString() {
		return name;
	}
}
