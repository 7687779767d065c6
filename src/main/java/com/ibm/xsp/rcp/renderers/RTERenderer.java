/*
 * Renders a rich text input as a Notes plugin embed element and reads its edited contents back on
 * submit. encodeBegin first works out a Notes URL. With a bound rich text item it is the
 * document's URL opened through the alternate form, switched to edit mode when the request asks
 * for it. With no item it opens that form on the current database. It then writes a br and the
 * embed, and registers a load script that binds the embed by its id, plus window resize, focus and
 * blur handlers. decode reads a request parameter named after the same colon-free id with a
 * "_contents" suffix.
 */
package com.ibm.xsp.rcp.renderers;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.UIViewRootEx2;
import com.ibm.xsp.component.xp.XspInputRichText;
import com.ibm.xsp.model.domino.DominoUtils;
import com.ibm.xsp.model.domino.wrapped.DominoRichTextItem;
import com.ibm.xsp.rcp.RcpLogger;
import com.ibm.xsp.util.JavaScriptUtil;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;

import lotus.domino.NotesException;

public class RTERenderer extends Renderer 
{
	/**
	 * Written as the embed's controlType attribute.
	 */
	public static final String CONTROL_TYPE = "notesEditor";
    
    /**
     * Fixed embed size in pixels: every rich text embed gets 620 by 350 whatever the component
     * sets, though its style attribute is still written as well.
     */
    public static final String defaultWidth = "620";
    public static final String defaultHeight = "350";
	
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

		if (!component.isRendered())
			return;
		
		boolean editMode = false;


		XspInputRichText xspInputRichText = null;

		// Components of any other type produce no output.
		if (component instanceof XspInputRichText)
		{
			xspInputRichText = (XspInputRichText) component;
		}
		else
		{
			return;
		}

	    String style = xspInputRichText.getStyle();
	    String accesskey = xspInputRichText.getAccesskey();
	    boolean readonly = xspInputRichText.isReadonly();
	    String tabindex = xspInputRichText.getTabindex();
	    String title = xspInputRichText.getTitle();
	    String dir = xspInputRichText.getDir();
		
		Object value = xspInputRichText.getValue();
		String altFormName = "Alt Main Topic";
		
		// Colons become underscores, so the same id serves both as the element id and as the
		// prefix of the parameter decode reads.
		String clientId = encodeClientId(xspInputRichText.getClientId(context));
        
		String notesURL = null;
		
		DominoRichTextItem drti = null;
		// A value that is neither null nor a DominoRichTextItem ends rendering with nothing
		// written.
		if (value != null && value instanceof DominoRichTextItem)
		{
			drti = (DominoRichTextItem) value;
		}
		else if (value == null)
		{
			// no rich text item yet: new document, handled below
		}
		else
		{
			return;
		}		
		
		
		if (drti != null)
		{
			try 
			{
			    // If any call in this chain throws, notesURL stays null and the embed is written
			    // without a notesURL attribute.
			    notesURL = drti.getParent().getDocument().getNotesURL();
				
				if (StringUtil.isNotEmpty(altFormName))
				{
					// altFormName is a non-empty literal, so this always runs: "X?OpenDocument"
					// becomes "X?OpenDocument&FormName=Alt Main Topic".
					notesURL += "&FormName=" + altFormName;
				}
				
				Map<String, String> requestParamMap = 
					context.getExternalContext().getRequestParameterMap();
					
				String action = requestParamMap.get("action");
				
				// only an explicit EditDocument action switches the URL to edit mode
				if (StringUtil.isEmpty(action) || !action.equalsIgnoreCase("EditDocument"))
				{
					// editMode ends up true unless the action parameter equals EditDocument
					// ignoring case, so the rewrite below happens only for that action.
					editMode = true;
				}
				
				if (!editMode && !readonly)
				{
					// Readonly inputs keep OpenDocument even when EditDocument was requested;
					// otherwise "X?OpenDocument&FormName=Alt Main Topic" becomes
					// "X?EditDocument&FormName=Alt Main Topic".
					notesURL = notesURL.replace(
						"?OpenDocument", 
						"?EditDocument");
				}
			} 
			catch (NotesException ne) 
			{
				 if (RcpLogger.RCP.isTraceDebugEnabled())
				 {
					 RcpLogger.RCP.traceDebugp(this, "encodeBegin", ne, "");
				 }
			}
		}
		else //drti == null; new document rich text scenario (null doc scenario)
		{
	        try
			{
				String databaseNotesURL = 
					DominoUtils.getCurrentDatabase(context).getNotesURL();
	             
				// Example: "X?OpenDatabase" becomes "X/Alt Main Topic?OpenForm", which opens a new
				// document with the alternate form.
				notesURL = databaseNotesURL.replace(
					"?OpenDatabase", 
					"/" + altFormName + "?OpenForm");
				
			} 
			catch (Exception e)
			{
				 // Failures are traced only when debug tracing is on; rendering continues and the
				 // embed gets no URL.
				 if (RcpLogger.RCP.isTraceDebugEnabled())
				 {
					 RcpLogger.RCP.traceDebugp(this, "encodeBegin", e, "");
				 }
			}
		}
		
		super.encodeBegin(context, component);
		
		// The br is emitted before the embed on every render.
		w.startElement("br", null);
		w.endElement("br");

		//**********************Render Embed Element***********************//
		w.startElement("embed", component);

		//**********************Embed Element Attributes***********************//
		w.writeAttribute("type", "application/notes-plugin", null);
		w.writeAttribute("controlType", CONTROL_TYPE, null);

		w.writeAttribute("id", clientId, null);
		
        w.writeAttribute("width", defaultWidth, null);
        w.writeAttribute("height", defaultHeight, null);
        
        // Optional attributes are written only when non-empty, so null and "" both leave them out.
        if (StringUtil.isNotEmpty(notesURL))
		{
            w.writeAttribute("notesURL", notesURL, null);
		}

        if (StringUtil.isNotEmpty(style))
		{
            w.writeAttribute("style", style, null);		    
		}
        if (StringUtil.isNotEmpty(accesskey))
		{
            w.writeAttribute("accesskey", accesskey, null);
		}
        if (StringUtil.isNotEmpty(tabindex))
		{
            w.writeAttribute("tabIndex", tabindex, null);
		}
        if (StringUtil.isNotEmpty(title))
		{
            w.writeAttribute("title", title, null);
		}
        if (StringUtil.isNotEmpty(dir))
		{
            w.writeAttribute("dir", dir, null);
		}
        
        //**********************End Embed Element***********************//
		w.endElement("embed");
		
		StringBuilder embedControl = new StringBuilder();
		embedControl.append("XSP._embedControl(");
		// The id goes in as a JavaScript string literal; the script reads
		// XSP._embedControl(id,document.getElementById(id).handle); and runs on load, once the
		// embed exists in the page.
		JavaScriptUtil.addString(embedControl, clientId);
	    // The script binds to this embed, looked up by its id.
	    embedControl.append(",document.getElementById(");
	    JavaScriptUtil.addString(embedControl, clientId);
	    embedControl.append(").handle);");
	    
        // Requires the view root to be a UIViewRootEx2; any other root type fails here with a
        // ClassCastException.
        UIViewRootEx2 viewRoot = 
        	(UIViewRootEx2) context.getViewRoot();
        viewRoot.addScriptOnLoad(embedControl.toString());
		
        
        
        //ENCODE ADDITIONAL JAVASCRIPT ON THE FLY
        StringBuffer js = new StringBuffer();
        
        
        // Assigning window.onresize replaces any earlier handler, including one set by another
        // embed renderer, and it refreshes document.embeds[0], the first embed on the page, which
        // need not be this one.
        js.append("window.onresize = function() {");
        js.append("XSP._refresh(document.embeds[0].id);");
        js.append("}");
        
        viewRoot.addScript(js.toString());   

        
        js = new StringBuffer();
        
        // The focus and blur handlers follow the same pattern, each replacing the previous handler
        // for its event.
        js.append("window.onfocus = function() {");
        js.append("XSP._refresh(document.embeds[0].id);");
        js.append("}");
        
        viewRoot.addScript(js.toString());   
        
        
        js = new StringBuffer();

        js.append("window.onblur = function() {");
        js.append("XSP._refresh(document.embeds[0].id);");
        js.append("}");
        
        viewRoot.addScript(js.toString());   

	}
	
	
    public void decode(FacesContext context, UIComponent component)
    {
        if (context == null || component == null)
		{
        	throw new NullPointerException();
		}
        
        // Must use the same colon-to-underscore mapping as encodeBegin: for "view:_id1:body" the
        // parameter read is "view__id1_body_contents".
        String clientId = encodeClientId(component.getClientId(context));
        
        // Get a map of the parameters
        Map<String, String> requestParamMap = 
        	context.getExternalContext().getRequestParameterMap();
  
        String value = requestParamMap.get(clientId + "_contents");
        
        // An empty or missing parameter sets no submitted value, so no new value comes from this
        // request.
        if (StringUtil.isNotEmpty(value))
        {
	        // Other component types are ignored silently.
	        if (component instanceof XspInputRichText)
			{
	        	((XspInputRichText)component).setSubmittedValue(value);
			}
        }
    }
	
    public String encodeClientId(String clientId)
    {
    	// Example: "view:_id1:body" becomes "view__id1_body".
    	return StringUtil.replace(clientId, ":", "_");
    }		
}
