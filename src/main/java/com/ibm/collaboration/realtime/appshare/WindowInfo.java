package com.ibm.collaboration.realtime.appshare;

/**
 * Information for a sharable window
 * 
 */
public class WindowInfo {

	/** Window handle */
	private int handle;

	/** Window title */
	private String title;

	/** Window icon */
	private byte[] iconBytes;
	
	/** Icon mask for the window icon */
	private byte[] iconMask;
  
	/**
	 * Constructor
	 * @param handle	The window handle 
	 * @param title	The window title
	 * @param iconBytes	The window icon
	 * @param iconMask	Mask for the window icon
	 */
	public WindowInfo(int handle, String title, byte[] iconBytes, byte[] iconMask) {
		this.handle = handle;
		this.title = title;
		// The arrays are stored as given, not copied, so changes the caller makes to them later
		// appear through the getters.
		this.iconBytes = iconBytes;
		this.iconMask = iconMask;
	}
  
	/**
	 * @return The window handle
	 */
	public int getHandle() {
		return handle;
	}
  
	/**
	 * @return The window title
	 */
	public String getTitle(){
		return title;
	}

	/**
	 * @return The window icon
	 */
	public byte[] getIconBytes(){
		// The caller receives this object's own array, so writing into it also changes the icon
		// held here.
		return iconBytes;
	}
  
	/**
	 * @return The window mask
	 */
	public byte[] getIconMask(){
		return iconMask;
	}
}
