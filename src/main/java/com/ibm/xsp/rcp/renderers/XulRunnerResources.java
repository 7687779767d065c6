/*
 * Keeps one static, shared list of chrome resources for the embedded browser, each a chrome base
 * URL plus a file name and a flag for whether a link to it is rendered. The chrome URLs are built
 * from the constants at class load, and the static block seeds the list with script, stylesheet
 * and binding files. Callers read, replace, add to or remove from the list through synchronized
 * static methods.
 */
package com.ibm.xsp.rcp.renderers;

import java.util.ArrayList;

public class XulRunnerResources 
{
    //*******************DEFAULT XULRUNNER CHROME SETTINGS******************//
    protected static final String FS = "/";
    protected static final String CHROME = "chrome://";
    protected static final String PROJECT = "lcd";
    
    protected static final String CONTENT = "content";
    protected static final String LOCALE = "locale";
    protected static final String SKIN = "skin";
    
    protected static final String BINDINGS = "bindings";

    protected static final String JS = "js";
    protected static final String DTD = "dtd";
    protected static final String PROPS = "props";
    
    protected static final String CSS = "css";
    protected static final String IMG = "img";    
    
    //*******************XULRUNNER CHROME URLs******************//
	
    protected static final String CHROME_CONTENT_URL = 
	    CHROME + PROJECT + FS + CONTENT;
    
    protected static final String CHROME_LOCALE_URL = 
	    CHROME + PROJECT + FS + LOCALE;

    protected static final String CHROME_SKIN_URL = 
	    CHROME + PROJECT + FS + SKIN;
    
    public static final String CHROME_XBL_CSS_URL = 
	    CHROME + PROJECT + FS + CONTENT + FS;
    
    public static final String CHROME_BINDINGS_URL = 
    	CHROME + PROJECT + FS + CONTENT + FS + BINDINGS + FS;
    
    
    public static final String CHROME_JS_URL = 
	    CHROME_CONTENT_URL + FS + JS + FS;

    public static final String CHROME_DTD_URL = 
	    CHROME_LOCALE_URL + FS + DTD + FS;
    
    public static final String CHROME_PROPS_URL = 
	    CHROME_LOCALE_URL + FS + PROPS + FS;
    
    public static final String CHROME_CSS_URL = 
	    CHROME_SKIN_URL + FS + CSS + FS;

    public static final String CHROME_IMG_URL = 
	    CHROME_SKIN_URL + FS + IMG + FS;
    
	
	/**
	 * Passed as renderLink for the two scripts and the stylesheet; the eleven binding files use
	 * the two-argument constructor and keep renderLink false.
	 */
	public final static boolean RENDER_URL = true;
	
	//List of resources that are used by XULRunner that can be added to.
	//By default, the resource list includes all required XBL files along with related resources
	private static ArrayList XULRUNNER_RESOURCES = new ArrayList();
	
	/**
	 * Each call passes a new instance, so the duplicate check never matches here and all fourteen
	 * resources are added in this order.
	 */
	static
	{
		addResource(new XULRunnerResource(
				XulRunnerResources.CHROME_JS_URL, "xsp-overrides.js", RENDER_URL));
		addResource(new XULRunnerResource(
				XulRunnerResources.CHROME_JS_URL, "xsp-security-prefs.js", RENDER_URL));
		
		addResource(new XULRunnerResource(
				XulRunnerResources.CHROME_XBL_CSS_URL, "xsp-xbl-bindings.css", RENDER_URL));
		
		addResource(new XULRunnerResource(
				XulRunnerResources.CHROME_BINDINGS_URL, "xsp-id-property-base.xml"));
		addResource(new XULRunnerResource(
				XulRunnerResources.CHROME_BINDINGS_URL, "xsp-object-base.xml"));
		addResource(new XULRunnerResource(
				XulRunnerResources.CHROME_BINDINGS_URL, "xsp-param.xml"));
		addResource(new XULRunnerResource(
				XulRunnerResources.CHROME_BINDINGS_URL, "xsp-params.xml"));
		addResource(new XULRunnerResource(
				XulRunnerResources.CHROME_BINDINGS_URL, "xsp-richtexteditor.xml"));
		addResource(new XULRunnerResource(
				XulRunnerResources.CHROME_BINDINGS_URL, "xsp-style-class-property-base.xml"));
		addResource(new XULRunnerResource(
				XulRunnerResources.CHROME_BINDINGS_URL, "xsp-viewcolumn.xml"));
		addResource(new XULRunnerResource(
				XulRunnerResources.CHROME_BINDINGS_URL, "xsp-viewpanel.xml"));
		addResource(new XULRunnerResource(
				XulRunnerResources.CHROME_BINDINGS_URL, "xsp-widget-base.xml"));
		addResource(new XULRunnerResource(
				XulRunnerResources.CHROME_BINDINGS_URL, "xsp-xbl-bindings.xml"));
		addResource(new XULRunnerResource(
				XulRunnerResources.CHROME_BINDINGS_URL, "xsp-xmlns-base.xml"));

	}
	
	/**
	 * Returns the live list, not a copy, so changes made through it bypass the synchronized
	 * methods.
	 */
	public static synchronized ArrayList getXULRunnerResources()
	{
		return XULRUNNER_RESOURCES;
	}
	
	/**
	 * Replaces the whole list; later add and remove calls act on the new one.
	 */
	public static synchronized void setXULRunnerResources(ArrayList resourceList)
	{
		XULRUNNER_RESOURCES = resourceList;
	}
	
	public static synchronized void addResource(XULRunnerResource resource)
	{
		// contains uses equals, which XULRunnerResource does not override, so only the same
		// instance counts as a duplicate; two resources with equal chrome and name are both kept.
		if (!XULRUNNER_RESOURCES.contains(resource))
		{
			XULRUNNER_RESOURCES.add(resource);
		}
	}

	public static synchronized void addResource(XULRunnerResource resource, boolean overwrite)
	{
		// Acts only on a resource already in the list; an absent one is not added whatever
		// overwrite says, and with identity equality the found entry is the same object, so set
		// puts it back at its own index.
		if (XULRUNNER_RESOURCES.contains(resource))
		{
			if (overwrite)
			{
				int index =  XULRUNNER_RESOURCES.indexOf(resource);
					
				XULRUNNER_RESOURCES.set(index, resource);
			}
		}
	}
	
	public static synchronized void removeResource(XULRunnerResource resource)
	{
		// Removes the first entry that is the same instance as the argument; a resource not in the
		// list is ignored.
		XULRUNNER_RESOURCES.remove(resource);
	}
	
	/**
	 * One resource: a chrome base URL, a file name, a render-link flag and a MIME type that
	 * neither constructor sets, so it stays null until setMimeType is called.
	 */
	public static class XULRunnerResource
	{
		protected String _chrome = null;
		protected String _resourceName = null;
		protected String _mimeType = null;
		protected boolean _renderLink = false;
		
		/**
		 * The constructors are package-private, so resources can only be created within this
		 * package.
		 */
		XULRunnerResource(String chrome, String resourceName)
		{
			setChrome(chrome);
			setResourceName(resourceName);
		}
		
		XULRunnerResource(String chrome, String resourceName, boolean renderLink)
		{
			this(chrome, resourceName);
			
			setRenderLink(renderLink);
		}

		public String toString() 
		{
			// Concatenates with no separator, relying on the trailing slash of the chrome URLs.
			return getChrome() + getResourceName();
		}
		public String getChrome() {
			return _chrome;
		}
		public void setChrome(String chrome) {
			this._chrome = chrome;
		}
		public boolean isRenderLink() {
			return _renderLink;
		}
		public void setRenderLink(boolean renderLink) {
			this._renderLink = renderLink;
		}
		public String getResourceName() {
			return _resourceName;
		}
		public void setResourceName(String resourceName) {
			this._resourceName = resourceName;
		}
		public String getMimeType() {
			return _mimeType;
		}
		public void setMimeType(String type) {
			this._mimeType = type;
		}
	}

}
