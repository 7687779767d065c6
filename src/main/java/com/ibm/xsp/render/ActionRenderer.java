/*
 * Declares a renderer type whose subclasses render a component's action from a given
 * MethodBinding.
 */
package com.ibm.xsp.render;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.render.Renderer;

public abstract class ActionRenderer extends Renderer {
    public abstract void encodeAction(FacesContext context,UIComponent component,MethodBinding binding);
}
