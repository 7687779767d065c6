/* Stand-in for the client platform's launcher and window switcher (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.launcher;

/** How the switcher groups a new tab with the others. */
public class SwitcherGroupInfo {
	private int groupStyle;

	public void setGroupStyle(int groupStyle) {
		this.groupStyle = groupStyle;
	}

	public int getGroupStyle() {
		return groupStyle;
	}
}
