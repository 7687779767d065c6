/*
 * Holds state for one group of pages: a page counter, a perspective descriptor, a root tab title
 * and a workbench window. Each is set and read through plain accessors.
 */
package com.ibm.workplace.noteswc.views;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchWindow;

public class NotesGroupingInfo {

	private int _pageCount = 0;

	private IPerspectiveDescriptor _perspectiveDescriptor;

	private String _rootTabTitle;
	
	private IWorkbenchWindow _window;

	/**
	 * Starts the count at 1 by applying a delta of 1 to the zero default.
	 */
	public NotesGroupingInfo() {
		modifyPageCount(1);
	}

	public int getPageCount() {
		return _pageCount;
	}

	/**
	 * Adds a signed delta with no lower bound, so a count of 1 given a delta of -2 becomes -1.
	 */
	public void modifyPageCount(int count) {
		_pageCount += count;
	}

	public IPerspectiveDescriptor getPerspectiveDescriptor() {
		return _perspectiveDescriptor;
	}

	public void setPerspectiveDescriptor(IPerspectiveDescriptor perspectiveDesc) {
		_perspectiveDescriptor = perspectiveDesc;
	}

	public void setRootTabTitle(String title) {
		_rootTabTitle = title;
	}

	public String getRootTabTitle() {
		return _rootTabTitle;
	}
	
	public void setWindow(IWorkbenchWindow window) {
		_window = window;
	}
	
	public IWorkbenchWindow getWindow() {
		return _window;
	}

}
