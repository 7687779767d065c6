/*
 * Implements a script function that returns the form enclosing the component that owns the current
 * script. The form is found through FacesUtil.getForm and wrapped as a script value for this
 * function's JavaScript context.
 */
package com.ibm.xsp.javascript.builtin;

import com.ibm.jscript.InterpretException;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.types.FBSUtility;
import com.ibm.jscript.types.FBSValue;
import com.ibm.jscript.types.FBSValueVector;
import com.ibm.xsp.javascript.ServerSideLocalObject;
import com.ibm.xsp.util.FacesUtil;

import javax.faces.component.UIForm;

/**
 * Implementation of getForm().
 * 
 */
public class GetFormFunction extends AbstractServerSideFunction {
	private static final long serialVersionUID = -6228107563355391066L;
    
    public GetFormFunction(JSContext jsContext, String functionName, String param){
        super(jsContext, functionName, param);
    }
    
    @Override
    protected FBSValue call(FBSValueVector argVector, ServerSideLocalObject scriptscope) throws InterpretException {
        // The scope's component is passed on as is, even when it is null.
        UIForm form = FacesUtil.getForm(scriptscope.getComponent());
        return FBSUtility.wrap(getJSContext(), form);
    }
}
