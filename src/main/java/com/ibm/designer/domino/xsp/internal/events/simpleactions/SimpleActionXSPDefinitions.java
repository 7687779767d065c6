/*
 * String constants for the attribute names, tag names and group names used by the simple action
 * code. A constant's name does not always mirror its value.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions;

/**
 * Definitions used across simple actions library
 *
 */
public class SimpleActionXSPDefinitions {
	
	public static final String MODE_ATTR="mode";
	public static final String NAME_ATTR="name";
	public static final String VALUE_ATTR="value";
	public static final String TARGET_ATTR="target";
	public static final String VIEW_ATTR="view";
	/**
	 * Several constants are named differently from their values: CONFIRMATION_ATTR is "message",
	 * DOC_ID is "documentId" and FROM_ATTR is "returnAddress".
	 */
	public static final String CONFIRMATION_ATTR="message";
	public static final String DATABASE_ATTR="database";
	public static final String DOC_ID="documentId";
	public static final String PARENT_ATTR="parentId";
	public static final String CONDITION_ATTR="condition";
	public static final String SCRIPT_ATTR="script";
	public static final String BODY_ATTR="body";
	public static final String TO_ATTR="to";
	public static final String CC_ATTR="cc";
	public static final String BCC_ATTR="bcc";
	public static final String SUBJECT_ATTR="subject";
	public static final String FROM_ATTR="returnAddress";
	public static final String ATTACH_ATTR="attachments";
	public static final String NAMES_ATTR="names";
	public static final String DELETE_ALL_ATTR="deleteAll";
	/**
	 * SimpleActionDialogBuilder looks up both group names in the core namespace of the faces
	 * registry, and actionGroup is also the tag it removes from its All category.
	 */
	public static final String ACTION_GROUP_NAME="actionGroup";
	public static final String SCRIPT_GROUP_NAME="scriptGroup";
	public static final String EXECUTE_SCRIPT_TAG="executeScript";
	public static final String ROW_INDEX_ATTR="rowIndex";
	public static final String ROW_DATA_ATTR="rowData";
	public static final String BINDING_ATTR="binding";
	public static final String INSERT_INDEX_ATTR="insertIndex";
	public static final String COLUMN_NAME_ATTR="columnName";
	public static final String TYPE = "type";
	public static final String SCRIPT_CLIENT_ATTR = "executeClientScript";
	public static final String CONDITION_SCRIPT_ATTR = "conditionScript";
	public static final String COMPONENT_MODE_CANCEL_ATTR = "cancel";
	
}
