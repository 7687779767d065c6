/*
 * Shared keys and codes for design markers: attribute names, the category attribute and its
 * values, context keys, type tags for attribute values, and a format version.
 * DesignElementMarkerSet implements this interface to read MARKER_CATEGORY directly.
 */
package com.ibm.designer.domino.scripting.model.annotation;

public interface IDesignMarkerConstants {

	/**
	 * Version number of the marker format.
	 */
	public static final int  MARKER_FORMAT_VERSION_1 = 1;
	
	/**
	 * Keys and the file name used to store or look up marker data.
	 */
	public static final String MARKER_MANAGER_KEY = "transient.marker.manager"; //$NON-NLS-1$
    public static final String MARKER_FILE_NAME = ".marker"; //$NON-NLS-1$
	public static final String DESIGN_ELEMENT_MARKER_SET_KEY = "design.element.marker.set"; //$NON-NLS-1$
    
    /**
     * Byte tags that tell integer, boolean and string attribute values apart; each of the three
     * values is distinct.
     */
    public static final byte ATTR_TYPE_INTEGER		= 1;
    public static final byte ATTR_TYPE_BOOLEAN		= 2;
    public static final byte ATTR_TYPE_STRING		= 3;
    
    /**
     * Attribute names for the form control, the event and the computed property that a marker
     * refers to.
     */
    public static final String FORM_CONTROL_NAME			= "marker.attr.form.control.name"; //$NON-NLS-1$
    public static final String FORM_EVENT_ID				= "marker.attr.form.event.id"; //$NON-NLS-1$
    public static final String CONTROL_COMPUTED_PROP_KEY	= "marker.attr.control.compute.prop.key"; //$NON-NLS-1$
	
    public static final String XSP_DOCUMENT_ISSUE			= "marker.attr.data.issue"; //$NON-NLS-1$
    public static final String FORM_MODEL_MARKER			= "marker.attr.form.marker"; //$NON-NLS-1$
    public static final String PART_TYPE					= "marker.attr.part.type"; //$NON-NLS-1$
    
    /**
     * DesignElementMarkerSet groups markers by this attribute's value and compares the same
     * literal in deleteMarkersOfType, so a change here must be matched there.
     */
    public static final String MARKER_CATEGORY = "marker.category"; //$NON-NLS-1$
    public static final String CAT_SCRIPT_SYNTAX_CHECK = "marker.category.script.syntax.check"; //$NON-NLS-1$
    
	// No spaces allowed. Should follow marker category naming
    public static final String XSPGEN_MARKER_CATEGORY		= "marker.category.xspgen"; //$NON-NLS-1$

    /**
     * Key of the context attribute; the three values below name form event, component script and
     * script library contexts.
     */
    public static final String MARKER_DESIGNER_CONTEXT 					= "marker.designer.context"; //$NON-NLS-1$
    public static final String MARKER_CONTEXT_FORM_EVENT				= "marker.design.context.form.event"; //$NON-NLS-1$
    public static final String MARKER_CONTEXT_COMPONENTSCRIPT_EVENT 	= "marker.design.context.component.script.event"; //$NON-NLS-1$
    public static final String MARKER_CONTEXT_SCRIPTLIB_EVENT 	= "marker.design.context.scriptlib.event"; //$NON-NLS-1$
    
}
