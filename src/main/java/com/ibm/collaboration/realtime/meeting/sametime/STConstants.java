package com.ibm.collaboration.realtime.meeting.sametime;

import com.ibm.collaboration.realtime.meeting.Tool;

import java.util.List;

/**
 * Names of the tools of the meeting room client (meeting server tools, "Sametime MRC ... Tool").
 */
public class STConstants {

	private static final String MRC_TOOL_PREFIX = "Sametime MRC "; //$NON-NLS-1$

	private STConstants() {
	}

	/**
	 * True only for names that begin with "Sametime MRC ", trailing space included; null gives
	 * false.
	 */
	public static boolean isMRCTool(String mediaName) {
		return mediaName != null && mediaName.startsWith(MRC_TOOL_PREFIX);
	}

	/**
	 * @return true when one of the tools is a meeting room client tool
	 */
	public static boolean containsMRCTool(List<?> tools) {
		// Elements that are not a Tool are skipped; an empty list gives false.
		for (Object tool : tools) {
			if (tool instanceof Tool && isMRCTool(((Tool) tool).getMediaInfo().getMediaName())) {
				return true;
			}
		}
		return false;
	}
}
