package com.ibm.rcp.ca.utils.internal.caapi.util;

/**
 * Constant declarations for the use within CAAPI
 *
 */
public interface Constants {

	/**
	 * The constant that represents the empty string
	 */
	public static final String EMPTY_STR = "";
	
	/**
	 * Boolean TRUE
	 */
	public static final String TRUE = Boolean.toString(true);
	
	/**
	 * Boolean FALSE
	 */
	public static final String FALSE = Boolean.toString(false);
	
	/**
	 * Preference separator
	 */
	public static final String PREF_SEPARATOR = ";";
	
	/**
	 * Preference separator for the topology profile
	 */
	public static final String PREF_TOPOLOGY_SEPARATOR = "::";
	
	/**
	 * The preference used to associate an application name alias
	 */
	public static final String PREF_ALIAS = "com.ibm.rcp.alias";	
	
	/**
	 * The base object element label for application metadata
	 */
	public static final String TAG_APP_INFO ="application-info";
	
	/**
	 * The base object element label for title
	 */
	public static final String TAG_BASE_TITLE = "base:title";
	
	
	/**
	 * The base object element label for description
	 */
	public static final String TAG_BASE_DESCRIPTION ="base:description";
	
	
	/**
	 * The base object element label for Topology MetaData
	 */
	public static final String TAG_IBM_TOPOLOGY = "ibm-portal-topology";
	
	
	/**
	 * The base object element label for Preference objects
	 */
	public static final String TAG_PREFERENCE ="preference";
	
	
	/**
	 * The base object element label for NLS Strings
	 */
	public static final String TAG_BASE_NLS = "base:nls-string";
	
	
	/**
	 * The base object element label for value
	 */
	public static final String TAG_BASE_VALUE = "base:value";
	
	
	/**
	 * The base object element label for component
	 */
	public static final String TAG_COMPONENT_TREE = "component-tree";
	
	
	/**
	 * The base object element label for portlet-definition
	 */
	public static final String TAG_PORTLET_DEF = "portlet-definition";
	
	
	/**
	 * The base object element label for portlet-entity
	 */
	public static final String TAG_PORTLET_ENT = "portlet-entity";
	
	
	/**
	 * The base object element attribute label for portlet ref
	 */
	public static final String ATT_PORTLET_DEFREF = "portletDefinitionRef";
	
	
	/**
	 * The base object element label for layout tree
	 */
	public static final String TAG_LAYOUT_TREE = "layout-tree";
	
	
	/**
	 * The base object element label for layout element
	 */
	public static final String TAG_LAYOUT_ELE = "layout-element";
	
	
	/**
	 * The base object element label for container
	 */
	public static final String TAG_CONTAINER = "container";
	
	
	/**
	 * The base object element label for Window
	 */
	public static final String TAG_WINDOW = "window";
	
	
	/**
	 * The base object element label for Description
	 */
	public static final String TAG_DESCRIPTION = "description";
	
	
	/**
	 * The base object element label for Title
	 */
	public static final String TAG_TITLE = "title";
	
	
	/**
	 * The base object element label for resource-link
	 */
	public static final String TAG_RES_LINK = "resource-link";
	
	
	/**
	 * The base object element label for object-id
	 */
	public static final String TAG_OBJECT_ID = "object-id";
	
	
	/**
	 * The base object element label for navigation-element
	 */
	public static final String TAG_NAV_ELE = "navigation-element";
	
	
	/**
	 * The base object element label for navigation-content
	 */
	public static final String TAG_NAV_CON = "navigation-content";
	
	
	/**
	 * The base object element label for name
	 */
	public static final String TAG_NAME = "name";
	
	
	/**
	 * The base object element label for portlet id
	 */
	public static final String TAG_PORTLET_ID = "portletId";
	
	
	/**
	 * The base object element label for wires
	 */
	public static final String TAG_WIRE = "wire";
	
	
	/**
	 * The base object element label for source-info
	 */
	public static final String TAG_SOURCE_INFO = "source-info";
	
	
	/**
	 * The base object element label for target-info
	 */
	public static final String TAG_TARGET_INFO = "target-info";
	
	
	/**
	 * The base object element label for parent tree, can only have one link back to the layout-tree
	 */
	public static final String TAG_PARENT_TREE = "parent-tree";
	
	
	/**
	 * The base object element label for parent tree ref, can have many of these.  This represents the 'link' back to a parent layout-tree.
	 */
	public static final String TAG_PARENT_TREE_REF = "parent-tree-ref";
	
	
	/**
	 * The base object element label for ibm-portal-composite
	 */
	public static final String TAG_CA = "ibm-portal-composite";
	
	
	/**
	 * The base object element label for business-component
	 */
	public static final String TAG_BUSS_COMP = "business-component";
	
	
	/**
	 * The base object element label for object-data
	 */
	public static final String TAG_OBJECT_DATA = "object-data";
	
	
	/**
	 * The base object element attribute label for object-data guid
	 */
	public static final String ATT_GUID = "guid";
	
	
	/**
	 * The base object element attribute label for handlerRef
	 */
	public static final String ATT_HANDLER_REF = "handlerRef";
	
	
	/**
	 * The base object element attribute label for xmllang
	 */
	public static final String ATT_XML_LANG = "xml:lang";
	
	
	/**
	 * The base object element label for id
	 */
	public static final String ATT_ID = "id";
	
	
	/**
	 * The base object element attribute label for name
	 */
	public static final String ATT_NAME = "name";
	
	
	/**
	 * The base object element attribute label for value
	 */
	public static final String ATT_VALUE = "value";
	
	
	/**
	 * The base object element attribute label for xsitype
	 */
	public static final String ATT_XSI_TYPE = "xsi:type";
	
	
	/**
	 * The base object element attribute label for orientation
	 */
	public static final String ATT_ORIENTATION = "orientation";
	
	
	/**
	 * The base object element attribute label for ordinal
	 */
	public static final String ATT_ORDINAL = "ordinal";
	
	
	/**
	 * The base object element attribute label for portlent ref
	 */
	public static final String ATT_PORTLET_ENTREF = "portletEntityRef";
	
	
	/**
	 * The base object element attribute label for property
	 */
	public static final String ATT_PROPERTY = "property";
	
	
	/**
	 * The base object element attribute label for action
	 */
	public static final String ATT_ACTION = "action";
	
	
	/**
	 * The base object element attribute label for param
	 */
	public static final String ATT_PARAM = "param";

	
	/**
	 * The base object element attribute label for layout element ref
	 */
	public static final String ATT_LAY_ELE_REF = "layoutElementRef";
	
	
	/**
	 * The base object element attribute label for componentDefinitionRef
	 */
	public static final String ATT_COMP_DEFREF = "componentDefinitionRef";
	
	
	/**
	 * The base object element attribute label for windowref
	 */
	public static final String ATT_WINDOW_REF = "windowRef";
	
	
	/**
	 * The base object element attribute label for parameterId
	 */
	public static final String ATT_PARAM_ID = "parameterId";
}
