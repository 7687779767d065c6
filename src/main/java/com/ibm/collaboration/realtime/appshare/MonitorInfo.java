package com.ibm.collaboration.realtime.appshare;

import java.io.Serializable;

/**
 * Monitor information
 * Structure containing the monitor handle, left, top codinate within all monitors,
 * right, bottom coordinates within all monitors and attribute
 * 
 */
public final class MonitorInfo implements Serializable {

	/**
	 * SUID
	 */
	private static final long serialVersionUID = -3344581547241748314L;

	/** Monitor handle */
	public int handle;

	/** Monitor name */
	public String name;

	/* Left coordinate of the monitor in the whole screen boundary */
	public int left;

	/* Top coordinate of the monitor in the whole screen boundary */
	public int top;

	/* Right coordinate of the monitor in the whole screen boundary */
	public int right;

	/* Bottom coordinate of the monitor in the whole screen boundary */
	public int bottom;

	/* Whether it is primary monitor, true for primary monitor, false otherwise */
	public boolean isPrimaryMonitor;

	/**
	 * Default constructor, constructs a MonitorInfo objects without
	 * initializing its attributes.
	 */
	public MonitorInfo() {

	}

	/**
	 * Coordinates are edges rather than a size, so the width is right minus left and the height is
	 * bottom minus top.
	 */
	public MonitorInfo(int iHandle, String mon_name, int left, int top, int right, int bottom, boolean isPrimary) {
		handle = iHandle;
		name = mon_name;
		// The edges are relative to the combined screen of all monitors, so left and top can be
		// negative for monitors placed left of or above the primary one.
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		isPrimaryMonitor = isPrimary;
	}
}
