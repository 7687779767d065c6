/* Stand-in for the client platform's live-name (person awareness) API (outside code that cannot be had): called members only. */
package com.ibm.rcp.realtime.livenames;

import org.eclipse.swt.graphics.Image;

/** A person name shown with its online status. */
public interface LiveName {
	String getName();

	String getDisplayName();

	String getId();

	String getCommunityId();

	String getContactId();

	int getStatus();

	Image getStatusImage();

	String getStatusText();

	String getStatusMessage();
}
