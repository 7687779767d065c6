/*
 * Holds the href and target of a page's base URL. Each is read from its own field once set,
 * otherwise from the value binding of the same name, and is null when neither exists.
 */
package com.ibm.xsp.complex;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * The base URL of a page (the HTML base element): its href and target.
 */
public class ViewRootBaseUrl extends ValueBindingObjectImpl {

    private String _href;
    private String _target;

    public String getHref() {
        if (_href != null) {
            return _href;
        }
        ValueBinding vb = getValueBinding("href");
        // The bound result is cast, not converted, so it must be a String or null.
        return vb != null ? (String) vb.getValue(getFacesContext()) : null;
    }

    public void setHref(String href) {
        _href = href;
    }

    public String getTarget() {
        if (_target != null) {
            return _target;
        }
        ValueBinding vb = getValueBinding("target");
        return vb != null ? (String) vb.getValue(getFacesContext()) : null;
    }

    public void setTarget(String target) {
        _target = target;
    }

    @Override
    public Object saveState(FacesContext context) {
        // The state holds three slots: the base state, then href, then target. restoreState reads
        // the same indexes, so the two methods must change together.
        return new Object[] { super.saveState(context), _href, _target };
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] s = (Object[]) state;
        super.restoreState(context, s[0]);
        _href = (String) s[1];
        _target = (String) s[2];
    }
}
