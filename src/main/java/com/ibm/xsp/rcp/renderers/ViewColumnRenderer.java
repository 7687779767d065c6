/*
 * Writes a view column as an xpc:viewColumn element whose attributes carry the column name, icon,
 * style, sortable flag and header text. encodeBegin opens the element and writes the attributes,
 * encodeChildren writes nothing, and encodeEnd closes it. The element stays open between the two
 * calls, and both apply the same rendered check so the tags stay paired. The header's value and
 * sortable flag are read from a UIViewColumnHeader, if one is present, and written as attributes.
 */
package com.ibm.xsp.rcp.renderers;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.UIViewColumnHeader;
import com.ibm.xsp.component.xp.XspViewColumn;
import com.ibm.xsp.rcp.RcpLogger;
import com.ibm.xsp.renderkit.FacesRenderer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer for the <b>viewColumn</b> tag. This renderer is responsible for encoding
 * information about a Notes view column.
 */
public class ViewColumnRenderer extends FacesRenderer
{
    // instance fields

    private String defaultWidth = "80";

    // public static fields
	
	/**
	 *  Tag name written by this renderer
	 */
    public static final String VIEW_COLUMN_TAG = "xpc:viewColumn";

    // instance methods

    public void encodeBegin(FacesContext context, UIComponent component) throws IOException 
    {
		// Null arguments or a null writer fail fast, before the rendered check.
		if (context == null || component == null)
		{
			throw new NullPointerException();
		}
	   	ResponseWriter w = context.getResponseWriter();
		if (w == null)
		{
			throw new NullPointerException();
		}
		// encodeEnd returns on the same condition, so no unmatched end tag is ever written.
		if (!component.isRendered())
		{
			return;
		}
				
		//***** extract component properties from the component tree *****//
		XspViewColumn xspViewColumn = null;
		if (component instanceof XspViewColumn)
		{
			xspViewColumn = (XspViewColumn)component;
		}
		
		super.encodeBegin(context, component);
		
		String name = xspViewColumn.getColumnName();
		String iconSrc = xspViewColumn.getIconSrc();
		// From here on the icon path is the "iconSrc" entry of the component's attribute map.
		iconSrc = (String) component.getAttributes().get("iconSrc");
		String iconAlt = (String) component.getAttributes().get("iconAlt");
        String style = (String) component.getAttributes().get("style");
        
        UIComponent columnHeader = xspViewColumn.getHeader();

        Object columnHeaderValueObj = null;

        boolean isSortable = false;

        // Without a UIViewColumnHeader the text attribute is omitted and sortable stays false.
        if (columnHeader != null && columnHeader instanceof UIViewColumnHeader)
        {
            UIViewColumnHeader uiViewColumnHeader = 
                (UIViewColumnHeader) columnHeader;

            columnHeaderValueObj = uiViewColumnHeader.getValue();

            isSortable = uiViewColumnHeader.isSortable();
        }
        
        String columnHeaderValue = null;

        if (columnHeaderValueObj != null)
        {
            columnHeaderValue = columnHeaderValueObj.toString();
        }
        
		//***** start building the ViewColumn component *****//
		w.startElement(VIEW_COLUMN_TAG, component);
		writeId(w, context, component);
		
        // iconSrc, if present, requires an absolute path
        if (!StringUtil.isEmpty(iconSrc))
        {
        	// Prefixes a slash so the path is treated as absolute before resource lookup.
        	if (!iconSrc.startsWith("/"))
        	{
        		// Example: "images/col.gif" becomes "/images/col.gif" before the lookup.
        		iconSrc = "/" + iconSrc;
        	}
        	URL iconSrcUrl = null;
        	try
        	{
        		ExternalContext externalContext = context.getExternalContext();
            	// getResource returns null when no resource exists at that path.
            	iconSrcUrl = externalContext.getResource(iconSrc);
        	}
        	catch (MalformedURLException e)
        	{
				 // On a malformed path the URL stays null, and the failure is traced only when
				 // debug tracing is on.
				 if (RcpLogger.RCP.isTraceDebugEnabled())
				 {
					 RcpLogger.RCP.traceDebugp(this, "encodeBegin", e, "");
				 }       		
        	}
        	w.writeAttribute("iconSrc", iconSrcUrl, null);
        }
        
        if (!StringUtil.isEmpty(iconAlt))
        {
        	w.writeAttribute("iconAlt", iconAlt, null);
        }
        if (!StringUtil.isEmpty(name))
        {
        	w.writeAttribute("name", name, null);
        }
        if (isSortable)
        {
        	// sortable is written only when true, so unsortable columns carry no such attribute.
        	w.writeAttribute("sortable", isSortable, null);
        }
        if (!StringUtil.isEmpty(style))
        {
        	w.writeAttribute("style", style, null);
        }
        if (!StringUtil.isEmpty(columnHeaderValue))
        {
            // The header value's toString becomes the text; a null header value leaves the
            // attribute out.
            w.writeAttribute("text", columnHeaderValue, null);
        }
        
        // the end tag is written in encodeEnd
	}

    public void encodeChildren(FacesContext context, UIComponent component) throws IOException
    {
	}

    /**
     * Returning true hands the children to encodeChildren, which is empty, so child components
     * produce no output of their own.
     */
    public boolean getRendersChildren() 
    {
		return true;
	}
	
	public void encodeEnd(FacesContext context, UIComponent component) throws IOException
	{
		if (context == null || component == null)
		{
			throw new NullPointerException();
		}
	   	ResponseWriter w = context.getResponseWriter();
		if (w == null)
		{
			throw new NullPointerException();
		}

		if (!component.isRendered())
			return;
		
		super.encodeEnd(context, component);
        
		// Closes the element opened in encodeBegin, after super.encodeEnd has run.
		w.endElement(VIEW_COLUMN_TAG);
	}
}
