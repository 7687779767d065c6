/*
 * Renders a platform event component as a hidden div whose class is "XspHandler-" followed by the
 * event name. The div's onclick is set to the fire function of the child event handler listening
 * for "onevent". encodeBegin opens the div, encodeChildren adds the onclick attribute while the
 * start tag is still open, and encodeEnd adds the hidden style and closes it.
 */
package com.ibm.xsp.renderkit.html_extended;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.xp.XspEventHandler;
import com.ibm.xsp.component.xp.XspPlatformEvent;
import com.ibm.xsp.util.TypedUtil;

import java.io.IOException;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;

public class PlatformEventRenderer extends Renderer {
	
	public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
		super.encodeBegin(context, component);

		// Other component types write nothing here. encodeEnd still writes the style and closes a
		// div, so they rely on it being opened.
		if( !(component instanceof XspPlatformEvent) ) {
			return;
		}
		XspPlatformEvent event = (XspPlatformEvent)component;
		
		ResponseWriter writer = context.getResponseWriter();
		if(writer==null) {
			return;
		}
		writer.startElement("div", event);
		writer.writeAttribute("id", component.getClientId(context), null);
		writer.writeAttribute("class", "XspHandler-"+event.getEventName(), null);
	}
	
	@SuppressWarnings("unchecked")
	public void encodeChildren(FacesContext context, UIComponent component) throws IOException {
		if(component.getChildCount()>0) {
			ResponseWriter writer = context.getResponseWriter();
			if(writer==null) {
				return;
			}

			// Children are only scanned, never rendered. If several handlers match, each writes
			// onclick again.
			for( UIComponent c: TypedUtil.getChildren(component)) {
				if( (c instanceof XspEventHandler) && (StringUtil.equals(((XspEventHandler)c).getEvent(),"onevent")) ) {
					String onevent = EventHandlerRenderer.getFireEventFunction(context, c);						
					writer.writeAttribute("onclick", onevent, null);
				}
			}
		}
	}
	public boolean getRendersChildren() {
		return true;
	}
	public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
		ResponseWriter writer = context.getResponseWriter();
		if(writer==null) {
			return;
		}
		// Close the div
		writer.writeAttribute("style", "display:none", null);
		writer.endElement("div");

		super.encodeEnd(context, component);
	}
	
}
