/*
 * Builds and parses portlet URIs shaped like
 * /contextRoot/segment/windowId/ver=1.0/mode=.../state=..., and reads portlet and branding
 * settings from the Eclipse extension registry. Every URI helper splits request.getRequestURI() on
 * "/" and reads segments by position, so the context root is always first and the window id third.
 * analyzePortletURI clears the shared static portletConfig, fills in its context root and name,
 * then calls analyzePortletApplication and analyzePortlet, which find the matching portlet and
 * write its modes and preferences into that same field. Those two private helpers depend on that
 * call order, and the method is synchronized because they all share the field. getPortletBranding
 * is separate: it reads one theme contribution and keeps only resource paths that exist in the
 * branding bundle.
 */
package com.ibm.rcp.portletcontainer.filter;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class PortletFilterHelper
{
    /**
     * Shared result of the most recent analyzePortletURI call. It is reset to null on every call,
     * and the private analyze helpers read and write it instead of taking it as a parameter, so
     * only the synchronized entry point should drive them.
     */
    private static PortletConfiguration portletConfig;

    /**
     * Assembles the portlet URI based on the provided portlet mode.
     * @param request The current HTTP request.
     * @param windowId The window identifier.
     * @param portletMode The portlet mode to assemble the URI with.
     * @return The assembled URI.
     */
    public static String assemblePortletURI(HttpServletRequest request, String windowId,
        PortletMode portletMode)
    {
        // Rebuilds the URI from the first two request segments plus the given window id and mode.
        // The request's own third segment and beyond are dropped. Example: URI
        // "/app/portal/w9/ver=1.0/mode=view", windowId "w1", EDIT gives
        // "/app/portal/w1/ver=1.0/mode=edit". The request URI needs at least two segments, because
        // StringTokenizer.nextToken throws NoSuchElementException when tokens run out.
        String portletURI = "";

        StringTokenizer st = new StringTokenizer(request.getRequestURI(), "/");

        String contextRoot = st.nextToken(); //first element, which is most likely the context root of the portlet application

        if( contextRoot != null )
        {
            portletURI += "/" + contextRoot;
        }
        
        String servletMapping = st.nextToken(); //second element, which is most likely the servlet mapping 

        if( servletMapping != null )
        {
            portletURI += "/" + servletMapping;
        }        

        // A null or empty window id becomes the literal segment "default", so the window id always
        // stays in the third position that getWindowId reads.
        if( windowId != null && windowId.length() > 0 )
        {
            portletURI += "/" + windowId;
        }
        else
        {
            portletURI += "/default";
        }
        
        portletURI += "/ver=1.0";
        
        // Modes are compared case-insensitively through toString, and the three standard modes are
        // written in lower case. Any other mode is appended exactly as its toString gives it.
        // portletMode must not be null, since toString is called on it directly.
        if( PortletMode.VIEW.toString().equalsIgnoreCase(portletMode.toString())  )
        {
            portletURI += "/mode=view";
        }
        else if( PortletMode.EDIT.toString().equalsIgnoreCase(portletMode.toString())  )
        {
            portletURI += "/mode=edit";
        }
        else if( PortletMode.HELP.toString().equalsIgnoreCase(portletMode.toString())  )
        {
            portletURI += "/mode=help";
        }
        else
        {
            portletURI += "/mode=" + portletMode.toString();
        }

        return portletURI;
    }

    /**
     * Assembles the portlet URI based on the provided portlet mode and window state.
     * @param request The current HTTP request.
     * @param windowId The window identifier.
     * @param portletMode The portlet mode to assemble the URI with.
     * @param windowState The window state to assemble the URI with.
     * @return The assembled URI.
     */
    public static String assemblePortletURI(HttpServletRequest request, String windowId,
        String portletMode, WindowState windowState)
    {
        // Works like the PortletMode overload, except the mode is a plain string and the window
        // state is appended after it. Example: mode "VIEW", MAXIMIZED gives
        // "/ctx/map/w1/ver=1.0/mode=view/state=maximized". A null or empty mode leaves out the
        // mode segment entirely.
        String portletURI = "";

        StringTokenizer st = new StringTokenizer(request.getRequestURI(), "/");

        String contextRoot = st.nextToken(); //first element, which is most likely the context root of the portlet application

        if( contextRoot != null )
        {
            portletURI += "/" + contextRoot;
        }
        
        String servletMapping = st.nextToken(); //second element, which is most likely the servlet mapping 

        if( servletMapping != null )
        {
            portletURI += "/" + servletMapping;
        }        

        if( windowId != null && windowId.length() > 0 )
        {
            portletURI += "/" + windowId;
        }
        else
        {
            portletURI += "/default";
        }

        portletURI += "/ver=1.0";
        
        if( portletMode != null && portletMode.length() > 0 )
        {
            // Standard mode names are normalised to lower case whatever the caller's casing, so
            // "Edit" becomes "mode=edit". A custom mode string keeps its original casing.
            if( portletMode.equalsIgnoreCase(PortletMode.VIEW.toString())  )
            {
                portletURI += "/mode=view";
            }
            else if( portletMode.equalsIgnoreCase(PortletMode.EDIT.toString())  )
            {
                portletURI += "/mode=edit";
            }
            else if( portletMode.equalsIgnoreCase(PortletMode.HELP.toString())  )
            {
                portletURI += "/mode=help";
            }
            else
            {
                portletURI += "/mode=" + portletMode;
            }            
        }

        // Only MAXIMIZED, MINIMIZED and NORMAL produce a state segment, and at most one can match
        // because their names differ. Any other state, or null, adds nothing.
        if( windowState != null )
        {
            if( WindowState.MAXIMIZED.toString().equalsIgnoreCase(windowState.toString())  )
            {
                portletURI += "/state=maximized";
            }
            
            if( WindowState.MINIMIZED.toString().equalsIgnoreCase(windowState.toString())  )
            {
                portletURI += "/state=minimized";
            }
            
            if( WindowState.NORMAL.toString().equalsIgnoreCase(windowState.toString())  )
            {
                portletURI += "/state=normal";
            }

        }  

        return portletURI;
    }

    /**
     * Reads the branding theme contributed to the branding bundle's theme
     * extension point.
     * 
     * @return The branding configuration, or null if the branding bundle is
     *         missing or more than one theme extension is contributed.
     */
    public static PortletBrandingConfiguration getPortletBranding()
    {
    	// Without the branding bundle there is nothing to resolve resource paths against, so the
    	// method returns null instead of an empty configuration.
    	Bundle bundle = Platform.getBundle("com.ibm.rcp.portletcontainer.branding"); //$NON-NLS-1$
    	if( bundle == null )
    	{
    		return null;
    	}
    	
    	// The configuration is created before the extension lookup. If the theme extension point
    	// is not registered, the caller gets an empty configuration rather than null.
    	PortletBrandingConfiguration branding = new PortletBrandingConfiguration();
        IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.rcp.portletcontainer.branding.theme"); //$NON-NLS-1$
        
        if( extensionPoint != null )
        {
            IExtension[] extensions = extensionPoint.getExtensions();

            // More than one theme contribution is treated as ambiguous and returns null. Exactly
            // zero contributions falls through and returns the empty configuration.
            if( extensions != null && extensions.length > 1 )
            {
                return null;
            }
            
            for( int i=0; i<extensions.length; i++ )
            {	
                IConfigurationElement[] configElements = extensions[i].getConfigurationElements();
                
                for( int j=0; j<configElements.length; j++ )
                {
                    // Every "theme" element in the contribution is applied in turn. If there are
                    // several, a later element overwrites any attribute it also supplies with an
                    // existing path.
                    if( "theme".equals(configElements[j].getName()) ) //$NON-NLS-1$
                    {  
                    	String styleSheet = null, maximizeIcon = null, minimizeIcon = null, restoreIcon = null, editIcon = null, helpIcon = null, configIcon = null;
                    	String aboutIcon = null, previewIcon = null, printIcon = null, editDefaultsIcon = null;
                    	String titleBarColor = null, contentColor = null;
                    	// Any throwable while reading attributes ends processing of this theme
                    	// element. Setters already applied stay in place, and the loop moves on to
                    	// the next element.
                    	try
                    	{
                    		// Each path attribute follows the same steps: read it, prefix "/" so
                    		// it is relative to the bundle root, and keep it only if
                    		// Bundle.getEntry finds that resource. Example: "css/theme.css"
                    		// becomes "/css/theme.css" and is set only if that file is in the
                    		// bundle. A missing file leaves the setter uncalled.
                    		styleSheet = configElements[j].getAttribute("styleSheet"); //$NON-NLS-1$
                    		if( styleSheet != null )
                    		{
                    			if( !styleSheet.startsWith("/") ) //$NON-NLS-1$
                    			{
                    				styleSheet = "/" + styleSheet; //$NON-NLS-1$
                    			}
                    			if( bundle.getEntry(styleSheet) != null )
                    			{
                    				branding.setStyleSheet(styleSheet);
                    			}
                    		}
                    		
                    		// The same normalise-and-check pattern as the style sheet. The later
                    		// icon blocks repeat it with their own attribute and setter names.
                    		maximizeIcon = configElements[j].getAttribute("maximizeIcon"); //$NON-NLS-1$
                    		if( maximizeIcon != null )
                    		{
                    			if( !maximizeIcon.startsWith("/") ) //$NON-NLS-1$
                    			{
                    				maximizeIcon = "/" + maximizeIcon; //$NON-NLS-1$
                    			}
                    			if( bundle.getEntry(maximizeIcon) != null )
                    			{
                    				branding.setMaximizeIcon(maximizeIcon);
                    			}
                    		}                    		
                    		
                    		minimizeIcon = configElements[j].getAttribute("minimizeIcon"); //$NON-NLS-1$
                    		if( minimizeIcon != null )
                    		{
                    			if( !minimizeIcon.startsWith("/") ) //$NON-NLS-1$
                    			{
                    				minimizeIcon = "/" + minimizeIcon; //$NON-NLS-1$
                    			}
                    			if( bundle.getEntry(minimizeIcon) != null )
                    			{
                    				branding.setMinimizeIcon(minimizeIcon);
                    			}
                    		}
                    		
                    		restoreIcon = configElements[j].getAttribute("restoreIcon"); //$NON-NLS-1$
                    		if( restoreIcon != null )
                    		{
                    			if( !restoreIcon.startsWith("/") ) //$NON-NLS-1$
                    			{
                    				restoreIcon = "/" + restoreIcon; //$NON-NLS-1$
                    			}
                    			if( bundle.getEntry(restoreIcon) != null )
                    			{
                    				branding.setRestoreIcon(restoreIcon);
                    			}
                    		}
                    		
                    		editIcon = configElements[j].getAttribute("editIcon"); //$NON-NLS-1$
                    		if( editIcon != null )
                    		{
                    			if( !editIcon.startsWith("/") ) //$NON-NLS-1$
                    			{
                    				editIcon = "/" + editIcon; //$NON-NLS-1$
                    			}
                    			if( bundle.getEntry(editIcon) != null )
                    			{
                    				branding.setEditIcon(editIcon);
                    			}
                    		}
                    		
                    		helpIcon = configElements[j].getAttribute("helpIcon"); //$NON-NLS-1$
                    		if( helpIcon != null )
                    		{
                    			if( !helpIcon.startsWith("/") ) //$NON-NLS-1$
                    			{
                    				helpIcon = "/" + helpIcon; //$NON-NLS-1$
                    			}
                    			if( bundle.getEntry(helpIcon) != null )
                    			{
                    				branding.setHelpIcon(helpIcon);
                    			}
                    		}
                    		
                    		aboutIcon = configElements[j].getAttribute("aboutIcon"); //$NON-NLS-1$
                    		if( aboutIcon != null )
                    		{
                    			if( !aboutIcon.startsWith("/") ) //$NON-NLS-1$
                    			{
                    				aboutIcon = "/" + aboutIcon; //$NON-NLS-1$
                    			}
                    			if( bundle.getEntry(aboutIcon) != null )
                    			{
                    				branding.setAboutIcon(aboutIcon);
                    			}
                    		}
                    		
                    		configIcon = configElements[j].getAttribute("configIcon"); //$NON-NLS-1$
                    		if( configIcon != null )
                    		{
                    			if( !configIcon.startsWith("/") ) //$NON-NLS-1$
                    			{
                    				configIcon = "/" + configIcon; //$NON-NLS-1$
                    			}
                    			if( bundle.getEntry(configIcon) != null )
                    			{
                    				branding.setConfigIcon(configIcon);
                    			}
                    		}
                    		
                    		previewIcon = configElements[j].getAttribute("previewIcon"); //$NON-NLS-1$
                    		if( previewIcon != null )
                    		{
                    			if( !previewIcon.startsWith("/") ) //$NON-NLS-1$
                    			{
                    				previewIcon = "/" + previewIcon; //$NON-NLS-1$
                    			}
                    			if( bundle.getEntry(previewIcon) != null )
                    			{
                    				branding.setPreviewIcon(previewIcon);
                    			}
                    		}
                    		
                    		printIcon = configElements[j].getAttribute("printIcon"); //$NON-NLS-1$
                    		if( printIcon != null )
                    		{
                    			if( !printIcon.startsWith("/") ) //$NON-NLS-1$
                    			{
                    				printIcon = "/" + printIcon; //$NON-NLS-1$
                    			}
                    			if( bundle.getEntry(printIcon) != null )
                    			{
                    				branding.setPrintIcon(printIcon);
                    			}
                    		}
                    		
                    		editDefaultsIcon = configElements[j].getAttribute("editDefaultsIcon"); //$NON-NLS-1$
                    		if( editDefaultsIcon != null )
                    		{
                    			if( !editDefaultsIcon.startsWith("/") ) //$NON-NLS-1$
                    			{
                    				editDefaultsIcon = "/" + editDefaultsIcon; //$NON-NLS-1$
                    			}
                    			if( bundle.getEntry(editDefaultsIcon) != null )
                    			{
                    				branding.setEditDefaultsIcon(editDefaultsIcon);
                    			}
                    		}
                    		
                    		// Colours are not bundle resources, so they skip the slash prefix and
                    		// the existence check and are stored exactly as written.
                    		titleBarColor = configElements[j].getAttribute("titleBarColor"); //$NON-NLS-1$
                    		if( titleBarColor != null )
                    		{
                    			branding.setTitleBarColor(titleBarColor);
                    		}
                    		
                    		contentColor = configElements[j].getAttribute("contentColor"); //$NON-NLS-1$
                    		if( contentColor != null )
                    		{
                    			branding.setContentColor(contentColor);
                    		}
                    		
                    	}
                    	catch( Throwable t )
                    	{
                    	}
                    }
                }
            }        	
        }

        // May have no values set if no theme element was found or every attribute was absent or
        // unresolved.
        return branding;
    }

    /**
     * Returns the portlet mode from the provided request.
     * @param request The current HTTP servlet request.
     * @return The portlet mode from the provided request.
     */
    public static String getPortletMode(HttpServletRequest request)
    {
        // Scans every segment and returns at the first one containing "mode=", wherever it falls.
        // Example: "/app/p/w1/ver=1.0/mode=EDIT" returns PortletMode.EDIT.toString().
        // "/app/p/w1/mode=custom" returns "custom".
        StringTokenizer st = new StringTokenizer(request.getRequestURI(), "/");

        while( st.hasMoreTokens() )
        {
            String nextElement = st.nextToken();

            int index = nextElement.indexOf("mode=");

            if( index != -1 )
            {
                // A slash is added so the segment can be compared against the same "/mode=..."
                // literals that assemblePortletURI appends.
                String nextElementWithSlash = "/" + nextElement;

                if( nextElementWithSlash.equalsIgnoreCase("/mode=view") )
                {
                    return PortletMode.VIEW.toString();
                }
                else if( nextElementWithSlash.equalsIgnoreCase("/mode=edit") )
                {
                    return PortletMode.EDIT.toString();
                }
                else if( nextElementWithSlash.equalsIgnoreCase("/mode=help") )
                {
                    return PortletMode.HELP.toString();
                }
                else
                {
                    // Anything after the first "mode=" in the segment is returned unchanged. For
                    // "xmode=view" the full-segment comparisons fail, and the result is "view",
                    // taken from index + 5.
                    return nextElement.substring(index + 5);
                }
            }
        }

        // An empty string, not null, means no mode segment was found.
        return "";
    }

    /**
     * @param request The current HTTP servlet request.
     * @return The window id from the provided request.
     */
    public static String getWindowId(HttpServletRequest request)
    {
        // Reads the third path segment by position, matching the slot where assemblePortletURI
        // writes the window id or "default". The URI must have at least three segments, or
        // nextToken throws NoSuchElementException.
        String id = "";

        StringTokenizer st = new StringTokenizer(request.getRequestURI(), "/");

        st.nextToken(); //context root
        st.nextToken(); //servlet mapping
        id = st.nextToken(); //window id

        if( id != null )
        {
            return id;
        }

        return "";
    }

    /**
     * Analyzes the portlet from the request.
     * @param request The current HTTP request.
     * @return The configuration object for the portlet
     */
    public static synchronized PortletConfiguration analyzePortletURI(HttpServletRequest request)
    {
        // Cleared first so a lookup that fails or finds nothing cannot hand back the previous
        // request's configuration.
        portletConfig = null;

        try
        {
            // Commas and backslashes also split segments here, unlike the other URI helpers, which
            // split only on "/".
            StringTokenizer st = new StringTokenizer(request.getRequestURI(), "/,\\");
            // The registry stores context roots with a leading slash, so "/app/..." is matched as
            // "/app".
            String contextRoot = "/" + st.nextToken();
            // The second segment is read as the portlet name and URL-decoded. For example,
            // "My%20Portlet" becomes "My Portlet" before it is compared with portlet-name values.
            String portletName = URLDecoder.decode(st.nextToken(), "UTF-8");
            IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.pvc.webcontainer.application"); //$NON-NLS-1$

            if( extensionPoint != null )
            {
                IExtension[] extensions = extensionPoint.getExtensions();

                if( extensions != null )
                {
                    for( int i = 0; i < extensions.length; i++ )
                    {
                        IConfigurationElement[] configElements = extensions[i].getConfigurationElements();

                        for( int j = 0; j < configElements.length; j++ )
                        {
                            // The first web application extension whose contextRoot element equals
                            // the request's context root wins. Any later extensions are not
                            // examined.
                            if( "contextRoot".equals(configElements[j].getName()) && configElements[j].getValue().equals(contextRoot) )
                            {
                                portletConfig = new PortletConfiguration();
                                portletConfig.setContextRoot(contextRoot);
                                portletConfig.setPortletName(portletName);
                                // The name must be set on portletConfig before this call, because
                                // the helper reads getPortletName to choose the portlet.
                                analyzePortletApplication(extensions[i]);
                                return portletConfig;
                            }
                        }
                    }
                }
            }
        }
        catch( Throwable t )
        {
            // Any failure, such as a URI with fewer than two segments or a registry lookup error,
            // returns null. The partially built portletConfig is not returned.
            return null;
        }

        // Still null here if no extension declared a matching context root.
        return portletConfig;
    }

    /**
     * Analyzes the Portlet Application.
     * @param extension The web application extension whose portlet options are searched.
     */
    private static void analyzePortletApplication(IExtension extension)
    {
        // Walks portletOptions, then portlet, then portlet-name children, and stops at the first
        // portlet whose name equals portletConfig's name. That portlet's child elements go to
        // analyzePortlet. If nothing matches, modes and preferences are never set on
        // portletConfig.
        IConfigurationElement[] configElements = extension.getConfigurationElements();

        for( int j = 0; j < configElements.length; j++ )
        {
            if( "portletOptions".equals(configElements[j].getName()) ) //$NON-NLS-1$
            {
                IConfigurationElement[] portletOptionsElement = configElements[j].getChildren();

                for( int k = 0; k < portletOptionsElement.length; k++ )
                {
                    if( "portlet".equals(portletOptionsElement[k].getName()) )
                    {
                        IConfigurationElement[] portletElement = portletOptionsElement[k].getChildren();

                        for( int i = 0; i < portletElement.length; i++ )
                        {
                            if( "portlet-name".equals(portletElement[i].getName()) && portletConfig.getPortletName().equals(portletElement[i].getValue()) )
                            {
                                analyzePortlet(portletElement);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Analyzes the portlet.
     * 
     * @param configElements The child elements of the matching portlet element.
     */
    private static void analyzePortlet(IConfigurationElement[] configElements)
    {
        // Modes and preferences are collected into fresh collections and only attached to
        // portletConfig at the end, after every child element has been scanned.
        ArrayList accessModes = new ArrayList();
        HashMap preferences = new HashMap();
        // name and value are declared outside all loops, so a pair is completed by whichever of
        // the two comes second. A half-filled pair carries over into the next preference element.
        String name = null, value = null;
       
        for( int i = 0; i < configElements.length; i++ )
        {
            if( "supports".equals(configElements[i].getName()) )
            {
                IConfigurationElement[] supportsElement = configElements[i].getChildren();

                for( int j = 0; j < supportsElement.length; j++ )
                {
                    if( "portlet-mode".equals(supportsElement[j].getName()) )
                    {
                        // Mode values are stored as written, and duplicates across several
                        // supports elements are not removed.
                        accessModes.add(supportsElement[j].getValue());
                    }
                }
                
                // View is added whenever a supports element exists, so a portlet declaring only
                // "edit" ends up with [edit, view]. With no supports element the list stays empty.
                if( !accessModes.contains(PortletMode.VIEW.toString()) )
                {
                    accessModes.add(PortletMode.VIEW.toString());
                }
            }

            if( "portlet-preferences".equals(configElements[i].getName()) )
            {
                IConfigurationElement[] prefElement = configElements[i].getChildren();
                for( int p = 0; p < prefElement.length; p++ )
                {
                    if( "preference".equals(prefElement[p].getName()) )
                    {
                        IConfigurationElement[] nameValueElement = prefElement[p].getChildren();
                        
                        for( int t = 0; t < nameValueElement.length; t++ )
                        {
                            if( "name".equals(nameValueElement[t].getName()) )
                            {
                                name = nameValueElement[t].getValue();
                                if( value != null )
                                {
                                    // Pairs are stored when the second half arrives, so either
                                    // child order works. Example: value "red" then name "color"
                                    // stores color=red, and both holders are cleared for the next
                                    // pair. A repeated name replaces the earlier value in the map.
                                    preferences.put(name, value);
                                    name = null;
                                    value = null;
                                }
                            }
                            if( "value".equals(nameValueElement[t].getName()) )
                            {
                                value = nameValueElement[t].getValue();
                                if( name != null )
                                {
                                    preferences.put(name, value);
                                    name = null;
                                    value = null;
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // Writes into the shared field that analyzePortletURI returns, so the caller sees these
        // results through that same object.
        portletConfig.setPortletModes(accessModes);
        portletConfig.setPortletPreferences(preferences);
    }
}
