/* Stand-in for the client platform's com.ibm.rcp.ui.launcher.SwitcherParam (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.launcher;

import java.util.HashMap;
import org.eclipse.ui.IWorkbenchWindow;
public class SwitcherParam {

	public SwitcherParam(IWorkbenchWindow p0) {
	}

	public void setMode(int p0) {
	}

	public void setViewId(String p0) {
	}

	public void setSecondaryId(String p0) {
	}

	public void setInput(Object p0) {
	}

	public void setTitle(String p0) {
	}

	public void setPerspectiveId(String p0) {
	}

	public void setGroupInfo(SwitcherGroupInfo p0) {
	}



	public void setPersonalityId(String p0) {
	}

	public String getSecondaryId() {
		return null;
	}

	public void setShowPerspective(boolean p0) {
	}

	public int getMode() {
		return 0;
	}

	public SwitcherGroupInfo getGroupInfo() {
		return null;
	}
}
