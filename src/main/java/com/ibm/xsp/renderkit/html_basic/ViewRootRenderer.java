package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.Platform;
import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.application.SessionData;
import com.ibm.xsp.complex.EncodableObject;
import com.ibm.xsp.complex.ViewRootBaseUrl;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.context.ExternalContextEx;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.context.FacesContextExImpl;
import com.ibm.xsp.context.RequestParameters;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.renderkit.FacesRenderer;
import com.ibm.xsp.resource.Resource;
import com.ibm.xsp.util.JSUtil;
import com.ibm.xsp.webapp.XspHttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Base renderer for the ViewRoot component.
 */
public class ViewRootRenderer extends FacesRenderer {
	// Put this renderer into the core renderkit
	public static final String RENDERER_TYPE = "javax.faces.ViewRoot"; //$NON-NLS-1$
	// Relationship name of the page icon link
	private static final String REL_SHORTCUT_ICON = "SHORTCUT ICON"; //$NON-NLS-1$

	// TODO could be improve with the Doctype information so that the same data 
	//      is not written twice.
	
	// Setup the predefined doctypes
	public static final String DOCTYPE_HTML_STRICT    = "HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\""; //$NON-NLS-1$
	public static final String DOCTYPE_HTML_TRANS     = "HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\""; //$NON-NLS-1$
	public static final String DOCTYPE_XHTML_STRICT   = "html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\""; //$NON-NLS-1$
	public static final String DOCTYPE_XHTML_TRANS    = "html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\""; //$NON-NLS-1$
	public static final String DOCTYPE_HTML5          = "html"; //$NON-NLS-1$

	// All the doctypes that can be changed against the doctype specified in the xsp configuration
	public static final String[] ALL_DOCTYPE = new String[]{ DOCTYPE_HTML_STRICT, DOCTYPE_HTML_TRANS, DOCTYPE_XHTML_STRICT, DOCTYPE_XHTML_TRANS, DOCTYPE_HTML5 };

	// Useful Html tags and attributes
	protected static final String META			= "meta";
	protected static final String HTTPEQUIV		= "http-equiv";
	protected static final String CONTENT		= "content";
	
	protected static final String LINK			= "link";
	protected static final String REL			= "rel";
	protected static final String HREF			= "href";
	protected static final String STYLESHEET	= "stylesheet";
	protected static final String STYLE			= "style";
	protected static final String STYLECLASS	= "styleClass";
	protected static final String CLASS			= "class";

	protected static final String SCRIPT		= "script";
	
	protected static final String HTML			= "html";
	protected static final String MANIFEST		= "manifest";
	protected static final String HEAD			= "head";
	protected static final String BASE			= "base";
	protected static final String TARGET		= "target";
	protected static final String TITLE			= "title";
	protected static final String BODY			= "body";
	protected static final String SPAN			= "span";
	protected static final String DIV			= "div";

	protected static final String TEXT_JAVASCRIPT = "text/javascript";

	/* (non-Javadoc)
	 * @see com.ibm.xsp.renderkit.FacesRenderer#encodeBegin(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
	 */
	@Override
    public void encodeBegin(FacesContext context, UIComponent component)
            throws IOException {
        // Do nothing when not rendered.
        if (!component.isRendered()) { return; }
        if (!(component instanceof UIViewRootEx)) {
            throw new FacesExceptionEx(ResourceHandler
                    .getString("ViewRootRenderer.Invalidpageviewroot")); //$NON-NLS-1$
        }
        UIViewRootEx viewRoot = (UIViewRootEx) component;
        ResponseWriter w = context.getResponseWriter();
        if (w == null) { return; }

        // Any other FacesContext skips the timezone, close and data source steps.
        // encodeCustomScript is skipped as well for such a context.
        FacesContextEx exContext = (context instanceof FacesContextEx)
                ? (FacesContextEx) context : null;
        // Write the timezone cookie when required
        if (exContext != null) {
            // To collect the timezone from eclipse is ok but the java server code
            // will not be able to build the timezone cookie....
            encodeTimeZone(exContext, viewRoot, w);
            // Check if this xsp process have to be closed.
            encodeClose(exContext, viewRoot, w);
        }

        // Write the beginning of the html page
        encodeBegin(context, w, viewRoot);
        
        // Write datasources
        if (exContext != null) {
            encodeDataSources(exContext, w, viewRoot);
        }

        // Write the customer script
        if (exContext != null) {
            encodeCustomScript(exContext, w, viewRoot);
        }
	}

	@Override
    public void encodeEnd(FacesContext context, UIComponent component)
            throws IOException {
        // Do nothing when not rendered.
        if (!component.isRendered()) { return; }
        ResponseWriter writer = context.getResponseWriter();
        // Unlike encodeBegin, there is no type check here, so a component that is not a
        // UIViewRootEx fails with a ClassCastException.
        UIViewRootEx viewRoot = (UIViewRootEx) component;

        // Write the Domino Xml bridge
        FacesContextExImpl r6Context = (context instanceof FacesContextExImpl)
                ? (FacesContextExImpl) context : null;
        // The hidden bridge inputs are written only in a Notes running context, right before the
        // body and html tags are closed.
        if (r6Context != null && r6Context.isRunningContext("Notes")) {
            writer.startElement("input", component);
            writer.writeAttribute("type", "hidden", null);
            writer.writeAttribute("id", "XspBridgeIn", null);
            writer.endElement("input");
            JSUtil.writeln(writer);
            writer.startElement("input", component);
            writer.writeAttribute("type", "hidden", null);
            writer.writeAttribute("id", "XspBridgeOut", null);
            writer.endElement("input");
            JSUtil.writeln(writer);
        }      
        encodeEnd(context, writer, viewRoot);
	}

    protected void encodeBegin(FacesContext context, ResponseWriter w,
            UIViewRootEx viewRoot) throws IOException {
        // Encode the Html part
        encodeBeginPage(context, w, viewRoot);
    }

    protected void encodeEnd(FacesContext context, ResponseWriter w,
            UIViewRootEx viewRoot) throws IOException {
        // Encode the Html part
        encodeEndPage(context, w, viewRoot);
    }

    /**
     * Add the custom script.
     * 
     * In the current implementation, the only customer script that is injected
     * is the partial update timeout when the property xsp.partial.update.timeout
     * is set.
     * 
     * @param context
     * @param viewRoot
     * @throws IOException
     */
    protected void encodeCustomScript(FacesContextEx context, ResponseWriter w, UIViewRootEx viewRoot)
            throws IOException {
        // Check if there is something to write in the script
        String partialUpdateTimeout = context.getProperty("xsp.partial.update.timeout");
        // A value that does not parse as a number is logged only when debug tracing is on, then
        // dropped, so no script is written.
        if (StringUtil.isNotEmpty(partialUpdateTimeout)) {
            try {
                // Parsing and printing again means only a Java double literal reaches the script.
                // For example, "5" becomes "5.0", which the script turns into 5000 ms.
                partialUpdateTimeout = Double.toString(Double.parseDouble(partialUpdateTimeout));
            }
            catch (NumberFormatException ex) {
                if (CoreLogger.COMPONENTS.isTraceDebugEnabled()) {
                    String msg = StringUtil.format("The xsp.properties option {0} has an invalid number value {1}",
                                                   "xsp.partial.update.timeout", partialUpdateTimeout);
                    CoreLogger.COMPONENTS.traceDebugp(this, "encodeCustomScript", ex, msg);
                }
                partialUpdateTimeout = null;
            }
        }
        if (StringUtil.isNotEmpty(partialUpdateTimeout)) {
            // Add the script 
            w.startElement(SCRIPT, viewRoot);
            w.writeAttribute("type", TEXT_JAVASCRIPT, null);
            // Write the JavaScript code using the customer timeout value
            StringBuilder b = new StringBuilder();
            b.append("XSP.submitLatency");
            b.append("=");
            b.append(partialUpdateTimeout);
            b.append("*1000;");
            w.write(b.toString());
            // End the script
            w.endElement(SCRIPT);
            writeln(w);
        }
    }

    /**
     * Encode the data sources of the view root.
     * 
     * @param context
     * @param viewRoot
     * @throws IOException
     */
    protected void encodeDataSources(FacesContextEx context, ResponseWriter w, UIViewRootEx viewRoot)
            throws IOException {
        if (context != null) {
            context.getDataPublisher().encodeDatasources(context, viewRoot);
        }
    }

    /**
     * Write a timezone encode function as a cookie if required.
     * 
     * @param context is the current FacesContextEx
     * @param viewRoot is the current UIViewRootEx
     * @param w is the current ResponseWriter
     * @throws IOException
     */
    protected void encodeTimeZone(FacesContextEx context, UIViewRootEx viewRoot, ResponseWriter w) 
            throws IOException {
      	if (!Platform.getInstance().isEclipseBased()) {
			SessionData sessionData = context.getSessionData();
	        // Only state 0 does any work. Every branch moves the session out of state 0, so the
	        // timezone page is produced at most once per session.
	        switch (sessionData.getClientTimeZoneState()) {
	        	case 0: {
	                boolean enabled = "true".equals(context.getApplicationEx().getProperty("xsp.user.timezone", null)); //$NON-NLS-1$
	                if (enabled) {
	                	// When the cookie has been created and when this cause a refresh
	                	// of the page, do not generate it again
	                	String value = context.getApplicationEx().getProperty("xsp.user.timezone.roundtrip", null);
	                	// An unset roundtrip property is treated like "true": the script page and
	                	// reload are emitted. Any other value skips them and records state 2.
	                	if (StringUtil.isEmpty(value) || StringUtil.equals(value, "true")) { //$NON-NLS-1$
	                		// Mark this cookie as done
	                		sessionData.setClientTimeZoneState(1);
	                		// Render the refresh script
	                		context.startCustomRendering();
	                		encodeTimeZoneMethod(context, viewRoot, w);
	                		context.endCustomRendering();
	                	}
	                	else {
	                		// Mark this cookie as disabled
	                		sessionData.setClientTimeZoneState(2);
	                	}
	                }
	                else {
	                	// Mark this cookie as disabled
	                	sessionData.setClientTimeZoneState(3);
	                }
	        	}
	        	// Case 0 has no break and falls through into this empty default, which has no
	        	// effect.
	        	default: {
                    // Nothing to do
	        	}
	        }
       	}
    }

    /**
     * Write the timezone rendering method.
     * This method:
     * <ol>
     * <li>Compute a string of timezone values
     * <li>Store this string in a cookie
     * <li>Reload the page and this value will be used by server side javascript techniques
     * </ol>
     * 
     * The method consists in collecting the timezone offsets of the first day of January
     * and July and, when they differ, searching the dates where the offset changes.
     *  
     * @param context is the current FacesContextEx
     * @param viewRoot is the current UIViewRootEx
     * @param w is the current ResponseWriter
     * @throws IOException
     */
    protected void encodeTimeZoneMethod(FacesContextEx context, UIViewRootEx viewRoot, ResponseWriter w) 
            throws IOException {
        w.write("<!DOCTYPE ");
        w.write(viewRoot.getDocType());
        w.write(">");
		writeln(w);
		w.startElement(HTML, viewRoot);
		if (viewRoot.isDocTypeXhtml()) {
			w.writeAttribute("xmlns","http://www.w3.org/1999/xhtml",null);
		}
		writeln(w);

		// Output a dummy head element
		w.startElement(HEAD, viewRoot);	
		writeln(w);
		w.endElement(HEAD);	
		writeln(w);
		// Output the body node as well so that when the brower switch to quirk mode
		// the scripts are not executed earlier than expected...
		w.startElement(BODY, viewRoot);	
		writeln(w);

		// Write the javascript function
		w.startElement(SCRIPT, viewRoot);
		w.writeAttribute("type", TEXT_JAVASCRIPT, null);
		writeln(w);
		emitTimeZoneMethod(w);
		// For now reload the page is the only way to check when the cookie has received the right value
        w.write("  window.location.reload();\n");
		w.endElement(SCRIPT);
		writeln(w);

		// End the body node
		w.endElement(BODY);	
		writeln(w);

		// End the document
		w.endElement(HTML);
    }
    /**
     * Emit the method to collect the timezone cookie data
     * 
     * @param w
     * @throws IOException
     */
    public static void emitTimeZoneMethod(ResponseWriter w) throws IOException {
        w.write("function initTimeZoneCookie() {\n");
        w.write("  var currentYear = new Date().getFullYear();\n");
        w.write("  var jan1 = new Date(currentYear,0,1);\n");
        w.write("  var jul1 = new Date(currentYear,6,1);\n");
        w.write("  var jan1Off = jan1.getTimezoneOffset();\n");
        w.write("  var jul1Off = jul1.getTimezoneOffset();\n");
        // The cookie always starts with the January and July offsets, in minutes as returned by
        // getTimezoneOffset. The change dates are appended only when those two offsets differ.
        w.write("  var result = jan1Off+\" \"+jul1Off;\n");
        w.write("  if(jan1Off!=jul1Off) {\n");
        // The second search ends on 30 December, so a change between July and year end is found
        // within the current year.
        w.write("      var dec30 = new Date(currentYear,11,30);\n");
        // The function is called through "this". In a plain top-level script call, "this" is the
        // global object, where the top-level function is defined.
        w.write("      var start = this._findDSTChangedDate(jan1,jul1);\n");
        w.write("      var end = this._findDSTChangedDate(jul1,dec30);\n");
        // Appends month (0-based, per JavaScript Date), day of month and time of day in
        // milliseconds. For example, a change at 02:00 on 31 March gives "2 31 7200000".
        w.write("      result+=\" \"+start.getMonth()+\" \"+start.getDate()+\" \"+(start.getHours()*3600000 + start.getMinutes()*60000);\n");
        w.write("      result+=\" \"+end.getMonth()+\" \"+end.getDate()+\" \"+(end.getHours()*3600000 + end.getMinutes()*60000);\n");
        w.write("  }\n");
        // The cookie is set on path "/" so the reloaded page and any other path on the server can
        // read it.
        w.write("  document.cookie=\"xspTimeZone=\"+result+\"; path=/\";\n");
        w.write("}\n");
        w.write("function _findDSTChangedDate(start,end) {\n");
        w.write("  var startOff = start.getTimezoneOffset();\n");
        w.write("  var endOff = end.getTimezoneOffset();\n");
        w.write("  start = start.getTime(); end = end.getTime();\n");
        // Binary search between two dates whose offsets differ: each pass halves the span, and the
        // loop stops once the span is under one minute or after 100 passes. Starting from about
        // half a year (roughly 1.6e10 ms), it reaches a one minute span in about 18 passes.
        w.write("  for( var loop=0; loop<100 && Math.abs(end-start)>=60000; loop++) {\n");
        w.write("      var mid = new Date((start+end)/2);\n");
        w.write("      if(mid.getTimezoneOffset()==startOff) {\n");
        w.write("          start = mid.getTime();\n");
        w.write("      } else {\n");
        w.write("          end = mid.getTime();\n");
        w.write("      }\n");
        w.write("  }\n");
        w.write("  var date = (start+end)/2;\n");
        // Rounds the midpoint to a whole minute, so the hour and minute of the change can be sent
        // as milliseconds since midnight.
        w.write("  return new Date(Math.round(date/60000)*60000);\n");
        w.write("}\n");
		w.write("initTimeZoneCookie();\n");
    }
	
    /**
     * Build a simplest html page when required to close the xsp process.
     * 
     * @param context is the current FacesContextEx
     * @param viewRoot is the current UIViewRootEx
     * @param w is the current ResponseWriter
     * @throws IOException
     */
    protected void encodeClose(FacesContextEx context, UIViewRootEx viewRoot, ResponseWriter w) 
            throws IOException {
        // Disable this option in Eclipse
        if (!Platform.getInstance().isEclipseBased()) {
            // Check if the context has to be closed
            int clientCloseMode = context.getCloseMode();
            // Modes 1 to 3 pick the script emitted in encodeCloseProcess. Any other positive value
            // still writes the page but with an empty script.
            if (clientCloseMode>0) {
                // Get the value that is used by the script
                Object clientCloseValue = context.getCloseValue();
                // Reset the context close mode so that this is not done twice
                context.closeProcess(0,null);
                // Render the close process
                context.startCustomRendering();
                encodeCloseProcess(context, viewRoot, w, clientCloseMode, clientCloseValue);
                context.endCustomRendering();
            }
        }
    }

    /**
     * Emit the script to close the current XSP process.
     *  
     * @param context
     * @param viewRoot
     * @param w
     * @param clientCloseMode
     * @param clientCloseValue
     * @throws IOException
     */
    protected void encodeCloseProcess(FacesContextEx context, UIViewRootEx viewRoot, ResponseWriter w,
        int clientCloseMode, Object clientCloseValue) throws IOException {
        // Sets the close option
        SessionData sessionData = context.getSessionData();

		w.write("<!DOCTYPE ");
		w.write(viewRoot.getDocType());
		w.write(">");
		writeln(w);
		w.startElement(HTML, viewRoot);
		boolean docTypeXhtml = viewRoot.isDocTypeXhtml();
		encodeHtmlNS(context, viewRoot, w, docTypeXhtml);
		encodeHtmlAttributes(context, viewRoot, w, docTypeXhtml);
		writeln(w);
		// Output the head node
		w.startElement(HEAD, viewRoot);	
		writeln(w);
		// The close page gets only common and customizer resources, and none of the page or
		// end-of-page resources.
		List<Resource> resources = buildResourceList(context, viewRoot, true, true, false, false);
		encodeResourcesList(context, viewRoot, w, resources);
		w.endElement(HEAD);	
		writeln(w);
		// Output the body node
		w.startElement(BODY, viewRoot);	
		writeln(w);

		boolean running = false;
		FacesContextExImpl exContext = context instanceof FacesContextExImpl ? (FacesContextExImpl)context : null;
		if(exContext!=null && exContext.isRunningContext("Notes")) {
			running = true;
		}
		// The bridge inputs are written either on the Notes platform or in a Notes running
		// context.
		if(Platform.getInstance().isPlatform("Notes") || running) {
			w.startElement("input", viewRoot);
			w.writeAttribute("type", "hidden", null);
			w.writeAttribute("id", "XspBridgeIn", null);
			w.endElement("input");
			writeln(w);
			w.startElement("input", viewRoot);
			w.writeAttribute("type", "hidden", null);
			w.writeAttribute("id", "XspBridgeOut", null);
			w.endElement("input");
			writeln(w);
		}

		// Write the script part
		w.startElement(SCRIPT, viewRoot);
		w.writeAttribute("type", TEXT_JAVASCRIPT, null);
		writeln(w);
		switch(clientCloseMode) {
			case 1: {
				// Modes 1 and 2 write nothing when there is no session data, which leaves an empty
				// script element.
				if(sessionData!=null) {
    		        String cp =  sessionData.getComponentParameters().getAsJson();
    		        StringBuilder b = new StringBuilder();
    			    b.append("  XSP.setComponentMode(");
    			    // The close value is turned into a string first, so a null value becomes the
    			    // text "null" inside a quoted JavaScript string.
    			    JSUtil.addString(b, String.valueOf(clientCloseValue));
    			    b.append(",");
    			    JSUtil.addString(b, cp);
    			    b.append(");\n");
    			    w.write(b.toString());
                }
			} break;
			case 2: {
				if(sessionData!=null){
					StringBuilder b = new StringBuilder();
					b.append("  XSP.setComponentMode(");
					JSUtil.addString(b, String.valueOf(clientCloseValue));
					b.append(",null);\n");
					w.write(b.toString());
				}
			} break;
			case 3: {
				StringBuilder b = new StringBuilder();
				b.append("  XSP.addOnLoad(function(){ XSP._setAllowDirtySubmit(");
				JSUtil.addString(b, String.valueOf(clientCloseValue));
				b.append("); } ); \n");
				w.write(b.toString());
			} break;

		}
		w.endElement(SCRIPT);
		writeln(w);

		// End the body node	
		w.endElement(BODY);	
		writeln(w);
		// End the document
		w.endElement(HTML);
    }

	protected void encodeBeginPage(FacesContext context, ResponseWriter w,
			UIViewRootEx viewRoot) throws IOException {
		FacesContextExImpl exContext	= context instanceof FacesContextExImpl ? (FacesContextExImpl)context : null;
		XspHttpServletResponse http	 = exContext!=null ? exContext.getXspResponse() : null;
		
		// First, switch to the header part.
		// This writer will collect all the resources and write them at the end of the page
		if(http!=null) {
			http.switchToHeader(w);
		}
		encodeHtmlBegin(context, viewRoot, w);
		
		// This part is the body part of the Html document.
		if(http!=null) {
			http.switchToBody(w);
		}
		else {
		    // When there is no response wrapper we have only one page to be processed
		    encodeHtmlHead(context, viewRoot, w);
		}
		encodeHtmlBodyStart(context, viewRoot, w);
    }
    protected static void writeln(ResponseWriter w) throws IOException {
    	JSUtil.writeln(w);
    }

	protected void encodeEndPage(FacesContext context, ResponseWriter w, UIViewRootEx viewRoot) throws IOException {
    	FacesContextExImpl exContext = context instanceof FacesContextExImpl ? (FacesContextExImpl)context: null;
    	XspHttpServletResponse http = exContext!=null ? exContext.getXspResponse(): null;
    	
		// Write the resources as when the source is Java or JSF
		if(http==null) {
			List<Resource> resources = buildResourceList(context, viewRoot, false, false, false, true);
			encodeResourcesList(context, viewRoot, w, resources);
    	}

		// Generate the closing tags to the Html document
		encodeHtmlEnd(viewRoot,w);
		
		// That's it, we can finally write the header
		if(http!=null) {
			http.switchToHeader(w);
		}
		
		// This part is the head part of the Html document after the body part.
		// This is required when the source is Domino, because we do not know which components will be used
		// during the generation of the page.
		if(http!=null) {
			// This is reached only with a response wrapper, so the head is written exactly once in
			// each path.
			encodeHtmlHead(context, viewRoot, w);
			
			// We're done, write the direct output that will be reused latter
			http.switchToBody(w);
		}
    }

	protected void encodeHtmlBegin(FacesContext context, UIViewRootEx viewRoot,
			ResponseWriter w) throws IOException {
		w.write("<!DOCTYPE ");
		w.write(viewRoot.getDocType());
		w.write(">");
		writeln(w);
		w.startElement(HTML, viewRoot);
		
		boolean docTypeXhtml = viewRoot.isDocTypeXhtml();
		
		encodeHtmlNS(context, viewRoot, w, docTypeXhtml);
		encodeHtmlAttributes(context, viewRoot, w, docTypeXhtml);
		encodeHtmlManifest(context, viewRoot, w, docTypeXhtml);
		
		writeln(w);
	}

	protected void encodeHtmlNS(FacesContext context, UIViewRootEx viewRoot,
			ResponseWriter w, boolean docTypeXhtml) throws IOException {
		// The alternative is to write it in a template
		if(docTypeXhtml) {
			w.writeAttribute("xmlns","http://www.w3.org/1999/xhtml",null);
		}
	}

	protected void encodeHtmlAttributes(FacesContext context,
			UIViewRootEx viewRoot, ResponseWriter w, boolean docTypeXhtml)
		throws IOException {
		// Dir attribute
		String dir = viewRoot.getDir();
		if(StringUtil.isNotEmpty(dir)) {
			w.writeAttribute("dir",dir,"dir");
		}

		// Lang attribute
		String lang = viewRoot.getLocale().getLanguage();
		if(StringUtil.isNotEmpty(lang)) {
			w.writeAttribute("lang",lang,"lang");

			if(docTypeXhtml) {
				w.writeAttribute("xml:lang",lang,"lang");
			}
		}

		// Write the unknown attributes
		AttrsUtil.encodeAttrs(context, w, viewRoot);
	}

	protected void encodeHtmlManifest(FacesContext context,
			UIViewRootEx viewRoot, ResponseWriter w, boolean docTypeXhtml)
		throws IOException {
		// Manifest attribute
		String pageManifest = viewRoot.getPageManifest();
		if(StringUtil.isNotEmpty(pageManifest)) {
			w.writeAttribute(MANIFEST,pageManifest,"pageManifest");
		}
	}

	protected void encodeHtmlBodyStart(FacesContext context, UIViewRootEx viewRoot,
			ResponseWriter w) throws IOException {
		w.startElement(BODY, viewRoot);
		
		// Do the style attribute
		String s = viewRoot.getStyle();
		if(StringUtil.isNotEmpty(s)) {
			w.writeAttribute(STYLE,s,"style");
		}
		s = viewRoot.getStyleClass();
		if(StringUtil.isNotEmpty(s)) {
			w.writeAttribute(CLASS,s,"styleClass");
		}
		writeln(w);
	}
	
	protected void encodeHtmlHead(FacesContext context, UIViewRootEx viewRoot,
			ResponseWriter w) throws IOException {
		w.startElement(HEAD, viewRoot);
		writeln(w);
		
		// Check for Cookie enabled
		encodeCheckCookie(context, viewRoot, w);
		
		// include the meta tag indicating the content type used by the server when such property is specified
		if (context instanceof FacesContextEx && "true".equals(((FacesContextEx)context).getProperty("xsp.html.meta.contenttype")) ) {
			String contentType = w.getContentType();
			String characterSet = w.getCharacterEncoding();
			if(StringUtil.isNotEmpty(characterSet)){
				contentType +="; charset="+characterSet;
			}
			w.startElement(META, viewRoot);
			w.writeAttribute(HTTPEQUIV, "Content-Type", null);
			w.writeAttribute(CONTENT,contentType,null);
			w.endElement(META);
			writeln(w);
		}
		
		// Base tag
		ViewRootBaseUrl base = viewRoot.getPageBaseUrl();
		if(base!=null) {
			String uri = base.getHref();
			if(StringUtil.isNotEmpty(uri)) {
				w.startElement(BASE, viewRoot);
				w.writeURIAttribute(HREF, uri, null);
				uri = base.getTarget();
				if(StringUtil.isNotEmpty(uri)) {
					w.writeURIAttribute(TARGET, uri, null);
				}
				w.endElement(BASE);
				writeln(w);
			}
		}
		
		// Title
		String title = viewRoot.getPageTitle();
		// A null title still produces an empty title element, which is always written.
		if(title==null) {
			title = "";
		}
		// By default we are escaping the content of the title
		w.startElement(TITLE, viewRoot);
		// writeText escapes the title, so markup in the page title is shown as text.
		w.writeText(title, "pageTitle");
		w.endElement(TITLE);
		writeln(w);

		// Icon
        String pageIcon = viewRoot.getPageIcon();
        if (StringUtil.isNotEmpty(pageIcon)){
            String url = HtmlRendererUtil.getImageURL(context, pageIcon);
            w.startElement(LINK, viewRoot);
            w.writeAttribute(REL, REL_SHORTCUT_ICON, null);
            w.writeURIAttribute(HREF, url, null);
            w.endElement(LINK);
            writeln(w);
        }

		// Now write the resource list
		List<Resource> resources = buildResourceList(context, viewRoot, true, true, true, true);
		encodeResourcesList(context, viewRoot, w, resources);

		// No more resources
		w.endElement(HEAD);	
		writeln(w);
	}

	protected void encodeHtmlEnd(UIViewRootEx viewRoot, ResponseWriter w) throws IOException {
		// End the body node
		w.endElement(BODY);	
		writeln(w);

		// End the document
		w.endElement(HTML);
	}
	
	/**
	 * Function that checks that cookies are enabled for the current client.
	 * This is done only when URLs are not encoded, for a new session whose id
	 * was not received from a cookie: the emitted script redirects to the
	 * session-encoded URL of the page when the browser has cookies disabled.
	 */
	protected void encodeCheckCookie(FacesContext contextJ, UIViewRootEx viewRoot,
			ResponseWriter w) throws IOException {
		ExternalContext  context = contextJ.getExternalContext();
		
		// Now, the notes/Domino version
		if(context instanceof ExternalContextEx && ((ExternalContextEx)context).isDonotEncodeUrl()) {
			// We should run this function only when a new session has been created
			HttpSession session = (HttpSession)contextJ.getExternalContext().getSession(false);
			if(session==null) {
				return;
			}
			if(!session.isNew()) {
				return;
			}
			HttpServletRequest request = (HttpServletRequest)contextJ.getExternalContext().getRequest();
			if(request.isRequestedSessionIdFromCookie()) {
				// Cookie are enabled
				return;
			}
			// We need to write the script to check if cookies can be enabled.
			w.startElement(SCRIPT, viewRoot);
			w.writeAttribute("type", TEXT_JAVASCRIPT,null);
			HttpServletResponse response = (HttpServletResponse)contextJ.getExternalContext().getResponse();
			String httpUrl = composeFullURL(request);
			// encodeURL adds the session id, so a browser without cookies is redirected to a URL
			// that keeps the session.
			String url = response.encodeURL(httpUrl);
			StringBuilder b = new StringBuilder();
			b.append("if(!navigator.cookieEnabled)window.location.href=");
			JSUtil.addString(b,url);
			b.append(";");
			w.write(b.toString());
			w.endElement(SCRIPT);
			writeln(w);
		}
	}
	
	public static String composeFullURL(HttpServletRequest request) {
		StringBuilder b = new StringBuilder();
		
		// Scheme
		String s = request.getScheme();
		b.append(s);
		b.append("://");
		
		// Server name
		b.append(request.getServerName());
		// Port
		if(s.equals("http") && request.getServerPort()!=80) {
			b.append(":");
			b.append(request.getServerPort());
		}
		if(s.equals("https") && request.getServerPort()!=443) {
			b.append(":");
			b.append(request.getServerPort());
		}
		
		// Path
		s = request.getContextPath();
		if(StringUtil.isNotEmpty(s)) {
			b.append(s); // This should start with a slash
		}

		// Servlet path
		s = request.getServletPath();
		if(StringUtil.isNotEmpty(s)) {
			b.append(s); // This should start with a slash
		}

		// Path
		s = request.getPathInfo();
		if(StringUtil.isNotEmpty(s)) {
			b.append(s); // This should start with a slash
		}
		
		// Query string
		s = request.getQueryString();
		if(StringUtil.isNotEmpty(s)) {
			b.append("?");
			b.append(s);
		}
		
		return b.toString();
	}
	
	protected void writeDivEnvelope(FacesContext context, ResponseWriter w,
			UIViewRootEx viewRoot) throws IOException {
		FacesContextExImpl exContext	= context instanceof FacesContextExImpl ? (FacesContextExImpl)context : null;
		XspHttpServletResponse http	 = exContext!=null ? exContext.getXspResponse() : null;
		
		// First, switch to the header part.
		// This writer will collect all the resources and write them at the end of the page
		if(http!=null) {
			http.switchToHeader(w);
		}
		encodeDivBegin(viewRoot, w);
		
		// This part is the body part of the Html document.
		if(http!=null) {
			http.switchToBody(w);
		}
		else {
		    // When there is no response wrapper we have only one page to be processed
			List<Resource> resources = buildResourceList(context, viewRoot, true, true, true, false);
			encodeResourcesList(context, viewRoot, w, resources);
		}
    }

	protected void encodeEndDiv(FacesContext context, ResponseWriter w, UIViewRootEx viewRoot) throws IOException {
    	FacesContextExImpl exContext = context instanceof FacesContextExImpl ? (FacesContextExImpl)context: null;
    	XspHttpServletResponse http = exContext!=null ? exContext.getXspResponse(): null;
    	
		// Write the resources as when the source is Java or JSF
		if(http==null) {
			List<Resource> resources = buildResourceList(context, viewRoot, false, false, false, true);
			encodeResourcesList(context, viewRoot, w, resources);
    	}

		// Generate the closing tags to the Html document
		encodeDivEnd(viewRoot,w);
		
		// That's it, we can finally write the header
		if(http!=null) {
			// With a wrapper, all resources are written into the header buffer, which comes before
			// the div in the output.
			http.switchToHeader(w);
			
			// First we dump all the resources used during this phase
			List<Resource> resources = buildResourceList(context, viewRoot, true, true, true, true);
			encodeResourcesList(context, viewRoot, w, resources);

			// We're done, write the direct output that will be reused latter
			http.switchToBody(w);
		}
    }

	protected void encodeDivBegin(UIViewRootEx viewRoot,
			ResponseWriter w) throws IOException {
		w.startElement(DIV, viewRoot);
		// Do the style attribute
		String s = viewRoot.getStyle();
		if(StringUtil.isNotEmpty(s)) {
			w.writeAttribute(STYLE,s,"style");
		}
		s = viewRoot.getStyleClass();
		if(StringUtil.isNotEmpty(s)) {
			w.writeAttribute(CLASS,s,"styleClass");
		}
	}
	
	protected void encodeDivEnd(UIViewRootEx viewRoot, ResponseWriter w) throws IOException {
		// No more resources
		w.endElement(DIV);	
	}

	/**
	 * The flags pick the resource groups, always in this order: common, customizer, page, then
	 * end-of-page. Duplicates across groups are kept.
	 */
	protected List<Resource> buildResourceList(FacesContext context, UIViewRootEx viewRoot, boolean common, boolean customizer, boolean page, boolean encode) throws IOException {
		List<Resource> list = new ArrayList<Resource>();
		if(common) {
			addCommonResources(context, viewRoot, list);
		}
		if(customizer) {
			addCustomizerResources(context, viewRoot, list);
		}
		if(page) {
			addPageResources(context, viewRoot, list);
		}
		if(encode) {
			addEncodeResources(context, viewRoot, list);
		}
		return list;
	}
	
	protected void addCommonResources(FacesContext context, UIViewRootEx viewRoot, List<Resource> list) throws IOException {
		// Nothing for now...
	}
	
	protected void addCustomizerResources(FacesContext context, UIViewRootEx viewRoot, List<Resource> list) throws IOException {
		// This cast assumes a FacesContextEx; any other context throws a ClassCastException.
		FacesContextEx exContext = (FacesContextEx)context;
		
		RequestParameters requestParams = exContext.getRequestParameters();
		if(requestParams!=null) {
			List<RequestParameters.ResourceProvider> resourceProviders = requestParams.getResourcesProviders();
			if(resourceProviders!=null) {
				// Providers are queried in list order. Null results are skipped.
				for(int i=0,size=resourceProviders.size(); i<size; i++) {
					RequestParameters.ResourceProvider provider = resourceProviders.get(i);
					List<Resource> localResources = provider.getResources(context);
					if (localResources!=null) {
						list.addAll(localResources);
					}
				}
			}
		}
	}
	
	protected void addPageResources(FacesContext context, UIViewRootEx viewRoot, List<Resource> list) throws IOException {
		// This is the list of all the resources for a page
		List<Resource> resources = viewRoot.getResources();
		if(resources!=null) {
			list.addAll(resources);
		}
	}
	protected void addEncodeResources(FacesContext context, UIViewRootEx viewRoot, List<Resource> list) throws IOException {
		// This function when used in the right context, will register all the
		// resources that need to be written at the end of the page
		// (when running in the Notes or Domino context)
		List<Resource> resources = viewRoot.getEncodeResources();
		if(resources!=null) {
			list.addAll(resources);
		}
	}
	protected void encodeResourcesList(FacesContext context, UIViewRootEx viewRoot, ResponseWriter w, List<Resource> list) throws IOException{
		if(list!=null && !list.isEmpty()) {
			for(Resource r: list) {
				encodeResource(context, viewRoot, w, r);
			}
		}
	}

	protected void encodeResource(FacesContext context, UIViewRootEx viewRoot, ResponseWriter w, Resource resource) throws IOException {
		// Resources that are not rendered, or that are not EncodableObject, are skipped without
		// output.
		if(!resource.isRendered()) {
			return;
		}
		if(!(resource instanceof EncodableObject)) {
			return;
		}
		EncodableObject renderable = (EncodableObject)resource;
		// The resource writes itself, so the writer passed in here is not used.
		renderable.encodeObject(context, viewRoot);
    }
}
