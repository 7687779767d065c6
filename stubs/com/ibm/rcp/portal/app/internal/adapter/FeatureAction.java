/* Stand-in for the client platform's composite-application runtime (outside code that cannot be had): called members only. */
package com.ibm.rcp.portal.app.internal.adapter;

/** What to do with the features an application installed when it is removed. */
public class FeatureAction {
	public static final FeatureAction IGNORE = new FeatureAction();
}
