/*
 * Shared keys for marker attributes, marker categories and designer contexts, plus byte tags for
 * attribute value types and a format version number.
 */
package com.ibm.commons.script.editor;

public interface IDesignMarkerConstants {
	/**
	 * Interface fields are implicitly public static final, so those declared without static are
	 * constants too.
	 */
	public final int MARKER_FORMAT_VERSION_1 = 1;
	
	public final String MARKER_FILE_NAME = ".marker";
	
	public final String DESIGN_ELEMENT_MARKER_SET_KEY =  "design.element.marker.set"; 
	
	/**
	 * The three type tags are the distinct bytes 1, 2 and 3, for integer, boolean and string
	 * values.
	 */
	public static final byte ATTR_TYPE_INTEGER	= 1;

	public static final byte ATTR_TYPE_BOOLEAN	= 2;
	
	public static final byte ATTR_TYPE_STRING	= 3;
	
	/**
	 * Attribute keys share the marker.attr prefix; MARKER_CATEGORY below is the key
	 * DesignElementMarkerSet indexes by.
	 */
	public final String FORM_CONTROL_NAME = "marker.attr.form.control.name";
	public final String FORM_EVENT_ID = "marker.attr.form.event.id";
	
	public final String CONTROL_COMPUTED_PROP_KEY = "marker.attr.control.compute.prop.key";
		
	public final String XSP_DOCUMENT_ISSUE = "marker.attr.data.issue"; 
	
	public final String FORM_MODEL_MARKER = "marker.attr.form.marker";
	
	public final String PART_TYPE = "marker.attr.part.type"; 
	
	//Marker catagory attribute
	public static final String MARKER_CATEGORY = "marker.category";
	
	//Marker catagory: SCRIPT_SYNTAX_CHECK
	public static final String CAT_SCRIPT_SYNTAX_CHECK = "marker.category.script.syntax.check";
	
	//Marker category used by XSPGen
	public static final String XSPGEN_MARKER_CATEGORY = "marker.category.xspgen";

	public static final String MARKER_DESIGNER_CONTEXT = "marker.designer.context";
	
	public static final String MARKER_CONTEXT_FORM_EVENT =  "marker.design.context.form.event";
	
	public static final String MARKER_CONTEXT_COMPONENTSCRIPT_EVENT = "marker.design.context.component.script.event";
	
	public static final String MARKER_CONTEXT_SCRIPTLIB_EVENT = "marker.design.context.scriptlib.event";

	
}
