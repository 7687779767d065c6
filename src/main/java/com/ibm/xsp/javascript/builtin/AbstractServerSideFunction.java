/*
 * Base class for server-side script built-in functions. The generic call receives the script
 * scope, casts it to ServerSideLocalObject and passes it to the subclass's typed call, so each
 * subclass works from the current component and FacesContext that the scope exposes. It provides
 * two helpers: one finds the view root above the scope's component, and the other builds an XPath
 * expression through the application's registered expression factories.
 */
package com.ibm.xsp.javascript.builtin;

import com.ibm.commons.xml.xpath.XPathException;
import com.ibm.commons.xml.xpath.XPathExpression;
import com.ibm.commons.xml.xpath.XPathExpressionFactory;
import com.ibm.jscript.InterpretException;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.JavaScriptException;
import com.ibm.jscript.types.BuiltinFunction;
import com.ibm.jscript.types.FBSObject;
import com.ibm.jscript.types.FBSValue;
import com.ibm.jscript.types.FBSValueVector;
import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.factory.FactoryLookup;
import com.ibm.xsp.javascript.ServerSideLocalObject;
import com.ibm.xsp.util.FacesUtil;

import java.util.Iterator;

import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

/**
 * Abstract function for getting resources on the server-side.
 * <p>
 * The script scope passed to these functions is a ServerSideLocalObject.
 * </p>
 * 
 */
public abstract class AbstractServerSideFunction extends BuiltinFunction {
    /**
     * Holds the parameter names given at construction. The one-string constructor wraps its value
     * in a one-element array.
     */
    private  String[] params;

    public AbstractServerSideFunction(JSContext jsContext, String functionName, String[] params){
        super(jsContext, functionName);
        this.params = params;
    }
    public AbstractServerSideFunction(JSContext jsContext, String functionName, String param){
        this(jsContext, functionName, new String[]{param});
    }
    /**
     * Returns the stored array itself, so any change a caller makes to it is seen by this function
     * too.
     */
    protected String[] getCallParameters(){
        return params;
    }
    @Override
    public FBSValue call(FBSValueVector argVector, FBSObject scriptscope) throws JavaScriptException {
        // A scope of any other type fails here with a ClassCastException before any subclass code
        // runs.
        return call(argVector, (ServerSideLocalObject)scriptscope);
    }
    protected abstract FBSValue call(FBSValueVector argVector, ServerSideLocalObject scriptscope) throws JavaScriptException;
    
    /**
     * Returns null when the scope has no current component.
     */
    protected UIViewRoot getViewRoot(ServerSideLocalObject scriptscope) {
        UIComponent component = scriptscope.getComponent();
        if(component != null) {
            return FacesUtil.getViewRoot(component);
        }
        return null;
    }
    
    /**
     * Asks each XPathExpressionFactory registered in the application's factory lookup, in
     * iteration order, whether it accepts contextId. The first factory that does builds the
     * expression, and an XPathException it throws is rethrown as an InterpretException. Returns
     * null when no factory accepts the context. The application must be an ApplicationEx.
     */
    protected XPathExpression createExpression(FacesContext context, Object contextId, String xpath) throws JavaScriptException {
        ApplicationEx application = (ApplicationEx)context.getApplication();
        FactoryLookup factory = application.getFactoryLookup();
        Iterator<XPathExpressionFactory> it = factory.getFactories(XPathExpressionFactory.class);
        while(it.hasNext()) {
            XPathExpressionFactory factoryC = it.next();
            try {
                if(factoryC.isValidDataContext(contextId)) {
                    return factoryC.createExpression(contextId, xpath, true);
                }
            } catch(XPathException ex) {
                throw new InterpretException(ex);
            }
        }
        return null;
    }
}
