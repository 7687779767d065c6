/*
 * Holds one navigation rule: an outcome mapped to a view id, plus a redirect flag. Each value
 * comes from its field when set, or else from a value binding of the same name. When neither
 * source gives a redirect value, the navigation handler's default is used. State saving stores the
 * parent state and all four fields in a five-slot array, which restoreState reads back in the same
 * order.
 */
package com.ibm.xsp.application;

import com.ibm.xsp.complex.ValueBindingObjectImpl;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Navigation rule mapping an outcome to a view.
 */
public class NavigationRule extends ValueBindingObjectImpl {

    private String  _outcome;
    private String  _viewId;
    private boolean _redirectSet;
    private boolean _redirect;
    
    public String getOutcome() {
        // A null field means unset, so the binding is evaluated again on every call and its result
        // is never cached.
        if (_outcome == null) {
            ValueBinding vb = getValueBinding("outcome");
            if (vb != null) {
                return (String)vb.getValue(getFacesContext());
            }
        }
        return _outcome;
    }

    public void setOutcome(String outcome) {
        _outcome = outcome;
    }

    public String getViewId() {
        if (_viewId == null) {
            ValueBinding vb = getValueBinding("viewId");
            if (vb != null) {
                return (String)vb.getValue(getFacesContext());
            }
        }
        return _viewId;
    }

    public void setViewId(String viewId) {
        _viewId = viewId;
    }
    
    public boolean isRedirect() {
        // _redirectSet separates an explicit false from never set, because a primitive boolean
        // cannot be null.
        if ( _redirectSet ) {
            return _redirect;
        }
        ValueBinding vb = getValueBinding("redirect");
        if( vb!=null ) {
            Object v = vb.getValue(getFacesContext());
            if( v!=null ) {
                return (Boolean)v;
            }
        }
        return NavigationHandlerImpl.isDefaultRedirect();
    }
    
    public void setRedirect(boolean r) {
        _redirect = r;
        _redirectSet = true;
    }
    
    @Override
    public String toString() {
        return _outcome + "=" + _viewId;
    }

    @Override
    public Object saveState(FacesContext context) {
        Object[] save = new Object[5];
        save[0] = super.saveState(context);
        save[1] = _outcome;
        save[2] = _viewId;
        save[3] = _redirectSet;
        save[4] = _redirect;
        return save;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        // Slot order must match saveState exactly.
        Object[] save = (Object[])state;
        super.restoreState(context, save[0]);
        _outcome = (String)save[1];
        _viewId = (String)save[2];
        _redirectSet = (Boolean)save[3];
        _redirect = (Boolean)save[4];
    }
}
