/*
 * Implements a script function that returns the client id of a component. By default this is the
 * component that owns the current script; when a non-empty id is given as the first argument, it
 * is the component found by that id, starting from the current one.
 */
package com.ibm.xsp.javascript.builtin;

import com.ibm.commons.util.StringUtil;
import com.ibm.jscript.InterpretException;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.types.FBSUtility;
import com.ibm.jscript.types.FBSValue;
import com.ibm.jscript.types.FBSValueVector;
import com.ibm.xsp.ajax.AjaxUtil;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.javascript.ServerSideLocalObject;
import com.ibm.xsp.util.FacesUtil;

import javax.faces.component.UIComponent;

/**
 * Function which retrieves the client component id of the current or another component.
 * <p>
 * It relies on AjaxUtil.computeComponentId()
 * </p>
 * 
 */
public class GetClientIdFunction extends AbstractServerSideFunction {
    private static final long serialVersionUID = -3829565058992315318L;
    
    public GetClientIdFunction(JSContext jsContext, String functionName, String param){
        super(jsContext, functionName, param);
    }
    
    @Override
    protected FBSValue call(FBSValueVector argVector, ServerSideLocalObject scriptscope) throws InterpretException {
        // If no component is specified, use this one
        UIComponent component = scriptscope.getComponent();
        // A missing first argument gives null, and both null and an empty string keep the current
        // component.
        String id = argVector.size()>=1 ? argVector.get(0).stringValue() : null;
        if(StringUtil.isNotEmpty(id)) {
            component = FacesUtil.getComponentFor(component, id);
        }
        // This is reached with null either when there is no current component and no id, or when
        // the id lookup finds nothing. The localized message is filled with the id and the
        // function name.
        if(component==null){
            String sMsg = StringUtil.format(ResourceHandler.getString("GetClientIdFunction.Invalidcomponentname"), id, "getClientId");
            throw new InterpretException( null, sMsg, new Object[] {});
        }
        
        String clientId = AjaxUtil.computeComponentId(scriptscope.getFacesContext(), component);
        return FBSUtility.wrap(clientId);
    }
}
