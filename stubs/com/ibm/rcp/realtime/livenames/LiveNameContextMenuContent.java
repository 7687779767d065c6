/* Stand-in for the client platform's live-name (person awareness) API (outside code that cannot be had): called members only. */
package com.ibm.rcp.realtime.livenames;

import java.util.ArrayList;
import java.util.List;

/** The menu groups that person actions are contributed to in a live name's context menu. */
public class LiveNameContextMenuContent {
	private static final LiveNameContextMenuContent INSTANCE = new LiveNameContextMenuContent();
	private final List context = new ArrayList();

	public static LiveNameContextMenuContent getLiveNameContextMenuContent() {
		return INSTANCE;
	}

	/** The contribution items (groups) to add before the actions. */
	public List getContext() {
		return context;
	}
}
