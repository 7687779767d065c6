/*
 * Script object whose prototype holds the builtin server-side functions getComponent, getView,
 * save, getForm, getClientId and getLabelFor. Each function is registered under its own name, so
 * named lookups through the prototype find it. JavaScriptFactoryImpl reads its functions from an
 * instance of this class.
 */
package com.ibm.xsp.javascript;

import com.ibm.jscript.JSContext;
import com.ibm.jscript.types.FBSDefaultObject;
import com.ibm.jscript.types.FBSGlobalObject;
import com.ibm.jscript.types.FBSValue;
import com.ibm.xsp.javascript.builtin.AbstractServerSideFunction;
import com.ibm.xsp.javascript.builtin.GetClientIdFunction;
import com.ibm.xsp.javascript.builtin.GetComponentFunction;
import com.ibm.xsp.javascript.builtin.GetFormFunction;
import com.ibm.xsp.javascript.builtin.GetLabelForFunction;
import com.ibm.xsp.javascript.builtin.GetViewFunction;
import com.ibm.xsp.javascript.builtin.SaveFunction;

public class XSPFunctions extends FBSDefaultObject {

	private static final long serialVersionUID = 1L;
	
	private static class Prototype extends FBSDefaultObject {

		private static final long serialVersionUID = 1L;

		/**
		 * Each function is built with its script name and a type signature string for its
		 * parameters and result.
		 */
		Prototype(JSContext context) {
			super(context);

			addFunction(new GetComponentFunction(context, "getComponent", "(id:T):Ljavax.faces.component.UIComponent;"));
			addFunction(new GetViewFunction(context, "getView", "():Ljavax.faces.component.UIViewRoot;"));
			addFunction(new SaveFunction(context, "save", "():V"));
			addFunction(new GetFormFunction(context, "getForm", "():Ljavax.faces.component.UIForm;"));
			addFunction(new GetClientIdFunction(context, "getClientId", "(id:T):T"));
			addFunction(new GetLabelForFunction(context, "getLabelFor", "(component:Ljavax.faces.component.UIComponent;):Ljavax.faces.component.UIComponent;"));
		}
		
		/**
		 * Keys the property by the function's reported name, so the name given in the constructor
		 * is the one scripts use.
		 */
		private void addFunction(AbstractServerSideFunction function) {
			createProperty(function.getFunctionName(), 5, function);
        }
	}
	
	public XSPFunctions(JSContext context) {
	    // Each instance builds its own Prototype, so the six function objects are created anew per
	    // XSPFunctions object.
	    super(context, new Prototype(context), false);
    }
    
	@Override
    public boolean hasInstance(FBSValue value) {
	    return value instanceof FBSGlobalObject;
    }
    
	@Override
    public boolean isJavaNative() {
	    return false;
    }
}
