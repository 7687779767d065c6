package com.ibm.xsp.el;

import javax.faces.el.PropertyResolver;

/**
 * This interface is used to add extensions to the property/method resolution done by the
 * XPages runtime.
 */
public interface PropertyResolverFactory {
	/**
	 * Method used to create all properties/methods resolvers.
	 *
	 * @param base  The base from the EL for the property.
	 * @return a PropertyResolver object. Returning <code>null</code> will
	 *          result in the next PropertyResolverFactory being used.
	 */
	public PropertyResolver getPropertyResolver(Object base);
}
