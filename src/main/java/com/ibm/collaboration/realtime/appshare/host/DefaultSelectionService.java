/*
 * Do-nothing implementation of SelectionServices: every action is ignored and createSharedFrame
 * returns -1. getWindowList returns a new empty list, and both monitor lists are null.
 */
package com.ibm.collaboration.realtime.appshare.host;

import com.ibm.collaboration.realtime.appshare.MonitorInfo;

import java.util.ArrayList;
import java.util.List;

public class DefaultSelectionService implements SelectionServices {

	public void bringWindowToFront(int windowId) {
		
	}

	public int createSharedFrame(boolean demoApp) {
		return -1;
	}

	public void deleteSharedFrame(int windowId) {
	}

	public void deselectWindow() {
		
	}

	public List<WindowInfo> getWindowList() {
		return new ArrayList<WindowInfo>();
	}

	public void selectWindow(int windowId) {
		
	}

	public List<MonitorInfo> createMonitorList() {
		// Returns null rather than an empty list, unlike getWindowList.
		return null;
	}

	public void highlightMonitor(int monitorIndex, boolean highlight) {
		
	}

	public void unHighlightMonitor() {
		
	}

	public void deselectMonitor(int monitorIndex) {
		
	}

	public List<MonitorInfo> getMonitorList() {
		return null;
	}

	public void selectMonitor(int monitorIndex) {
		
	}

}
