/*
 * Finds bean-style methods by reflection: setters named after a property with its first letter
 * uppercased, collection add methods, and getters whose return type fits a requested type. Every
 * lookup goes through Class.getMethod, so only public methods, including inherited ones, are
 * found. A missing method gives null or an empty array rather than an exception. Candidate lists
 * put the overload with the exact type ahead of the one taking Object.
 */
package com.ibm.xsp.page.translator;

import com.ibm.xsp.core.CoreLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class ReflectUtil {
	private static final Class<?>[]	OBJECT_PARAMETER	= new Class[] { Object.class };

	/**
	 * getConstructors lists only public constructors, so this returns true only for a concrete
	 * class with a public no-argument constructor.
	 */
	public static boolean isClassInstantiable(Class<?> cls) {
		if (cls == null) {
			return false;
		}
		// Look at the modifiers
		if (cls.isInterface()) {
			return false;
		}
		if (Modifier.isAbstract(cls.getModifiers())) {
			return false;
		}
		// Check the constructors
		Constructor<?>[] ctors = cls.getConstructors();
		for (int i = 0; i < ctors.length; i++) {
			if (ctors[i].getParameterTypes().length == 0) {
				return Modifier.isPublic(ctors[i].getModifiers());
			}
		}
		return false;
	}

	/**
	 * The result holds zero to two methods, setXyz(type) and then setXyz(Object); when type is
	 * Object, the same method is added twice.
	 */
	public static Method[] getSetMethods(Class<?> posType, String name, Class<?> type) {
		Method highQuality = null;
		Class<?>[] params1 = { type };
		String setterName = ReflectUtil.getSetterName(name);
		ArrayList<Method> methodList = new ArrayList<Method>(2);
		Method method = getMethod(posType, setterName, params1);
		if (method != null) {
			methodList.add(method);
		}
		method = getMethod(posType, setterName, OBJECT_PARAMETER);
		if (method != null) {
			methodList.add(method);
		}
		return methodList.toArray(new Method[methodList.size()]);
	}

	/**
	 * Returns the setXyz(x) method taking the given type, or else the one taking Object, or null.
	 */
	public static Method getFirstSetMethod(Class<?> posType, String name, Class<?> type) {
		Class<?>[] params1 = { type };
		String setterName = ReflectUtil.getSetterName(name);
		Method method1 = getMethod(posType, setterName, params1);
		if (method1 != null) {
			return method1;
		}
		return getMethod(posType, setterName, OBJECT_PARAMETER);
	}

	public static String getSetterName(String name) {
		// For example, "value" gives "setValue"; an empty name makes substring throw.
		String base = name.substring(0, 1).toUpperCase() + name.substring(1);
		return ("set" + base);
	}

	/**
	 * Unlike the setter lookups, propName is used as the method name exactly as given.
	 */
	public static Method[] getCollectionAddMethod(Class<?> posType, String propName, Class<?> listType) {
		ArrayList<Method> list = new ArrayList<Method>(2);
		Method add = getMethod(posType, propName, new Class[] { listType });
		if (add != null) {
			list.add(add);
		}
		add = getMethod(posType, propName, OBJECT_PARAMETER);
		if (add != null) {
			list.add(add);
		}
		return list.toArray(new Method[list.size()]);
	}

	public static Method getGetCollectionMethod(Class<?> posType, String propName, Class<?> requestedTypeFromGetMeth) {
		// A null parameter array asks for a no-argument getter. The method returns null when the
		// getter's return type cannot be assigned to the requested type, for example when asking
		// for List while the getter returns Collection.
		Method getMeth = getMethod(posType, getGetterName(propName), null);
		if (getMeth == null) {
			return null;
		}
		if (!requestedTypeFromGetMeth.isAssignableFrom(getMeth.getReturnType())) {
			if (CoreLogger.get()
					.isTraceDebugEnabled()) {
				CoreLogger
						.get()
						.traceDebugp(
								ReflectUtil.class,
								"getGetCollectionMethod",
								"The return type of the method " + getMeth.getName() + " is "
										+ getMeth.getReturnType().getName() + ", which is not assignable from "
										+ requestedTypeFromGetMeth.getName() + ".");
			}
			return null;
		}
		if (!Modifier.isPublic(getMeth.getModifiers())) {
			if (CoreLogger.get()
					.isTraceDebugEnabled()) {
				CoreLogger.get()
						.traceDebugp(
								ReflectUtil.class,
								"getGetCollectionMethod",
								"The method " + getMeth.getName() + " on the object class " + posType
										+ " was expected to be public but wasn't. ");
			}
			return null;
		}
		return getMeth;
	}

	public static String getGetterName(String name) {
		String base = name.substring(0, 1).toUpperCase() + name.substring(1);
		return ("get" + base);
	}

	private static Method getMethod(Class<?> cls, String name, Class<?>[] params) {
		try {
			return cls.getMethod(name, params);
		} catch (NoSuchMethodException rtex) {
		}
		return null;
	}
}
