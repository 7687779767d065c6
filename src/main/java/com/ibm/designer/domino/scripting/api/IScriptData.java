package com.ibm.designer.domino.scripting.api;

import com.ibm.xsp.javascript.XSPFunctions;

import java.util.Map;

/**
 * Editor-facing source of scripting data: published objects keyed by name, function prototypes and
 * library validity. Callers look entries up by the name keys declared here.
 */
public interface IScriptData {
	/**
	 * Name of data attribute - This presents the JavaScriptFBS for the Context, 
	 * which is of type com.ibm.jscript.types.FBSType
	 */
	public static final String JAVASCRIPT_TYPE = "jstype"; //$NON-NLS-1$
	/**
	 * Name of data attribute - This presents the javaclass for
	 * an object.
	 */
	public static final String JAVA_CLASS = "javaclass"; //$NON-NLS-1$
	/**
	 * Name of data attribute - This presents the xml schema
	 * of a particular object, such as the dataCollection, 
	 * and is of type com.ibm.commons.xsdutil.xsd.schema.XSDSchemaSet
	 */
	public static final String XML_DOCUMENT = "xmldocument"; //$NON-NLS-1$
	
	/**
	 * Name of data attribute - Indicates if an object has 
	 * xml data to work with.  Returns Boolean.TRUE or Boolean.FALSE
	 */
	public static final String HAS_XML_DOCUMENT = "hasxmldocument"; //$NON-NLS-1$
	
	/**
	 * This method needs to return a Map of key-value pairs of published data
	 * filled with the data (e.g. data collection, variables, etc.) 
	 * needed for the UIExpressionEditor.
	 * 
	 * @return the published objects keyed by name
	 */
	public Map<String,PublishedObject> getPublishedObjects();
	
	/**
	 * Reports whether the named script library may be offered in this context.
	 */
	public boolean isLibraryValid(String name);
	
	/**
	 * Prototypes keyed by name. Implementations may return an empty map when none apply.
	 */
	public Map<String,XSPFunctions> getPrototypes();
	
	/**
	 * Distinguishes page-level data from other scripting contexts. The shown base class answers
	 * false.
	 */
	public boolean isPageData();
	
	/**
	 * This is the object stored as an part of the published data set.
	 * 
	 */
	public interface PublishedObject {
		/**
		 * This name is the key under which the object is stored in the published map, so two
		 * objects with the same name overwrite each other.
		 */
		public String getName();
		/**
		 * IF a key is passed in that is not known, then assume it is for
		 * some vendor specific setting and ignore it.
		 * 
		 * @param key
		 * @return property object or null.
		 */
		public Object getProperty(String key);
		
		/**
		 * If true, this object is intended for
		 * advanced scripting usages and generally not presented to
		 * the author
		 */
		public boolean isAdvanced();
	}
}
