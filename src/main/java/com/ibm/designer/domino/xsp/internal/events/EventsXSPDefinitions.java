/*
 * String constants naming the XML tags, attributes and attribute values used for event handlers:
 * the handler tags, submit and refresh options, execution modes, render-kit identifiers and the
 * JavaScript script type.
 */
package com.ibm.designer.domino.xsp.internal.events;

public class EventsXSPDefinitions {
	
	/**
	 * Prefix for the property tags below; for example, ACTION_TAG is "this.action" and
	 * HANDLERS_TAG is "this.handlers".
	 */
	public static final String THIS_TAG = "this.";
	public static final String ACTION_TAG = THIS_TAG + "action";
	public static final String VALUE_TAG = THIS_TAG + "value";
	public static final String EVENT_ATTR = "event";
	public static final String EVENT_HANDLER_TAG = "eventHandler";
	public static final String HANDLER_TAG = "handler";
	public static final String HANDLERS_TAG = THIS_TAG + "handlers";
	public static final String RENDER_KIT_ATTR = "renderkit";
	public static final String SCRIPT_TAG = THIS_TAG + "script";
	public static final String SCRIPT_TYPE_ATTR = "type";

	
	public static final String ONCLICK_EVENT = "onclick";
	public static final String SUBMIT_ATTR = "submit";
	public static final String IMMEDIATE_ATTR = "immediate";
	public static final String SAVE_ATTR = "save";
	
	public static final String ACTION_ATTR = "action";
	public static final String REFRESH_IDS_ATTR = "refreshId";
	/**
	 * Separates the ids in a single refreshId value listing several partial-refresh targets.
	 */
	public static final String PARTIAL_ID_SEPARATOR = ",";
	
	public static final String EXEC_MODE_ATTR = "execMode";
	public static final String EXEC_ID_ATTR = "execId";
	/**
	 * The attribute is named "refreshMode"; the three constants below are its allowed values.
	 */
	public static final String SUBMIT_MODE_ATTR = "refreshMode";
	public static final String SUBMIT_MODE_COMPLETE = "complete";
	public static final String SUBMIT_MODE_PARTIAL = "partial";
	public static final String SUBMIT_MODE_NO_REFRESH = "norefresh";
	
	public static final String HTML_RENDER_ID = "HTML_BASIC";
	public static final String NOTES_CLIENT_RENDER_ID = "XUL_NOTES";
	public static final String XPD_CLIENT_RENDER_ID = "XUL_EXPEDITOR";
	public static final String DEFAULT_RENDER_ID = "DEFAULT_ALL_CLIENTS";

	public static final String JAVASCRIPT_TEXT = "text/javascript";
}
