package com.ibm.xsp.application.events;

import com.ibm.xsp.application.ApplicationEx;

/**
 * A refinement of the {@link ApplicationListener} interface which adds an application refreshed method.
 */
public interface ApplicationListener2 extends ApplicationListener {
	/**
	 * Called after the current {@link Application} has been "refreshed".
	 * 
	 * @param application the newly refreshed <code>ApplicationEx</code>.
	 */
	public void applicationRefreshed(ApplicationEx application);
}
