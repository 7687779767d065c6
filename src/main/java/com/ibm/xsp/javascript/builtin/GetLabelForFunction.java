/*
 * Implements a script function that returns the label component attached to another component. The
 * first argument names that component either by id or by passing the component object itself. Any
 * input that cannot be resolved yields script null rather than an error.
 */
package com.ibm.xsp.javascript.builtin;

import com.ibm.jscript.InterpretException;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.types.FBSNull;
import com.ibm.jscript.types.FBSUtility;
import com.ibm.jscript.types.FBSValue;
import com.ibm.jscript.types.FBSValueVector;
import com.ibm.xsp.javascript.ServerSideLocalObject;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.FacesUtilExtsn;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Function which retrieves the label of a component
 * 
 */
public class GetLabelForFunction extends AbstractServerSideFunction {
    private static final long serialVersionUID = -1L;
    
    public GetLabelForFunction(JSContext jsContext, String functionName, String param){
        super(jsContext, functionName, param);
    }

    @Override
    protected FBSValue call(FBSValueVector argVector, ServerSideLocalObject scriptscope) throws InterpretException {
        UIComponent component = null;
        
        FBSValue val = argVector.get(0);
        // A script null or undefined argument returns null without any lookup.
        if ((val.isNull()) || val.isUndefined()) {
            return FBSNull.nullValue;
        }
        
        if (val.isString()) {
            String userclient = val.stringValue();
            component = scriptscope.getComponent();
            // When no current component exists, the search starts from the view root of the current
            // FacesContext.
            if (component == null) {
                // Search from the view root
                component = FacesContext.getCurrentInstance().getViewRoot();
            }
            // Find the component with the given id
            component = FacesUtil.getComponentFor(component, userclient);
            // An id that matches no component returns null instead of throwing, unlike
            // getClientId.
            if (component == null) {
                return FBSNull.nullValue;
            }
        } else if (val.isObject()) {
            // An object argument is unwrapped to its Java value. Anything that is not a
            // UIComponent, such as a plain script object, returns null.
            Object value = val.toJavaObject();
            if (!(value instanceof UIComponent)) {
                return FBSNull.nullValue;
            }
            component = (UIComponent)value;
        }

        // The label lookup is delegated to FacesUtilExtsn.getLabelFor, and its result is wrapped
        // for this function's JavaScript context.
        UIComponent lbl = FacesUtilExtsn.getLabelFor(component);
        return FBSUtility.wrap(getJSContext(), lbl);
    }
}
