package com.ibm.xsp.javascript.builtin;

import com.ibm.jscript.InterpretException;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.types.FBSUtility;
import com.ibm.jscript.types.FBSValue;
import com.ibm.jscript.types.FBSValueVector;
import com.ibm.xsp.javascript.ServerSideLocalObject;
import com.ibm.xsp.util.FacesUtil;

import javax.faces.component.UIComponent;

/**
 * Function which retrieves a component from its id.
 * <p>
 * It relies on FacesUtil.getComponentFor
 * </p>
 * 
 */
public class GetComponentFunction extends AbstractServerSideFunction {
    private static final long serialVersionUID = -3869188494262918919L;
    
    public GetComponentFunction(JSContext jsContext, String functionName, String param){
        super(jsContext, functionName, param);
    }
    
    @Override
    protected FBSValue call(FBSValueVector argVector, ServerSideLocalObject scriptscope) throws InterpretException {
        // If there's no component, do not return a result
        UIComponent component = scriptscope.getComponent();
        // Returns a Java null, not a script null value, when there is no current component.
        if(component==null) {
            return null;
        }
        
        // Argument 0 is read without a size check, so a call without arguments fails here.
        component = FacesUtil.getComponentFor(component, argVector.get(0).stringValue());
        return FBSUtility.wrap(getJSContext(), component);
    }
}
