/* Stand-in for the client platform's live-name UI (outside code that cannot be had): a business card showing a live name. */
package com.ibm.rcp.realtime.livenames.ui;

import com.ibm.rcp.realtime.livenames.LiveName;

public interface BusinessCard {

	/** the part id its live-name context menu is contributed for */
	void setLiveNameMenuPartContext(String partId);

	void setLiveName(LiveName liveName);
}
