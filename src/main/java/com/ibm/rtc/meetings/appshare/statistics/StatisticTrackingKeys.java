/*
 * Holds string constants in pairs. Each identifier key has a matching _DESCRIPTION display label,
 * and the pairs cover grabber capture, mouse, keyframe, peer connection, update queue and HTTP
 * post figures. All sixteen keys have a description, so the two fit the key and name arguments of
 * StatisticTracker.registerStatistic.
 */
package com.ibm.rtc.meetings.appshare.statistics;

/**
 * A plain constant holder with no state or behaviour; only the string values matter.
 */
public class StatisticTrackingKeys {
	public static final String GRABBER_EMPTY_CHANGE_GRAB_TIME = "grabberEmptyChangeGrabTime";
	public static final String GRABBER_CHANGE_GRAB_TIME = "grabberChangeGrabTime";
	public static final String GRABBER_FULL_GRAB_TIME = "grabberFullGrabTime";
	public static final String GRABBER_CHANGE_SIZE = "grabberChangeSize";
	public static final String GRABBER_FULL_SIZE = "grabberFullSize";
	public static final String GRABBER_EVALUATION_TIME = "grabberEvaluationTime";
	public static final String GRABBER_MOUSE_GRAB_TIME = "grabberMouseGrabTime";
	public static final String GRABBER_MOUSE_GRAB_SIZE = "grabberMouseGrabSize";
	/**
	 * The stored string differs from the constant's name here, as it also does for
	 * GRABBER_KEYFRAME_UPDATE_TIME and P2P_CONN_WAIT_UPDATE_COUNT. Always refer to the constant
	 * rather than rebuilding the string from its name.
	 */
	public static final String GRABBER_REGION_CHECK_COUNT = "grabberRegionCheck";
	public static final String GRABBER_KEYFRAME_UPDATE_TIME = "grabberUpdateTime";
	public static final String GRABBER_KEYFRAME_NO_CHANGE = "grabberKeyframeNoChange";
	public static final String P2P_CONN_KEYFRAME_USED = "p2pConnKeyframeUsed";
	public static final String P2P_CONN_WAIT_UPDATE_COUNT = "p2pConnWaitForUpdateCount";
	public static final String P2P_CONN_KEYFRAME_USED_DESCRIPTION = "P2P Conn Keyframe Used Count";
	public static final String P2P_CONN_WAIT_UPDATE_COUNT_DESCRIPTION = "P2P Conn Wait Count";
	public static final String GRABBER_KEYFRAME_NO_CHANGE_DESCRIPTION = "Grabber Keyframe No Changes Count";
	/**
	 * Descriptions state the unit of the values posted under their key: ns for timings, bytes for
	 * sizes. Count labels carry no unit.
	 */
	public static final String GRABBER_KEYFRAME_UPDATE_TIME_DESCRIPTION = "Grabber Keyframe Update Time (ns)";
	public static final String GRABBER_REGION_CHECK_COUNT_DESCRIPTION = "Grabber Region Check ";
	public static final String GRABBER_EMPTY_CHANGE_GRAB_TIME_DESCRIPTION = "Grabber Empty Change Frame Capture Time (ns)";
	public static final String GRABBER_CHANGE_GRAB_TIME_DESCRIPTION = "Grabber Change Frame Capture Time (ns)";
	public static final String GRABBER_FULL_GRAB_TIME_DESCRIPTION = "Grabber Full Frame Capture Time (ns)";
	public static final String GRABBER_CHANGE_SIZE_DESCRIPTION = "Grabber Change Frame Size (bytes)";
	public static final String GRABBER_FULL_SIZE_DESCRIPTION = "Grabber Full Frame Size (bytes)";
	public static final String GRABBER_EVALUATION_TIME_DESCRIPTION = "Grabber Change Check Time (ns)";
	public static final String GRABBER_MOUSE_GRAB_TIME_DESCRIPTION = "Grabber Mouse Grab Time (ns)";
	public static final String GRABBER_MOUSE_GRAB_SIZE_DESCRIPTION = "Grabber Mouse Grab Size (bytes)";
	/**
	 * The update-queue keys follow the same key-and-description pattern.
	 */
	public static final String UPDATEQUEUE_REPLACE_COUNT = "updateQueueReplaceCount";
	public static final String UPDATEQUEUE_IMAGE_COUNT = "updateQueueImageCount";
	public static final String UPDATEQUEUE_REPLACE_COUNT_DESCRIPTION = "Update Queue Entry Replacement Count";
	public static final String UPDATEQUEUE_IMAGE_COUNT_DESCRIPTION = "Update Queue Image Per Update Count";
	/**
	 * HTTP post timing is measured in nanoseconds, as its description states.
	 */
	public static final String HTTP_CONNECTION_POST_TIME = "httpConnectionPostTime";
	public static final String HTTP_CONNECTION_POST_TIME_DESCRIPTION = "HTTP Connect Post Time (ns)";
}
