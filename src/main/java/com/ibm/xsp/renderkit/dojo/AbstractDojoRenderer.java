/*
 * Writes a component's client-side event handlers either as plain HTML attributes or, in Dojo
 * mode, as generated JavaScript functions attached to an element id and queued to run on page
 * load. encodeEvents can first fill each handler script from the component's attributes, then
 * takes one of the two paths.
 */
package com.ibm.xsp.renderkit.dojo;

import com.ibm.xsp.renderkit.html_extended.HtmlBasicRenderer;
import com.ibm.xsp.util.JavaScriptUtil;
import com.ibm.xsp.util.TypedUtil;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Abstract base Dojo renderer class.
 */
public abstract class AbstractDojoRenderer extends HtmlBasicRenderer {
    
    /**
     * Each events row is a pair of event name and script. When load is true, slot 1 is overwritten
     * with the component attribute named by slot 0. Only the first eventsLength rows are read.
     */
    public static void encodeEvents(FacesContext context, ResponseWriter writer, UIComponent component
    		, String[][] events, int eventsLength, boolean load, boolean dojo, String idDojo) throws IOException {
        if(load) {
        	Map attributes = TypedUtil.getAttributes(component);
        	for(int i=0; i<eventsLength; i++) {
        	    events[i][1] = (String)attributes.get(events[i][0]);
        	}
        }
        if(!dojo){
            for(int i=0; i<eventsLength; i++) {
            	if(events[i][1]!=null) {
            		writer.writeAttribute(events[i][0],events[i][1],events[i][0]);
            	}
            }
        }else{
            encodeDojoEvents(context, component, writer, idDojo, events, eventsLength);
        }
    }
    
    private static void encodeDojoEvents(FacesContext context, UIComponent component
    		, ResponseWriter writer, String id, String[][] events, int eventsLength) throws IOException {
        StringBuilder ssjs = new StringBuilder();

        for(int i=0; i<eventsLength; i++) {
            if(events[i][1]!=null) {
            	// Each script is wrapped in a function named by startMethodJS, then attached to
            	// the element id for the event name.
            	String methodEvent = "clientSide_"+events[i][0];
            	String js = events[i][1];
            	String eMethodEvent = events[i][0];
            	String computedName = JavaScriptUtil.startMethodJS(context, component, methodEvent , ssjs);
                ssjs.append(js);
                ssjs.append("\n");
                JavaScriptUtil.endMethodJS(ssjs);
                JavaScriptUtil.appendAttachEvent(ssjs, id, id, eMethodEvent, computedName, false, 2);
                ssjs.append("\n");
            }
        }
        // If no event had a script, nothing is queued for page load.
        if(ssjs.length()==0) {
            return;
        }
        JavaScriptUtil.addScriptOnLoad(ssjs.toString());
    }

}
