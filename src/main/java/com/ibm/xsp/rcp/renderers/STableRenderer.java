/*
 * Writes a fixed-size object element of type application/x-swt-xulrunner with a fixed name;
 * encodeEnd adds nothing beyond the base renderer.
 */
package com.ibm.xsp.rcp.renderers;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;

public class STableRenderer extends Renderer 
{

	public void encodeBegin(FacesContext context, UIComponent component)
			throws IOException 
	{
		super.encodeBegin(context, component);
		
		ResponseWriter writer = context.getResponseWriter();
		
		writer.startElement("object", component);
		// The id is a literal, so every instance on a page writes the same id "swtContainer".
		writer.writeAttribute("id", "swtContainer", null);
		writer.writeAttribute("type", "application/x-swt-xulrunner", null);
		writer.writeAttribute("name", "com.ibm.example.myexample.STableEx", null);

		
		// Size is fixed at 250 by 200 regardless of component properties.
		writer.writeAttribute("width", "250", null);

		writer.writeAttribute("height", "200", null);
		
		writer.writeAttribute("VIEWASTEXT", null, null);
		
		writer.endElement("object");
	}

	public void encodeEnd(FacesContext context, UIComponent component)
		throws IOException 
	{
		super.encodeEnd(context, component);	
	}
	
}
