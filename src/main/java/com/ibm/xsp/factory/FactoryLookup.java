/*
 * Keeps the application's factories by name and answers lookups by name or by type. Registering a
 * class can wrap the factory already held under that name when the new class has a constructor
 * taking it, which builds a delegation chain. Type lookups are cached per class, and every change
 * to the name map clears that cache.
 */
package com.ibm.xsp.factory;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Application factories holder.
 * <p>
 * This class is used by the application to hold references to application factories.
 * </P>
 */
public class FactoryLookup {

	private Map _factories;
	/**
	 * Per-type results of getFactories(Class), keyed by Class identity; a cached list stays valid
	 * only until the next setFactory or releaseFactories call, since each of these clears the
	 * cache.
	 */
	private Map<Class<?>, List> _factoriesPerClass;

	public FactoryLookup() {
		_factories = new HashMap();
		_factoriesPerClass = new IdentityHashMap<Class<?>, List>();
	}
	
	public Object getFactory(String name) {
		return _factories.get(name);
	}

	public void releaseFactories() {
		_factories.clear();
		_factoriesPerClass.clear();
	}
	
	public void setFactory(String name, Class factoryClass) throws InstantiationException, IllegalAccessException {		
		if(CoreLogger.get().isTraceDebugEnabled()) {
			String message = "Setting factory. Name: {0}. Class: {1}.";
			String c = factoryClass==null ? "null" : factoryClass.getName();
			CoreLogger.get().traceDebugp(FactoryLookup.class, "setFactory", StringUtil.format(message,name,c));
		}
		if(factoryClass==null) {
			_factories.remove(name);
			_factoriesPerClass.clear();
			return;
		}
		Object factory = getFactory(name); // Delegate object
		if(factory!=null) {
			// Try to build delegating constructor
			try {
				// getConstructor matches the delegate's exact runtime class. If B has a public
				// B(A) and an A is registered under the name, B wraps that A. A constructor
				// declared with a supertype of A is not found, and a new B is made instead.
				Constructor cons = factoryClass.getConstructor(new Class[]{factory.getClass()});
				factory = cons.newInstance(new Object[]{factory});
			} catch (NoSuchMethodException ex) {
				factory = null;
			} catch (InvocationTargetException e) {
				// Here factory still holds the previous delegate, so after the warning that same
				// object is stored again under the name.
				String message = ResourceHandler.getLoggingString("warn.FactoryLookup.warningunable_to_invoke_delegatin"); 
				CoreLogger.get().warn(message, new Object[] {name,factoryClass});
			}
		}
		if(factory==null) {
			// Create a new instance
			factory = factoryClass.newInstance();
		}
		_factories.put(name, factory);
		_factoriesPerClass.clear();
	}
	
	public void setFactory(String name, Object factory) {
		_factories.put(name, factory);
		_factoriesPerClass.clear();
	}
	
	public Iterator getFactories() {
		return _factories.values().iterator();
	}

	/**
	 * Example: with factories of types A and B where B extends A, asking for A returns both and
	 * caches that list, while asking for B returns only the B.
	 */
	public Iterator getFactories(Class factoryClass) {
        List factories = _factoriesPerClass.get(factoryClass);
        if (factories != null) {
            return factories.iterator();
        }
        Iterator it = _factories.values().iterator();
        List l = new ArrayList();
        while (it.hasNext()) {
            Object f = it.next();
            if (factoryClass.isAssignableFrom(f.getClass())) {
                l.add(f);
            }
        }
        _factoriesPerClass.put(factoryClass, l);
        return l.iterator();
    }
}
