/*
 * Loads theme extension contributions once and answers lookups for complex-type parsers and
 * complex-property setters. The static findParser and findSetter methods lazily build one shared
 * loader, which asks the extension manager for every ThemeExtension service. It wraps each
 * contributed parser and setter in an inner Parser or Setter and keeps only those that pass
 * validation. A wrapper either delegates straight to its extension when that extension prevents
 * reflection, or finds public getters, setters and constructors by reflection and caches the
 * results, misses included. Warnings about missing parsers, missing setters and failed instance
 * creation go through a shared set of message keys so each is logged once.
 */
package com.ibm.xsp.stylekit;

import com.ibm.commons.extension.ExtensionManager;
import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the validated wrappers and the set of already-logged message keys. Its inner classes are
 * non-static, so every wrapper shares these with the loader that created it.
 */
public class ThemeExtensionLoader {
	/**
	 * Wraps one contributed ThemeComplexParser. It creates instances of the complex class and
	 * reads or writes their attributes, by reflection or through the extension.
	 */
	public class Parser {
		private ThemeComplexParser extension;
		
		private Parser(ThemeComplexParser extension) {
			this.extension = extension;
		}
		
		public boolean isHandledPropertyBase(String attrName) {
			return extension.isHandledPropertyBase(attrName);
		}
		
		public String getPropertyBaseValue(String attrName) {
			return extension.getPropertyBaseValue(attrName);
		}
		
		/**
		 * Attribute-name caches; a key mapped to null records that no method was found, so the
		 * lookup and its warning are not repeated.
		 */
		private Map<String, Method> _attrNameToGetter;
		private Map<String, Method> _attrNameToSetter;
		/**
		 * Returns the cached getter for the attribute, or finds it with findGetter and caches it.
		 * For example, a first call for "color" finds and stores getColor(), and a later call
		 * returns the stored method at once.
		 */
		private synchronized Method cachingFindGetter(String attrName) {
			Method method = null;
			
			// On the very first call the map is empty, so the lookup is skipped and the search
			// runs below.
			if (_attrNameToGetter == null) {
				_attrNameToGetter = new HashMap<String, Method>();
			} else {
				method = _attrNameToGetter.get(attrName);
				if (method != null) {
					return method;
				}
				// A present key with a null value is a cached miss, which returns null without
				// searching or warning again.
				if (_attrNameToGetter.containsKey(attrName)) {
					return null;
				}
			}

			if (method == null) {
				Class<?> complexClass = getComplexClass();
				method = findGetter(complexClass, attrName);
				
				// The result is stored even when it is null, so a missing getter is warned about
				// only once per attribute name.
				_attrNameToGetter.put(attrName, method);
				if (method == null) {
					logCannotFindGetOnComplex(attrName, complexClass);
					return null;
				}
			}
			
			return method;
		}

		/**
		 * Works like cachingFindGetter, but each lookup first needs the getter, because findSetter
		 * takes the setter's parameter type from it. This synchronized method calls the
		 * synchronized getter lookup on the same object; Java locks are reentrant, so this cannot
		 * deadlock.
		 */
		private synchronized Method cachingFindSetter(String attrName) {
			Method method = null;
			
			if (_attrNameToSetter == null) {
				_attrNameToSetter = new HashMap<String, Method>();
			} else {
				method = _attrNameToSetter.get(attrName);
				if (method != null) {
					return method;
				}
				if (_attrNameToSetter.containsKey(attrName)) {
					return null;
				}
			}
			
			if (method == null) {
				// not found in the cached, it isn't known
				method = findSetter(attrName);
				
				// Null is cached here too, so each missing setter is logged once.
				_attrNameToSetter.put(attrName, method);
				if (method == null) {
					Class<?> complexClass = getComplexClass();
					logCannotFindSetOnComplex(attrName, complexClass);
					return null;
				}
			}
			
			return method;
		}

		/**
		 * Builds the bean property name by upper-casing the first letter, so "color" is tried as
		 * getColor() and then as isColor(). An empty name gives "get" and "is". Only no-argument
		 * public methods, inherited ones included, are accepted.
		 */
		private Method findGetter(Class<?> complexClass, String attrName) {
			Method getter = null;
			
			// Looks for getXxx() first, then isXxx()
			String attrPropName = attrName;
			if (attrPropName.length() > 0) {
				attrPropName = Character.toUpperCase(attrPropName.charAt(0)) + attrPropName.substring(1);
			}
			
			try {
				getter = complexClass.getMethod("get" + attrPropName);
			} catch (NoSuchMethodException e) {
				try {
					getter = complexClass.getMethod("is" + attrPropName);
				} catch (NoSuchMethodException e1) {
				}
			}
			
			// A getter that is missing or not public counts as absent.
			if (getter == null || !isPublicMethod(getter)) {
				return null;
			}
			
			return getter;
		}
		
		/**
		 * The setter's parameter type must equal the getter's return type. If getColor() returns
		 * String, only setColor(String) matches, and with no getter there is never a setter.
		 */
		private Method findSetter(String attrName) {
			Method getter = cachingFindGetter(attrName);
			if (getter != null) {
				Class<?> attrClass = getter.getReturnType();
				
				String attrPropName = attrName;
				if (attrPropName.length() > 0) {
					attrPropName = Character.toUpperCase(attrPropName.charAt(0)) + attrPropName.substring(1);
				}
				String methodName = "set" + attrPropName;
				
				// We know the parameter class, but we are reflecting the method here.
				Class<?> complexClass = getComplexClass();
				Method method = findParamMethod(complexClass, methodName, attrClass);
				if (method != null) {
					return method;
				}
			}
			
			return null;
		}
		
		/**
		 * When the extension prevents reflection it reads the value itself, and the caches are not
		 * touched. Otherwise an attribute with no getter reads as null.
		 */
		public Object getAttributeValue(Object instance, String attrName) {
			if (extension.isPreventReflection()) {
				return extension.getPropertyValue(instance, attrName);
			}

			Method getter = cachingFindGetter(attrName);
			if (getter == null) {
				return null;
			}
			
			return invokeGetter(instance, getter);
		}
		
		public Class<?> getComplexClass() {
			return extension.getComplexClass();
		}
		
		public String getType() {
			return extension.getType();
		}

		/**
		 * Turns any reflective failure into a FacesExceptionEx whose message names the call, such
		 * as "pkg.Foo.getColor()". Exceptions thrown by the getter itself arrive wrapped in
		 * InvocationTargetException.
		 */
		private Object invokeGetter(Object instance, Method getter) {
			if (getter == null) {
				return null;
			}
			
			try {
				return getter.invoke(instance);
	            
            } catch (IllegalArgumentException e1) {
				String msgFormat = ResourceHandler.getString("ThemeExtensionLoader_ProblemInGetter"); //$NON-NLS-1$
				String signature = instance.getClass().getName() + "." + getter.getName() + "()"; //$NON-NLS-1$ //$NON-NLS-2$
				String msg = StringUtil.format(msgFormat, new Object[] { signature });
				throw new FacesExceptionEx(msg, e1);
            } catch (IllegalAccessException e1) {
				String msgFormat = ResourceHandler.getString("ThemeExtensionLoader_ProblemInGetter"); //$NON-NLS-1$
				String signature = instance.getClass().getName() + "." + getter.getName() + "()"; //$NON-NLS-1$ //$NON-NLS-2$
				String msg = StringUtil.format(msgFormat, new Object[] { signature });
				throw new FacesExceptionEx(msg, e1);
            } catch (InvocationTargetException e1) {
				String msgFormat = ResourceHandler.getString("ThemeExtensionLoader_ProblemInGetter"); //$NON-NLS-1$
				String signature = instance.getClass().getName() + "." + getter.getName() + "()"; //$NON-NLS-1$ //$NON-NLS-2$
				String msg = StringUtil.format(msgFormat, new Object[] { signature });
				throw new FacesExceptionEx(msg, e1);
            }
		}
		
		/**
		 * Same as invokeGetter, but the signature in the message also gives the parameter type,
		 * such as "pkg.Foo.setColor(java.lang.String)".
		 */
		private void invokeSetter(Object instance, Method setter, Object attrValue) {
			if (setter == null) {
				return;
			}
			
			try {
				setter.invoke(instance, attrValue);
            
            } catch (IllegalArgumentException e1) {
				String msgFormat = ResourceHandler.getString("ThemeExtensionLoader_ProblemInSetter"); //$NON-NLS-1$
				String signature = instance.getClass().getName() + "." + setter.getName() + "(" + setter.getParameterTypes()[0].getName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				String msg = StringUtil.format(msgFormat, new Object[] { signature });
				throw new FacesExceptionEx(msg, e1);
            } catch (IllegalAccessException e1) {
				String msgFormat = ResourceHandler.getString("ThemeExtensionLoader_ProblemInSetter"); //$NON-NLS-1$
				String signature = instance.getClass().getName() + "." + setter.getName() + "(" + setter.getParameterTypes()[0].getName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				String msg = StringUtil.format(msgFormat, new Object[] { signature });
				throw new FacesExceptionEx(msg, e1);
            } catch (InvocationTargetException e1) {
				String msgFormat = ResourceHandler.getString("ThemeExtensionLoader_ProblemInSetter"); //$NON-NLS-1$
				String signature = instance.getClass().getName() + "." + setter.getName() + "(" + setter.getParameterTypes()[0].getName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				String msg = StringUtil.format(msgFormat, new Object[] { signature });
				throw new FacesExceptionEx(msg, e1);
            }
		}
		
		/**
		 * Rejects a parser with an empty type, a null complex class, or a complex class without a
		 * public no-argument constructor. As a side effect it stores that constructor for
		 * newInstance, so newInstance relies on isValid having passed. The constructor check runs
		 * even when the extension prevents reflection.
		 */
		public boolean isValid(ThemeExtension outer, int index) {
			if (StringUtil.isEmpty(extension.getType())) {
				logExtensionNullValue(outer, index, "getComplexParsers", "getType"); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
			
			Class<?> cls = extension.getComplexClass();
			if (cls == null) {
				logExtensionNullValue(outer, index, "getComplexParsers", "getComplexClass"); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
			
			// getConstructor() returns only a public constructor taking no arguments; either
			// failure is logged with the parser's index and the parser is dropped.
			Exception ex = null;
			try {
				constructor = cls.getConstructor();
			} catch (SecurityException e) {
				ex = e;
			} catch (NoSuchMethodException e) {
				ex = e;
			}
			if (ex != null) {
				logExtensionConstructorNotAvailable(outer, index, ex);
				return false;
			}
			
			return true;
		}

		private void logCannotFindGetOnComplex(String attrName, Class<?> complexClass) {
			if (CoreLogger.THEME.isWarnEnabled()) {
				String msg = ResourceHandler.getLoggingString("warn.ThemeExtensionLoader_NoGetterOnComplex"); //$NON-NLS-1$
				CoreLogger.THEME.warnp(this, "logCannotFindGetOnComplex", msg, new Object[] { attrName, complexClass }); //$NON-NLS-1$
			}
		}
		
		private void logCannotFindSetOnComplex(String attrName, Class<?> complexClass) {
			if (CoreLogger.THEME.isWarnEnabled()) {
				String msg = ResourceHandler.getLoggingString("warn.ThemeExtensionLoader_NoSetterOnComplex"); //$NON-NLS-1$
				CoreLogger.THEME.warnp(this, "logCannotFindSetOnComplex", msg, new Object[] { attrName, complexClass }); //$NON-NLS-1$
			}
		}
		
		private void logExtensionConstructorNotAvailable(ThemeExtension outer, int index, Exception ex) {
			if (CoreLogger.THEME.isWarnEnabled()) {
				String msg = ResourceHandler.getLoggingString("warn.ThemeExtensionLoader_ExtParserComplexClassNoConstructor"); //$NON-NLS-1$
				// Builds a context such as
				// "pkg.MyExtension.getComplexParsers()[1].getComplexClass().getConstructor()".
				String context = outer.getClass().getName() + ".getComplexParsers()" //$NON-NLS-1$
						+ "[" + index + "].getComplexClass().getConstructor()"; //$NON-NLS-1$ //$NON-NLS-2$
				CoreLogger.THEME.warnp(this
						, "logExtensionConstructorNotAvailable"
						, ex, msg
						, new Object[] {  context, ThemeExtension.class.getName() });
			}
		}

		/**
		 * Set by isValid and read by newInstance.
		 */
		private Constructor<?> constructor;
		/**
		 * Creates a new instance of the complex class, either through the extension or through the
		 * stored public no-argument constructor.
		 */
		public Object newInstance() {
			if (extension.isPreventReflection()) {
				return extension.createInstance();
			}

			// It is possible that a compilation problem exists (or relationship to the class
			// that has the compilation problem), so only warn once.
			String msgKey = "newInstance compileTimeIssue " + constructor.getDeclaringClass().getName(); //$NON-NLS-1$
			if (_alreadyLoggedMsgKeys.contains(msgKey)) {
				return null;
			}

			// ex1 collects failures that are logged once and answered with null. ex2 collects
			// security failures and exceptions thrown by the constructor itself, which are
			// rethrown on every call as FacesExceptionEx.
			Exception ex1 = null;
			Exception ex2 = null;
			try {
	            return constructor.newInstance();
            } catch (IllegalArgumentException e) {
	            ex1 = e;
            } catch (SecurityException e) {
            	ex2 = e;
            } catch (InstantiationException e) {
            	ex1 = e;
            } catch (IllegalAccessException e) {
            	ex1 = e;
            } catch (InvocationTargetException e) {
            	ex2 = e;
            }
			
			if (ex1 != null) {
				_alreadyLoggedMsgKeys.add(msgKey);
				logProblemCreatingInstance(ex1);
				return null;
			}

			if (ex2 != null) {
				String msg = ResourceHandler.getString("ThemeExtensionLoader_ProblemCreatingInstance"); //$NON-NLS-1$
				throw new FacesExceptionEx(msg, ex2);
			}
			return null;
		}
		
		private void logProblemCreatingInstance(Exception ex1) {
			if (CoreLogger.THEME.isWarnEnabled()) {
				String msg = ResourceHandler.getLoggingString("warn.ThemeExtensionLoader_ParserProblemCreatingInstance"); //$NON-NLS-1$
				CoreLogger.THEME.warnp(this, "logProblemCreatingInstance", ex1, msg, new Object[] { getComplexClass().getName() }); //$NON-NLS-1$
			}
		}

		/**
		 * With reflection, a missing setter is silently ignored here, because cachingFindSetter
		 * has already logged the warning.
		 */
		public void setAttributeValue(Object instance, String attrName, Object attrValue) {
			if (extension.isPreventReflection()) {
				extension.setPropertyValue(instance, attrName, attrValue);
				return;
			}
			
			Method setter = cachingFindSetter(attrName);
			if (setter == null) {
				return;
			}
			
			invokeSetter(instance, setter, attrValue);
		}
	}
	
	/**
	 * Wraps one contributed ThemeComplexSetter, which stores a complex value on a target container
	 * object through a named one-argument method.
	 */
	public class Setter {
		private ThemeComplexSetter extension;
		
		private Setter(ThemeComplexSetter extension) {
			this.extension = extension;
		}
		
		/**
		 * Per-instance-class cache of the set method, used only when the target container class
		 * itself lacks it; a null value records a miss.
		 */
		private Map<Class<?>, Method> _instanceClassToSetter;

		/**
		 * Looks up methodName(setterParam) on the concrete class, logs a miss once per class, and
		 * caches the result either way.
		 */
		private synchronized Method getInstanceSetterMethod(Class<?> instanceClass, String methodName, Class<?> setterParam) {
			if (_instanceClassToSetter == null) {
				_instanceClassToSetter = new HashMap<Class<?>, Method>();
			} else {
				Method m = _instanceClassToSetter.get(instanceClass);
				if (m != null) {
					return m;
				}
				if (_instanceClassToSetter.containsKey(instanceClass)) {
					return null;
				}
			}
			
			Method method = findParamMethod(instanceClass, methodName, setterParam);
			if (method == null) {
				logCannotFindSetMethod(instanceClass, methodName, setterParam);
			}
			_instanceClassToSetter.put(instanceClass, method);
			return method;
		}
		
		private void logCannotFindSetMethod(Class<?> instanceClass, String methodName, Class<?> setterParam) {
			if (CoreLogger.THEME.isWarnEnabled()) {
				String msg = ResourceHandler.getLoggingString("warn.ThemeExtensionLoader_SetterCannotFindSetMethod"); //$NON-NLS-1$
				String signature = methodName + "(" + setterParam.getName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				CoreLogger.THEME.warnp(this, "logCannotFindSetMethod", msg, new Object[] {signature, instanceClass.getName()}); //$NON-NLS-1$
			}
		}

		/**
		 * The flag marks that the lookup on the target container class has run, so a null result
		 * is also remembered and the debug message appears once.
		 */
		private boolean _interfaceSetterMethod_set;
		private Method _interfaceSetterMethod;
		/**
		 * The method name and parameter class passed on the first call decide the cached result
		 * for good; later arguments are ignored.
		 */
		private Method getInterfaceSetterMethod(String methodName, Class<?> methodParam) {
			if (!_interfaceSetterMethod_set) {
				_interfaceSetterMethod_set = true;
				Class<?> targetContainerClass = extension.getTargetContainerClass();
				
				_interfaceSetterMethod = findParamMethod(targetContainerClass, methodName, methodParam);
				if (_interfaceSetterMethod == null) {
					logDebugTargetClassNoSetMethod(methodName, methodParam);
				}
			}
			
			return _interfaceSetterMethod;
		}
		
		private void logDebugTargetClassNoSetMethod(String methodName, Class<?> methodParam) {
			if (CoreLogger.THEME.isTraceDebugEnabled()) {
				String setter = methodName + "(" + methodParam.getName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				String exClassName = ThemeComplexSetter.class.getName();
				CoreLogger.THEME.traceDebugp(this, "getInterfaceSetterMethod", "In the contributed {0}, " //$NON-NLS-1$ //$NON-NLS-2$
						+ "the targetContainerClass does not contain the set " //$NON-NLS-1$
						+ "method {1}, so each tag instance will be checked for that method.", //$NON-NLS-1$
						new Object[] { exClassName, setter });
			}
		}
		
		/**
		 * With reflection, a class is settable if the container class or that class has a public
		 * methodName(parameterClass). When the extension prevents reflection, the answer is always
		 * true.
		 */
		public boolean isSettableOnClass(Class<?> instanceClass) {
			if (extension.isPreventReflection()) {
				return true;
			}
			
			Method method = getSetterMethod(instanceClass);
			if (method != null) {
				return true;
			}
			return false;
		}
		
		/**
		 * Prefers the method declared on the target container class, which fits every instance.
		 * Only when it is missing does it search and cache per concrete instance class.
		 */
		private Method getSetterMethod(Class<?> instanceClass) {
			String methodName = extension.getMethodName();
			Class<?> methodParam = extension.getMethodParameterClass();
			
			Method method = getInterfaceSetterMethod(methodName, methodParam);
			if (method != null) {
				return method;
			}
			return getInstanceSetterMethod(instanceClass, methodName, methodParam);
		}
		
		public Class<?> getTargetContainerClass() {
			return extension.getTargetContainerClass();
		}
		
		public String getTargetPropertyName() {
			return extension.getTargetPropertyName();
		}
		
		/**
		 * Stores the value on the container, through the extension or by reflection. If no method
		 * is found it does nothing, since the lookup already logged the miss.
		 */
		public void invokeSetter(Object targetContainer, Object value) {
			if (extension.isPreventReflection()) {
				extension.setPropertyValue(targetContainer, value);
				return;
			}

			Method setMethod = getSetterMethod(targetContainer.getClass());
			if (setMethod == null) {
				return;
			}

			try {
				setMethod.invoke(targetContainer, value);
				
			} catch (IllegalArgumentException e1) {
				// Reflective failures, and exceptions thrown by the set method, become a
				// FacesExceptionEx naming the container class, method and parameter type.
				String msgFormat = ResourceHandler.getString("ThemeExtensionLoader_ProblemSettingComplex"); //$NON-NLS-1$
				String signature = targetContainer.getClass().getName() + "." + setMethod.getName() + "(" + setMethod.getParameterTypes()[0].getName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				String msg = StringUtil.format(msgFormat, new Object[] { signature });
				throw new FacesExceptionEx(msg, e1);
            } catch (IllegalAccessException e1) {
				String msgFormat = ResourceHandler.getString("ThemeExtensionLoader_ProblemSettingComplex"); //$NON-NLS-1$
				String signature = targetContainer.getClass().getName() + "." + setMethod.getName() + "(" + setMethod.getParameterTypes()[0].getName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				String msg = StringUtil.format(msgFormat, new Object[] { signature });
				throw new FacesExceptionEx(msg, e1);
            } catch (InvocationTargetException e1) {
				String msgFormat = ResourceHandler.getString("ThemeExtensionLoader_ProblemSettingComplex"); //$NON-NLS-1$
				String signature = targetContainer.getClass().getName() + "." + setMethod.getName() + "(" + setMethod.getParameterTypes()[0].getName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				String msg = StringUtil.format(msgFormat, new Object[] { signature });
				throw new FacesExceptionEx(msg, e1);
            }
		}

		public boolean isCheckForNull() {
			return extension.isCheckForNull();
		}
		
		/**
		 * A target property name and a target container class are always required. The method name
		 * and parameter class are required only when reflection will be used.
		 */
		public boolean isValid(ThemeExtension outer, int index) {
			if (StringUtil.isEmpty(extension.getTargetPropertyName())) {
				logExtensionNullValue(outer, index, "getComplexSetters", "getTargetPropertyName"); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
			
			Class<?> targetContainerClass = extension.getTargetContainerClass();
			if (targetContainerClass == null) {
				logExtensionNullValue(outer, index, "getComplexSetters", "getTargetContainerClass"); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
			
			if (!extension.isPreventReflection()) {
				String methodName = extension.getMethodName();
				if (StringUtil.isEmpty(methodName)) {
					logExtensionNullValue(outer, index, "getComplexSetters", "getMethodName"); //$NON-NLS-1$ //$NON-NLS-2$
					return false;
				}
				
				Class<?> methodParamClass = extension.getMethodParameterClass();
				if (methodParamClass == null) {
					logExtensionNullValue(outer, index, "getComplexSetters", "getMethodParameterClass"); //$NON-NLS-1$ //$NON-NLS-2$
					return false;
				}
			}
			
			return true;
		}
	}
	
	/**
	 * Static entry point; the first call from any thread loads all extensions.
	 */
	public static Parser findParser(String type) {
		return inst()._findParser(type);
	}
	
	/**
	 * Returns the first registered setter for the property whose container class fits the given
	 * class, or null.
	 */
	public static Setter findSetter(String targetPropertyName, Class<?> targetContainerClass) {
		return inst()._findSetter(targetPropertyName, targetContainerClass);
	}
	
	/**
	 * Volatile so the double-checked locking in inst() publishes a fully loaded instance.
	 */
	private static volatile ThemeExtensionLoader s_instance;

	/**
	 * Fast path without locking; the second check inside the lock keeps two racing threads from
	 * loading twice.
	 */
	private static ThemeExtensionLoader inst() {
		if (s_instance != null) {
			return s_instance;
		}
		
		synchronized(ThemeExtensionLoader.class) {
			if (s_instance != null) {
				return s_instance;
			}
			// Loading and trimming finish before the field is assigned, so other threads never see
			// half-filled lists.
			ThemeExtensionLoader obj = new ThemeExtensionLoader();
			obj.loadExtensions();
			obj.loaded();
			// Assigned after the extensions are loaded.
			s_instance = obj;
			return obj;
		}
	}

	/**
	 * Filled only while loadExtensions runs and only read afterwards; order follows service and
	 * list order.
	 */
	private List<Parser> _parsers;
	private List<Setter> _setters;

	public ThemeExtensionLoader() {
		_parsers = new ArrayList<Parser>();
		_setters = new ArrayList<Setter>();
	}
	
	/**
	 * A linear search where the first parser whose type equals the string wins, so with duplicate
	 * types the earliest loaded one is used. A null or empty type skips the search and warns.
	 */
	private Parser _findParser(String type) {
		if (!StringUtil.isEmpty(type)) {
			for (Parser parser : _parsers) {
				if (type.equals(parser.getType())) {
					return parser;
				}
			}
		}
		
		// Warn once per type
		logCannotFindParser(type);
		return null;
	}
	
	/**
	 * A setter matches when its property name is equal and its container class is the same as, or
	 * a supertype of, the given class. For example, a setter registered for a base class serves
	 * all its subclasses. targetPropertyName must be non-null, because equals is called on it.
	 */
	private Setter _findSetter(String targetPropertyName, Class<?> targetContainerClass) {
		for (Setter setter : _setters) {
			if (targetPropertyName.equals(setter.getTargetPropertyName())) {
				if (setter.getTargetContainerClass().isAssignableFrom(targetContainerClass)) {
					return setter;
				}
			}
		}
		
		// Warn once per targetPropertyName-targetContainerClass combo
		logCannotFindSetter(targetPropertyName, targetContainerClass);
		return null;
	}

	/**
	 * Looks for a public method with exactly this one parameter type, inherited ones included. It
	 * returns null instead of throwing when there is none.
	 */
	private Method findParamMethod(Class<?> cls, String methodName, Class<?> param) {
		try {
			Method m = cls.getMethod(methodName, new Class<?>[] { param });
			if (isPublicMethod(m)) {
				return m;
			}
			return null;
			
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private boolean isPublicMethod(Method method) {
		return (method.getModifiers() & Modifier.PUBLIC) != 0;
	}
	
	/**
	 * The lists no longer grow after loading, so spare capacity is released.
	 */
	private void loaded() {
		((ArrayList<Parser>) _parsers).trimToSize();
		((ArrayList<Setter>) _setters).trimToSize();
	}

	/**
	 * Finds ThemeExtension services through the thread's context class loader. If either
	 * getComplexParsers or getComplexSetters throws, the whole extension is skipped, including
	 * parsers it had already returned.
	 */
	private void loadExtensions() {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		List<ThemeExtension> themeExtensions = ExtensionManager.findServices(null, cl
				, ThemeExtension.class.getName(), ThemeExtension.class);
		if (themeExtensions.isEmpty()) {
			return;
		}
		
		for (ThemeExtension outer : themeExtensions) {
			List<ThemeComplexParser> parsers;
			try {
				parsers = outer.getComplexParsers();
			} catch (Exception ex) {
				logProblemCallingExtensionMethod(outer, "getComplexParsers", ex); //$NON-NLS-1$
				continue;
			}
			
			List<ThemeComplexSetter> setters;
			try {
				setters = outer.getComplexSetters();
			} catch (Exception ex) {
				logProblemCallingExtensionMethod(outer, "getComplexSetters", ex); //$NON-NLS-1$
				continue;
			}
			
			// The index counts every entry, valid or not, so logged contexts match positions in
			// the contributed list.
			if (parsers != null && !parsers.isEmpty()) {
				int index = 0;
				for (ThemeComplexParser extension : parsers) {
					Parser parser = new Parser(extension);
					if (parser.isValid(outer, index)) {
						_parsers.add(parser);
					}
					index++;
				}
			}
			
			if (setters != null && !setters.isEmpty()) {
				int index = 0;
				for (ThemeComplexSetter extension : setters) {
					Setter setter = new Setter(extension);
					if (setter.isValid(outer, index)) {
						_setters.add(setter);
					}
					index++;
				}
			}
		}		
	}
	
	/**
	 * Shared message keys that limit some warnings to one per key.
	 */
	private Set<String> _alreadyLoggedMsgKeys = new HashSet<String>();

	/**
	 * The key is recorded before the warn-level check, so a miss first seen while warnings are
	 * disabled is never logged later.
	 */
	private void logCannotFindParser(String type) {
		String msgKey = "logCannotFindParser " + type; //$NON-NLS-1$
		if (_alreadyLoggedMsgKeys.contains(msgKey)) {
			return;
		}
		_alreadyLoggedMsgKeys.add(msgKey);
		
		if (CoreLogger.THEME.isWarnEnabled()) {
			String msg = ResourceHandler.getLoggingString("warn.ThemeExtensionLoader_NoComplexTypeParser"); //$NON-NLS-1$
			CoreLogger.THEME.warnp(this, "logCannotFindSetter", msg, new Object[] { type }); //$NON-NLS-1$
		}
	}

	/**
	 * The key combines the property name and container class name, such as "cannotFindSetter
	 * styleClass pkg.Foo".
	 */
	private void logCannotFindSetter(String targetPropertyName, Class<?> targetContainerClass) {
		String msgKey = "cannotFindSetter " + targetPropertyName + " " + targetContainerClass.getName(); //$NON-NLS-1$ //$NON-NLS-2$
		if (_alreadyLoggedMsgKeys.contains(msgKey)) {
			return;
		}
		_alreadyLoggedMsgKeys.add(msgKey);
		
		if (CoreLogger.THEME.isWarnEnabled()) {
			String msg = ResourceHandler.getLoggingString("warn.ThemeExtensionLoader_NoSetter"); //$NON-NLS-1$
			CoreLogger.THEME.warnp(this, "logCannotFindSetter", msg, new Object[] { targetPropertyName, targetContainerClass.getName() }); //$NON-NLS-1$
		}
	}

	/**
	 * Logs a context such as "pkg.MyExtension.getComplexSetters()[2].getMethodName()", which
	 * points to the exact entry and getter that gave an empty value.
	 */
	private void logExtensionNullValue(ThemeExtension outer, int index, String methodName, String getterName) {
		if (CoreLogger.THEME.isWarnEnabled()) {
			String msg = ResourceHandler.getLoggingString("warn.ThemeExtensionLoader_ExtNullValue"); //$NON-NLS-1$
			String context = outer.getClass().getName() + "." + methodName + "()" + "[" + index + "]." + getterName + "()"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			CoreLogger.THEME.warnp(this
					, "logExtensionNullValue", msg //$NON-NLS-1$
					, new Object[] { context, ThemeExtension.class.getName() });
		}
	}

	/**
	 * Logs the exception together with the failing method and the extension class that was
	 * skipped.
	 */
	private void logProblemCallingExtensionMethod(ThemeExtension outer, String methodName, Exception ex) {
		if (CoreLogger.THEME.isWarnEnabled()) {
			String msg = ResourceHandler.getLoggingString("warn.ThemeExtensionLoader_ExtProblemCallingMethod"); //$NON-NLS-1$
			CoreLogger.THEME.warnp(this
					, "logProblemCallingExtensionMethod" //$NON-NLS-1$
					, ex, msg
					, new Object[] { methodName + "()", outer.getClass().getName(), ThemeExtension.class.getName() }); //$NON-NLS-1$
		}
	}
}
