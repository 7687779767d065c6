/*
 * Chooses the JSON property resolver for expression bases that are JsonObject instances, and
 * declines any other base by returning null.
 */
package com.ibm.xsp.javascript;

import com.ibm.commons.util.io.json.JsonObject;
import com.ibm.xsp.el.PropertyResolverFactory;

import javax.faces.el.PropertyResolver;

/**
 * JSON object property resolver factory.
 */
public class JSONPropertyResolverFactory implements PropertyResolverFactory {

	/**
	 * Construction.
	 */
	public JSONPropertyResolverFactory() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PropertyResolver getPropertyResolver(Object base) {
		if (base instanceof JsonObject) {
			return JSONPropertyResolver.instance;
		}
		return null;
	}
}
