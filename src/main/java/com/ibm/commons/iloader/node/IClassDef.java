package com.ibm.commons.iloader.node;

import java.util.Iterator;

/**
 * The definition of a class of objects handled by a loader: its members and how to make one.
 */
public interface IClassDef {

	/**
	 * JavaBeanLoader returns the fully qualified class name here, which its loadClass passes to
	 * Class.forName.
	 */
	String getName();

	String getDisplayName();

	String getNamespaceURI();

	ILoader getLoader();

	/**
	 * The loader's own class object; JavaBeanLoader returns the bean Class.
	 */
	Object getNativeClass() throws NodeException;

	/** Creates a new object of this class, in the context of the given container object. */
	Object newInstance(Object objectContainer) throws NodeException;

	/**
	 * JavaBeanLoader yields members in introspection order and only for readable properties.
	 */
	Iterator<IMember> getMembers();

	IMember getMember(String name);
}
