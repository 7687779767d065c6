/*
 * Writes the script collector's gathered JavaScript once its rendering ends, after encodeBegin has
 * let the component prepare. During a partial refresh it first emits the page's CSS and JS
 * resources between XSP_UPDATE_HEADER comment markers. It then puts the plain, on-load and post
 * scripts in one script element, fenced by XSP_UPDATE_SCRIPT markers in update mode, and appends
 * time-zone and scroll code outside update mode. The ajax rendering flag is switched on for the
 * call and restored afterwards, and the collector is reset even when writing fails.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.xsp.ajax.AjaxUtil;
import com.ibm.xsp.complex.EncodableObject;
import com.ibm.xsp.component.UIScriptCollector;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.resource.Resource;
import com.ibm.xsp.util.JSUtil;
import com.ibm.xsp.util.TypedUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.faces.FacesWrapper;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;

public class ScriptCollectorRenderer extends Renderer { 
    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        ((UIScriptCollector)component).prepareRendering();
    }
    
    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        UIScriptCollector scrollcript = (UIScriptCollector) component;
        
        boolean ajaxPartialRefresh = AjaxUtil.isAjaxPartialRefresh(context);
        boolean oldRendering = false;
        // The previous rendering flag is kept so that a nested call does not switch it off too
        // early; the finally block puts it back.
        if(ajaxPartialRefresh) {
            oldRendering = AjaxUtil.isRendering(context);
            AjaxUtil.setRendering(context,true);
        }

        try {
            ResponseWriter writer = context.getResponseWriter();
        
            // First, runtime resources for a partial refresh are regenerated
            if(ajaxPartialRefresh && !oldRendering) {
		        UIViewRoot viewRoot = context.getViewRoot();
		        if(viewRoot instanceof UIViewRootEx) {
		            UIViewRootEx root = (UIViewRootEx)viewRoot;
		            List<Resource> cssJSResources = root.getEncodeResources();
		            if (null!=cssJSResources && !cssJSResources.isEmpty()) {
	                    writer.writeComment("XSP_UPDATE_HEADER_START");
	                    JSUtil.writeln(writer);
	                    // The renderer may be wrapped several times; the loop unwraps the chain
	                    // and keeps the last ViewRootRendererEx2 it meets, which is the innermost
	                    // one.
	                    Renderer r = context.getRenderKit().getRenderer(viewRoot.getFamily(), viewRoot.getRendererType());
		                ViewRootRendererEx2 viewRootRenderer = null;
	                    while(r!=null) {
	                        if(r instanceof ViewRootRendererEx2) {
	                            viewRootRenderer = (ViewRootRendererEx2)r;
	                        }
	                        r = (r instanceof FacesWrapper<?>)?(Renderer)((FacesWrapper<?>)r).getWrapped():null;
	                    }
	                    if (null!=viewRootRenderer) {
	                    	// Common partial-update resources go out before the view's own
	                    	// resources.
	                    	encodeResources(context, root, viewRootRenderer.getCommonPartialUpdateResources(context, root));
	                    }
	                    encodeResources(context, root, cssJSResources);
	                    writer.writeComment("XSP_UPDATE_HEADER_END");
	                    JSUtil.writeln(writer);
		            }
		        }
            }
            
            List<String> scripts = scrollcript.getScripts();
            List<String> scriptsOnLoad = scrollcript.getScriptsOnLoad();
            List<String> postScripts = scrollcript.getPostScripts();
            // Any non-null list produces the script element, so an empty but non-null list still
            // writes an empty script block.
            if(scripts!=null || scriptsOnLoad!=null || postScripts!=null) {
                // Update mode covers both a partial refresh and any request that names an ajax
                // component.
                boolean updateMode = ajaxPartialRefresh || AjaxUtil.getAjaxComponent(context)!=null;
                if(updateMode) {
                    writer.writeComment("XSP_UPDATE_SCRIPT_START");
                    JSUtil.writeln(writer);
                }
                
                writer.startElement("script", scrollcript);
                writer.writeAttribute("type", "text/javascript",null);
                JSUtil.writeln(writer);
                
                if (scripts != null) {
                    for (String value : scripts) {
                        JSUtil.writeln(writer);
                        writer.writeText(value, null);
                    }
                }
                
                // The on load scripts are wrapped in a single XSP.addOnLoad call
                if(scriptsOnLoad!=null) {
                    JSUtil.writeln(writer);
                    // All on-load scripts share one XSP.addOnLoad callback, placed between the
                    // plain scripts and the post scripts so that this order holds in the output.
                    writer.write("XSP.addOnLoad(function() {");
                    for(String value: scriptsOnLoad) {
                        JSUtil.writeln(writer);
                        writer.writeText(value, null);
                    }
                    JSUtil.writeln(writer);
                    writer.write("}); \n");
                }
                
                if (postScripts != null) {
                    for (String value : postScripts) {
                        JSUtil.writeln(writer);
                        writer.writeText(value, null);
                    }
                }
                
                // Invoke a method to initialize the client side timezone
                // This outputs some inline code so the call is done when first needed before load
                if(!updateMode) {
                    // The session's client time-zone state decides whether time-zone code is
                    // written. Only the value 2 does so, and encodeTimeZoneMethod may still skip
                    // it when the cookie exists.
                    int state = ((FacesContextEx)context).getSessionData().getClientTimeZoneState();
                    if(state==2) {
                        encodeTimeZoneMethod(context, writer);
                    }
                    encodeAutoScrollMethod(context, writer);
                }
            
                JSUtil.writeln(writer);
                writer.endElement("script");
                JSUtil.writeln(writer);
    
                if(updateMode) {
                    writer.writeComment("XSP_UPDATE_SCRIPT_END");
                    JSUtil.writeln(writer);
                }
            }
        } finally {
            if(ajaxPartialRefresh) {
                AjaxUtil.setRendering(context,oldRendering);
            }
            // reset runs in the finally block, so it happens even when writing throws.
            scrollcript.reset();
        }
    }
    
    //
    // If you don't use cookies then call this method to initialize the time zone from
    // client side JavaScript.
    //
    protected void encodeTimeZoneMethod(FacesContext context, ResponseWriter writer) throws IOException {
        // If the time zone cookie is present then the time zone is already initialized
        Map<String, String> requestCookieMap = TypedUtil.getRequestCookieMap(context.getExternalContext());
        if(requestCookieMap.containsKey("xspTimeZone")) {
            return;
        }
        // The emitted code is followed by a newline so that later script lines start on their own
        // line.
        ViewRootRenderer.emitTimeZoneMethod(writer);
        JSUtil.writeln(writer);
    }
    
    protected void encodeAutoScrollMethod(FacesContext context, ResponseWriter writer) throws IOException {
        UIViewRootEx viewRoot = (UIViewRootEx)context.getViewRoot();
        int scrollX = viewRoot.getScrollX();
        int scrollY = viewRoot.getScrollY();
        // Only a positive offset emits a call: for scrollX 0 and scrollY 120 the output is
        // XSP.scrollWindow(0,120); while 0,0 writes nothing.
        if(scrollX>0 || scrollY>0) {
            writer.write("XSP.scrollWindow(" + scrollX + "," + scrollY + ");");
            JSUtil.writeln(writer);                        
        }
    }
    
    private void encodeResources(FacesContext context,
                                  UIComponent component, List<Resource> resources) throws IOException
    {
        if (null==resources || resources.isEmpty()) {
			return;
		}
        for(Resource resource: resources) {
            // Only resources that are rendered and can encode themselves produce output; the
            // others in the list are skipped silently.
            if(resource.isRendered() && (resource instanceof EncodableObject)) {
                ((EncodableObject)resource).encodeObject(context,component);
            }
        }
    }
}
