/*
 * Adds a list of extra attributes and a password flag to the text input, and keeps both in the
 * component's saved state. The flag comes from its field once set, otherwise from the password
 * value binding. It is false when neither exists or the binding yields null.
 */
package com.ibm.xsp.component;

import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.util.StateHolderUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Text input; a password input hides what is typed and never writes its value back.
 */
public class UIInputText extends UIInputEx implements FacesAttrsObject {

    private Boolean _password;
    private List<Attr> _attrs;

    public List<Attr> getAttrs() {
        return _attrs;
    }

    public void addAttr(Attr attr) {
        // The list is created on the first add, so getAttrs returns null until an attribute is
        // added.
        if (_attrs == null) {
            _attrs = new ArrayList<Attr>();
        }
        _attrs.add(attr);
    }

    public boolean isPassword() {
        if (_password != null) {
            return _password.booleanValue();
        }
        ValueBinding vb = getValueBinding("password"); //$NON-NLS-1$
        if (vb != null) {
            Boolean b = (Boolean) vb.getValue(getFacesContext());
            return b != null && b.booleanValue();
        }
        return false;
    }

    public void setPassword(boolean password) {
        _password = Boolean.valueOf(password);
    }

    @Override
    public Object saveState(FacesContext context) {
        // Slot 1 is null when the flag was never set directly, which keeps the binding in charge
        // after a restore. Slot 2 carries the attribute list.
        return new Object[] { super.saveState(context), _password, StateHolderUtil.saveList(context, _attrs) };
    }

    @Override
    @SuppressWarnings("unchecked")
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        _password = (Boolean) values[1];
        _attrs = (List<Attr>) StateHolderUtil.restoreList(context, this, values[2]);
    }
}
