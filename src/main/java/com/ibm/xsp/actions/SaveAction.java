/*
 * Saves every data source of the current view, then returns a page name for navigation. The name
 * is set directly or read from the "name" binding; when it is non-empty it is normalized before it
 * is returned. Any exception during the save or the name lookup is wrapped in one
 * EvaluationExceptionEx.
 */
package com.ibm.xsp.actions;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.binding.MethodBindingEx;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.exception.EvaluationExceptionEx;

import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodNotFoundException;
import javax.faces.el.ValueBinding;

public class SaveAction extends MethodBindingEx {

    // Navigation
    private String _name;
    
    // Constructor
    public SaveAction() {
    }

    
    

    // Navigation?
    public String getName() {
        if(_name==null) {
            ValueBinding vb = getValueBinding("name");
            if(vb!=null) {
                // The binding must yield a String or null. Any other type throws
                // ClassCastException, which is caught and wrapped when reached from invoke.
                return (String)vb.getValue(FacesContext.getCurrentInstance());
            }
        }
        return _name;
    }
    public void setName(String name) {
        this._name = name;
    }


    //
    // State Management
    //
    @Override
    public Object saveState(FacesContext context) {
        Object[] state = new Object[2];
        state[0] = super.saveState(context);
        state[1] = _name;
        return state;
    }

    @Override
    public void restoreState(FacesContext context, Object obj) {
        Object[] state = (Object[])obj;
        super.restoreState(context,state[0]);
        _name = (String)state[1];
    }
    
    
    //////////////////////////////////////////////////////////////////////
    // ActionListener Interface
    //////////////////////////////////////////////////////////////////////

    @Override
    public Object invoke(FacesContext context, Object[] params) throws EvaluationException, MethodNotFoundException {
        // Save all the data sources
        try {
            UIViewRootEx uiViewRoot = (UIViewRootEx)context.getViewRoot();
            // A view root of another type fails the cast above, and that exception is wrapped
            // below.
            if(uiViewRoot!=null) {
                uiViewRoot.save();
            }
            
            // Navigation?
            String name = getName();
            // Only non-empty names are normalized; null or "" is returned unchanged.
            if(StringUtil.isNotEmpty(name)) {
                name = normalizePageName(context, name);
            }
            return name;
        }catch(Exception ex) {
            throw new EvaluationExceptionEx(ResourceHandler.getString("SaveAction.Errorwhilesavingdatasources"),ex,this);
        }
    }

    @Override
    public Class getType(FacesContext context) throws MethodNotFoundException {
        return String.class;
    }
}
