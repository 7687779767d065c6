/*
 * Chooses the script-object resolver for any base that is an FBSObject, including local objects
 * and XSPFunctions, and declines other bases with null.
 */
package com.ibm.xsp.javascript;

import com.ibm.jscript.types.FBSObject;
import com.ibm.xsp.el.PropertyResolverFactory;

import javax.faces.el.PropertyResolver;

/**
 * JS object property resolver factory.
 */
public class JavaScriptPropertyResolverFactory implements PropertyResolverFactory {

	/**
	 * Construction.
	 */
	public JavaScriptPropertyResolverFactory() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PropertyResolver getPropertyResolver(Object base) {
		if (base instanceof FBSObject) {
			return JavaScriptPropertyResolver.instance;
		}
		return null;
	}
}
