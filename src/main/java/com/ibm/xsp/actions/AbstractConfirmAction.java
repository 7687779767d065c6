/*
 * Base for client-side confirm actions. It holds an event name and a message, each either set
 * directly or read from a value binding, and writes itself out through the confirm action renderer
 * when the message is non-empty. encodeObject hands off to the static encodeAction helpers, which
 * the document-based confirm action also reuses. The event, message and generated id are kept in
 * the saved view state, so they survive between requests.
 */
package com.ibm.xsp.actions;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.binding.MethodBindingEx;
import com.ibm.xsp.complex.EncodableObject;
import com.ibm.xsp.render.ActionRenderer;
import com.ibm.xsp.util.FacesUtil;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

public abstract class AbstractConfirmAction extends MethodBindingEx implements EncodableObject {

	private String _event;
	private String _message;
	private String _id;
	
	public static final String FAMILY="com.ibm.xsp.actions.Action";//$NON-NLS-1$
	public static final String RENDERER_TYPE="com.ibm.xsp.actions.Confirm"; //$NON-NLS-1$
	
	/**
	 * A directly set value wins. With none, a bound value is returned as evaluated, so the onclick
	 * default applies only when there is no binding or the set value is empty.
	 */
	public String getEvent() {
		if(_event==null) {
			ValueBinding vb = getValueBinding("event"); //$NON-NLS-1$
			if(vb!=null) {
		        return (String)vb.getValue(FacesContext.getCurrentInstance());
			}
		}
        return StringUtil.isEmpty(_event) ? "onclick" : _event; //$NON-NLS-1$
    }

    public void setEvent(String event) {
        this._event = event;
    }

    public String getMessage() {
		if(_message==null) {
			ValueBinding vb = getValueBinding("message"); //$NON-NLS-1$
			if(vb!=null) {
		        return (String)vb.getValue(FacesContext.getCurrentInstance());
			}
		}
        return _message;
    }

    public void setMessage(String message) {
        this._message = message;
    }

	/**
	 * Slot 0 holds the parent's state, and restoreState reads the same four slots in the same
	 * order, so both must change together.
	 */
	public Object saveState(FacesContext context) {
		Object va[] = new Object[4];
		va[0] = super.saveState(context);
		va[1] = _event;
		va[2] = _message;
		va[3] = _id;
		return va;
	}

	public void restoreState(FacesContext context, Object state) {
		Object va[] = (Object[])state;
		super.restoreState(context,va[0]);
		_event = (String)va[1];
		_message = (String)va[2];
		_id = (String)va[3];
	}

	public void encodeObject(FacesContext context, UIComponent component) throws IOException {
        // Get the properties from this object
        encodeAction(context, component, this, RENDERER_TYPE, getMessage() );
	}

    public static void encodeAction( FacesContext context, UIComponent component, MethodBindingEx action, String rendererType, String message ) {
    	// A missing or empty message means there is nothing to confirm, so nothing is written.
    	if(StringUtil.isEmpty(message)) {
    		return;
    	}
    	encodeAction( context, component, action, rendererType );
    }
    
    public static void encodeAction( FacesContext context, UIComponent component, MethodBindingEx action, String rendererType ) {
    	
    	// Only encode if every enclosing action group is a condition
    	ActionGroup g = action.getParent();
    	// Any enclosing group that is not a condition stops encoding, while an action with no
    	// group goes straight to the renderer lookup.
    	while(g!=null) {
    		if(!g.isCondition()) {
    			return;
    		}
    		g = g.getParent();
    	}

    	ActionRenderer r = (ActionRenderer)FacesUtil.getRendererAs(FacesUtil.getRenderer(context,FAMILY,rendererType),ActionRenderer.class);
    	// Without a registered renderer for this family and type, nothing is rendered.
    	if(r!=null) {
    		r.encodeAction(context,component,action);
    	}
    }

	public String getClientId(FacesContext context) {
		// The id is created once from the view root and then kept in saved state, so the client id
		// stays stable across requests. When there is an owning component, the id is appended to
		// that component's client id.
		if(_id==null) {
			_id = context.getViewRoot().createUniqueId();
		}

		UIComponent component = getComponent();
		if(component==null) {
			return _id;
		}
		return component.getClientId(context)+_id;
	}
}
