/* Stand-in for the client platform's launcher and window switcher (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.launcher;

import org.eclipse.ui.IWorkbenchWindow;

/** What the switcher is asked to show: a view (by id and secondary id) in a tab of a window, with its input. */
public class SwitcherParam {
	private final IWorkbenchWindow window;
	private int mode;
	private String viewId;
	private String secondaryId;
	private Object input;
	private String title;
	private String perspectiveId;
	private SwitcherGroupInfo groupInfo;
	private String personalityId;
	private boolean showPerspective = true;

	public SwitcherParam(IWorkbenchWindow window) {
		this.window = window;
	}

	public IWorkbenchWindow getWindow() {
		return window;
	}

	/** 0 shows the tab in the window, 3 in a new window. */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

	public String getViewId() {
		return viewId;
	}

	public void setSecondaryId(String secondaryId) {
		this.secondaryId = secondaryId;
	}

	public String getSecondaryId() {
		return secondaryId;
	}

	public void setInput(Object input) {
		this.input = input;
	}

	public Object getInput() {
		return input;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setPerspectiveId(String perspectiveId) {
		this.perspectiveId = perspectiveId;
	}

	public String getPerspectiveId() {
		return perspectiveId;
	}

	public void setGroupInfo(SwitcherGroupInfo groupInfo) {
		this.groupInfo = groupInfo;
	}

	public SwitcherGroupInfo getGroupInfo() {
		return groupInfo;
	}

	public void setPersonalityId(String personalityId) {
		this.personalityId = personalityId;
	}

	public String getPersonalityId() {
		return personalityId;
	}

	public void setShowPerspective(boolean showPerspective) {
		this.showPerspective = showPerspective;
	}

	public boolean isShowPerspective() {
		return showPerspective;
	}
}
