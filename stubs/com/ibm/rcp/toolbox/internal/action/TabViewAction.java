/* Stand-in for the client platform's com.ibm.rcp.toolbox.internal.action.TabViewAction (outside code that cannot be had): called members only. */
package com.ibm.rcp.toolbox.internal.action;

public class TabViewAction {

	public void randomizeViewIDs(boolean p0) {
	}

	public void setData(FragmentInstanceData p0) {
	}

	public void run(Object p0) {
	}
}
