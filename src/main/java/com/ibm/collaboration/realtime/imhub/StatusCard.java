package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The user's card at the top of the contact list: the location that the user's status shows, hidden
 * while the community's policy does not allow location broadcasting.
 */
public class StatusCard extends Composite {

	private final Label location;

	public StatusCard(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout());
		location = new Label(this, SWT.NONE);
		location.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The location is shown once here. Later changes need a call to updateLocation.
		updateLocation();
	}

	public void setAllowLocationBroadcast(boolean allow) {
		location.setVisible(allow);
		((GridData) location.getLayoutData()).exclude = !allow;
		// The layout is redone now, so the row appears or goes at once.
		layout();
	}

	/** Shows the location now set on the default community's own user. */
	public void updateLocation() {
		CommunityInternal community = CommunityUtil.getDefaultCommunity();
		RtcSession session = community == null ? null : community.getRtcSession();
		Location l = session == null ? null : session.getSelf().getLocation();
		// The text is empty with no default community, no session (not logged in) or no location
		// set.
		String name = l == null ? "" : l.getUserDefinedLocationName(); //$NON-NLS-1$
		location.setText(name == null ? "" : name); //$NON-NLS-1$
	}
}
