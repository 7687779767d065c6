/*
 * Declares a renderer type whose subclasses write a given Resource for a component, and may throw
 * IOException while writing.
 */
package com.ibm.xsp.render;

import com.ibm.xsp.resource.Resource;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.render.Renderer;

public abstract class ResourceRenderer extends Renderer {
    public abstract void encodeResource(FacesContext context,UIComponent component,Resource resource) throws IOException;
}
