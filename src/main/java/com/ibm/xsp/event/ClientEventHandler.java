/*
 * Holds a client-side event handler's type, render kit and script as strings, each either set
 * directly or resolved through a value binding. Each getter returns the stored field when it is
 * non-null; otherwise it evaluates the binding registered under the matching property name against
 * the current faces context, and does not cache the result. saveState and restoreState share one
 * four-slot array layout: superclass state first, then type, renderkit and script.
 */
package com.ibm.xsp.event;

import com.ibm.xsp.complex.ValueBindingObjectImpl;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

public final class ClientEventHandler extends ValueBindingObjectImpl {

    private String _type;
    private String _renderkit;
    private String _script;

    public String getRenderkit() {
        // A directly set value wins over a binding; with neither, null comes back.
        if(_renderkit==null) {
            ValueBinding vb = getValueBinding("renderkit");
            if (vb != null) {
                return (String) vb.getValue(getFacesContext());
            }
        }
        return _renderkit;
    }
    public void setRenderkit(String renderkit) { 
        this._renderkit = renderkit;
    }

    public String getScript() {
        if (_script == null) {
            ValueBinding vb = getValueBinding("script");
            if (vb != null) {
                return (String) vb.getValue(getFacesContext());
            }
        }
        return _script;
    }

    public void setScript(String script) {
        _script = script;
    }
    
    public String getType() {
        if (_type == null) {
            ValueBinding vb = getValueBinding("type");
            if (vb != null) {
                return (String) vb.getValue(getFacesContext());
            }
        }
        return _type;
    }

    public void setType(String type) {
        this._type = type;
    }


    
    // State save/restore
    
    public Object saveState(FacesContext context) {
        // The slot order here must match the reads in restoreState, or the fields come back
        // swapped.
        Object[] state = new Object[4];
        state[0] = super.saveState(context);
        state[1] = _type;
        state[2] = _renderkit;
        state[3] = _script;
        return state;
    }
    
    public void restoreState(FacesContext context, Object s) {
        Object[] state = (Object[]) s;
        super.restoreState(context, state[0]);
        this._type = (String)state[1];
        this._renderkit = (String)state[2];
        this._script = (String)state[3];
    }
}
