package com.drabeto.xll;

public class TreeInfo {
	public String name, systemAddress;
	public XllAbstractContent display;
	public int zigBeeAddress, init_opts, device_opts;

	public TreeInfo(String name, XllAbstractContent display,
			String systemAddress, int zigBeeAddress, int init_opts,
			int device_opts) {
		this.name = name;
		this.systemAddress = systemAddress;
		this.display = display;
		this.zigBeeAddress = zigBeeAddress;
		this.init_opts = init_opts;
		this.device_opts = device_opts;
	}

	public String toString() {
		return name;
	}
}
