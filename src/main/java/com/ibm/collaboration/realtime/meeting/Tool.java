package com.ibm.collaboration.realtime.meeting;

/**
 * A tool of a meeting (chat, file transfer ...).
 */
public interface Tool {

	/**
	 * Implemented through CollaborationTool by the tools ToolFactory makes.
	 */
	MediaInfo getMediaInfo();

	Meeting getMeeting();
}
