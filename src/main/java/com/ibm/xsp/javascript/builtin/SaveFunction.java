/*
 * Implements a script function that saves the current page by calling save on the view root above
 * the component that owns the script. It always returns undefined.
 */
package com.ibm.xsp.javascript.builtin;

import com.ibm.jscript.JSContext;
import com.ibm.jscript.JavaScriptException;
import com.ibm.jscript.types.FBSUndefined;
import com.ibm.jscript.types.FBSValue;
import com.ibm.jscript.types.FBSValueVector;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.javascript.ServerSideLocalObject;
import com.ibm.xsp.util.FacesUtil;

import javax.faces.component.UIComponent;

/**
 * Function which saves the current page through its view root.
 * 
 */
public class SaveFunction extends AbstractServerSideFunction {
    private static final long serialVersionUID = -1L;
    
    public SaveFunction(JSContext jsContext, String functionName, String param){
        super(jsContext, functionName, param);
    }
    
    @Override
    protected FBSValue call(FBSValueVector argVector, ServerSideLocalObject scriptscope) throws JavaScriptException {
        UIComponent component = scriptscope.getComponent();
        // With no current component, nothing is saved and no error is raised.
        if(component!=null) {
            // The root must be a UIViewRootEx; any other root type fails here with a
            // ClassCastException.
            UIViewRootEx root = (UIViewRootEx)FacesUtil.getViewRoot(component);
            root.save();
        }
        return FBSUndefined.undefinedValue;
    }
}
