package com.ibm.xsp.util;

import com.ibm.commons.util.StringUtil;

import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.faces.context.FacesContext;

public class ManagedBeanUtil {

	/**
	 * A name containing a dot after its first character is treated as a class name and a new
	 * instance is returned each call; otherwise it is resolved as a variable. Empty or null names
	 * give null.
	 */
	public static Object getBean(final FacesContext context,String name) {
		if(StringUtil.isNotEmpty(name)) {
			if(name.indexOf('.')>0) { // If there is a dot, then consider this is a class name
				ClassLoader cl;
				try {
					cl = AccessController.doPrivileged(new PrivilegedAction<ClassLoader>() {
						@Override
						public ClassLoader run() {
							return Thread.currentThread().getContextClassLoader();
						}
					   });
					// The context class loader may be unset, so fall back to the loader of this
					// class.
					if(cl==null) {
						cl = ManagedBeanUtil.class.getClassLoader();
					}
					// Any failure to load or instantiate, including a missing public no-arg
					// constructor, is swallowed and yields null.
					return cl.loadClass(name).newInstance();
				} catch(Exception e) {
					// The class cannot be loaded or instantiated: no bean
				}
				return null;
			} else {
				return context.getApplication().getVariableResolver().resolveVariable(context, name);
			}
		}
		return null;
	}
}
