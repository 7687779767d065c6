/*
 * Status menu action that opens the location profile preference page. It is visible only when the
 * location plugin is enabled and some community is logged in.
 */
package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.actions.StatusChangeAction;
import com.ibm.collaboration.realtime.location.strings.Messages;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

public class UpdateLocationInImHub  extends StatusChangeAction
{
	public boolean isVisible ()
	{
		boolean enabled = LocationPlugin.isEnabled();
		return enabled && CommunityUtil.isAnyCommunityLoggedIn();
	}

	public void run()
	{
		// The preference page Id
		String id = "com.ibm.collaboration.realtime.locationawareness.LocationProfilePreferences";
		WorkbenchAdapter.showPreferences(id);
	}

	public String getText()
	{
		LocationPlugin lp = LocationPlugin.getDefault();
		String locName = lp.getCurrentLocation();
		// With no current location the label falls back to the default text; otherwise it is the
		// location name followed by "...".
		if (locName == null || locName.equals(""))
			return Messages.set_my_location;

		return locName + "...";
	}
}
