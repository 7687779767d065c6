/*
 * Document action with the same confirm behaviour as the plain confirm action. Event and message
 * come from a set value or a binding, encoding is delegated to the shared static helper with the
 * confirm renderer type, and a lazily created id is kept in view state. Document lookup and var
 * handling come from the document action base.
 */
package com.ibm.xsp.actions;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.complex.EncodableObject;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

public abstract class AbstractDocumentConfirmAction extends AbstractDocumentAction implements EncodableObject {

	private String _event;
	private String _message;
	private String _id;
	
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
	 * Four slots with the parent's state first, and restoreState must read them back in this exact
	 * order.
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
        AbstractConfirmAction.encodeAction( context, component, this, AbstractConfirmAction.RENDERER_TYPE, getMessage() );
	}

	public String getClientId(FacesContext context) {
		// The id is created once and saved, so the suffix stays the same across requests.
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
