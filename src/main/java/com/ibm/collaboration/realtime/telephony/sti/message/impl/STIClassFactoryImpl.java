/*
 * Keeps a registry from type keys to classes and creates instances by type through reflection.
 * Subclasses register classes with addClass, which reads each class's public static TYPE field, or
 * directly with mapClass. createObject then looks up the class and calls its no-argument
 * constructor. Lookup and reflection failures are logged as warnings and yield null or no entry,
 * not an exception.
 */
package com.ibm.collaboration.realtime.telephony.sti.message.impl;

import com.ibm.collaboration.realtime.telephony.sti.STIService;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class STIClassFactoryImpl
{
	/**
	 * Logs under the service class's name, so these messages follow that logger's level settings.
	 */
	protected static final Logger logger = Logger.getLogger(STIService.class.getName());

	private HashMap _classMap = new HashMap();
	
	protected void mapClass(Object type, Class clazz)
	{
		if (logger.isLoggable(Level.FINEST))
		{
			logger.finest("Adding message class " + clazz.getName() + " for type " + type);
		}
		
		// A later class with an equal key replaces the earlier one.
		_classMap.put(type, clazz);
	}
	
	protected void addClass(Class clazz)
	{
		try
		{
			// getField sees only public fields, inherited ones included; for example,
			// STIMessageStub registers under "stub".
			Field typeField = clazz.getField("TYPE");
			if (typeField != null)
			{
				Object type = typeField.get(null);
				if (type != null)
				{
					mapClass(type, clazz);
				}
				else
				{
					if (logger.isLoggable(Level.WARNING))
					{
						logger.warning("TYPE field is null for class " + clazz.getName());
					}
				}
			}
			else
			{
				if (logger.isLoggable(Level.WARNING))
				{
					logger.warning("TYPE field does not exist on class " + clazz.getName());
				}
			}
		}
		catch (IllegalAccessException ex)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.log(Level.WARNING, "Illegal access to class " + clazz.getName(), ex);
			}
		}
		catch (NoSuchFieldException ex)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.log(Level.WARNING, "TYPE field does not exist on class " + clazz.getName(), ex);
			}
		}
	}
	
	protected Class getClassForType(String type)
	{
		// Keys are whatever TYPE holds, so a class is found here only if its TYPE is an equal
		// String.
		return (Class)_classMap.get(type);
	}
	
	protected Object createObject(String type)
	{
		Object obj = null;
		try
		{
			Class objClazz = getClassForType(type);
			if (objClazz == null)
			{
				if (logger.isLoggable(Level.WARNING))
				{
					logger.log(Level.WARNING, "Could not find class for type " + type);
				}
			}
			else
			{
				// Needs an accessible no-argument constructor; otherwise the exception is logged
				// below and null is returned.
				obj = objClazz.newInstance();
			}
		}
		catch (InstantiationException ex)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.log(Level.WARNING, "Could not instantiate class for type " + type, ex);
			}
		}
		catch (IllegalAccessException ex)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.log(Level.WARNING, "Illegal access to class for type " + type, ex);
			}
		}

		return obj;
	}
}
