/*
 * Holds one shared map from XPagesKey to EditPartFactory, which XFacesEditPartFactory checks
 * before its built-in rules. The single instance is created lazily on the first getInstance call.
 */
package com.ibm.designer.domino.xsp.editpart;

import com.ibm.designer.domino.xsp.api.util.XPagesKey;

import java.util.HashMap;

import org.eclipse.gef.EditPartFactory;

public class XFacesEditPartFactoryRegistry {

	private static XFacesEditPartFactoryRegistry registry = null;
	private HashMap keyToEditPartFactory = null;
	
	private XFacesEditPartFactoryRegistry()
	{
		keyToEditPartFactory = new HashMap();
	}
	
	public static XFacesEditPartFactoryRegistry getInstance()
	{
		if (registry == null)
		{
			registry = new XFacesEditPartFactoryRegistry();
		}
		return registry;
	}
	
	/**
	 * A null key or factory is ignored; registering the same key again replaces the earlier
	 * factory.
	 */
	public void registerEditPartFactory(XPagesKey key, EditPartFactory editPartFactory)
	{
		if(key != null && editPartFactory != null)
		{
			keyToEditPartFactory.put(key,editPartFactory);
		}
	}
	
	/**
	 * Returns null when nothing is registered; the lookup depends on XPagesKey's equals and
	 * hashCode.
	 */
	public EditPartFactory getEditPartFactory(XPagesKey key)
	{
		return (EditPartFactory)keyToEditPartFactory.get(key);
	}
	
}
