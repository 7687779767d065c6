/*
 * Renders a view panel as a Notes plugin embed that shows a Domino view. encodeBegin builds a view
 * URL from the panel's DominoViewDataModel: the database URL minus its OpenDatabase action, then
 * the view name with OpenView and hidenavigator, and an optional category restriction. Nothing at
 * all is written if the model is missing or any Domino call fails. Otherwise it writes the embed
 * with a colon-free id, the URL and a size taken from the panel or defaults of 620 by 350. It also
 * registers the load script and window resize, focus and blur handlers on the view root.
 */
package com.ibm.xsp.rcp.renderers;

import com.ibm.commons.util.StringUtil;
import com.ibm.domino.xsp.module.nsf.platform.PlatformUtil;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.component.xp.XspViewPanel;
import com.ibm.xsp.model.domino.DominoViewDataModel;
import com.ibm.xsp.rcp.RcpLogger;
import com.ibm.xsp.renderkit.FacesRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import lotus.domino.Database;

public class ViewPanelRenderer 
	extends FacesRenderer 
{

    /**
     * Written as the embed's controlType attribute.
     */
    public static final String CONTROL_TYPE = "notesView";
    
    /**
     * Fallback size in pixels when the panel sets no view width or height.
     */
    private String defaultWidth = "620";
    private String defaultHeight = "350";

    public boolean getRendersChildren() 
    {
        return false;
    }

	public void encodeBegin(FacesContext context, UIComponent component) throws IOException 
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
		
		XspViewPanel xspViewPanel = null;

		if (component instanceof XspViewPanel)
		{
			xspViewPanel = (XspViewPanel) component;
		}
		else
		{
			// Other component types produce no output.
			return;
		}

		// The data model must be a DominoViewDataModel; any other model type throws
		// ClassCastException here, outside the try.
		DominoViewDataModel dominoViewDataModel = 
			(DominoViewDataModel) xspViewPanel.getDataModel();
		
		// No data model means nothing is written.
		if (dominoViewDataModel == null)
		{
			return;
		}

		String notesURL = null;
		
		try 
		{
			Database database = dominoViewDataModel.getView().getParent();
			String categoryFilter = dominoViewDataModel.getCategoryFilter();

	        PlatformUtil.getRelativeFilePath(database);

			String viewName = dominoViewDataModel.getViewName();
		         
			String databaseNotesURL = database.getNotesURL();
			
            // Example: "X?OpenDatabase" becomes "X", then "X/ByTitle?OpenView&hidenavigator", and
            // with category "Sales" it ends as
            // "X/ByTitle?OpenView&hidenavigator&RestrictToCategory=Sales".
            notesURL = databaseNotesURL.replace(
            	"?OpenDatabase", "");
				
			notesURL += "/" + viewName + "?OpenView&hidenavigator";
				
			
			if (StringUtil.isNotEmpty(categoryFilter))
	        {
				notesURL += "&RestrictToCategory=" + 
	        		categoryFilter;
	        }
		}
		catch (Exception e)
		{
			 if (RcpLogger.RCP.isTraceDebugEnabled())
			 {
				 RcpLogger.RCP.traceDebugp(this, "encodeBegin", e, "");
			 }
			 // A failure ends rendering before any output, so no embed is written without a URL.
			 return;
		}
		
		super.encodeBegin(context, component);
		
		//**********************Render Embed Tag***********************//
		
		w.startElement("embed", component);
		
		w.writeAttribute("type", "application/notes-plugin", null);
		
		// Colons become underscores, e.g. "view:_id1:panel" becomes "view__id1_panel", matching
		// the id used in the load script.
		String clientId = encodeClientId(component.getClientId(context));
		
        w.writeAttribute("id", clientId, null);
		
		w.writeAttribute("controlType", CONTROL_TYPE, null);
        
        if (StringUtil.isNotEmpty(notesURL))
        {
			w.writeAttribute("notesURL", notesURL, null);        	
        }

        
        String width = getWidth(xspViewPanel);
        String height = getHeight(xspViewPanel);
        
        
        w.writeAttribute("width", width, null);
        w.writeAttribute("height", height, null);
        
        ((UIViewRootEx)context.getViewRoot()).
        addScriptOnLoad("XSP._embedControl(\"" + clientId + 
        		"\", document.getElementById(\"" + clientId + "\").handle);");
        
        
        //ENCODE ADDITIONAL JAVASCRIPT ON THE FLY
        StringBuffer js = new StringBuffer();
        
        
        // Assigning window.onresize replaces any earlier handler; the handler refreshes
        // document.embeds[0], the first embed on the page.
        js.append("window.onresize = function() {");
        js.append("XSP._refresh(document.embeds[0].id);");
        js.append("}");
        
        
        ((UIViewRootEx)context.getViewRoot()).addScript(js.toString());   

        
        // The focus and blur handlers follow the same pattern and replace earlier handlers for
        // those events.
        js = new StringBuffer();
        
        js.append("window.onfocus = function() {");
        js.append("XSP._refresh(document.embeds[0].id);");
        js.append("}");
        
        ((UIViewRootEx)context.getViewRoot()).addScript(js.toString());   
        
        
        js = new StringBuffer();

        js.append("window.onblur = function() {");
        js.append("XSP._refresh(document.embeds[0].id);");
        js.append("}");
        
        ((UIViewRootEx)context.getViewRoot()).addScript(js.toString());   
        
        //**********************End Embed Tag***********************//
        
	}
	
	public void encodeChildren(FacesContext context, UIComponent component) 
	throws IOException
    {
		//We don't want to render any children
	}
	
    private String encodeClientId(String clientId)
    {
    	return StringUtil.replace(clientId, ":", "_");
    }	
    
    /**
     * A null or empty viewWidth falls back to defaultWidth, so an unset width gives "620".
     */
    private String getWidth(XspViewPanel xspViewPanel)
    {
        String width = null;
        if (xspViewPanel != null)
        {
            width = xspViewPanel.getViewWidth();
        }
        if (StringUtil.isEmpty(width))
        {
        	width = defaultWidth;
        }
        return width;
    }
    
    /**
     * Same fallback for height: an empty viewHeight gives "350".
     */
    private String getHeight(XspViewPanel xspViewPanel)
    {
        String height = null;
        if (xspViewPanel != null)
        {
            height = xspViewPanel.getViewHeight();
        }        
        if (StringUtil.isEmpty(height)) 
        {
        	height = defaultHeight;
        }
        return height;
    }    
}
