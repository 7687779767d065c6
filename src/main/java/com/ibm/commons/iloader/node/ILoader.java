package com.ibm.commons.iloader.node;

import java.util.Iterator;

/**
 * Reads and writes the members of native objects (DOM elements, Java beans, ...) through their
 * class definitions.
 */
public interface ILoader {

	/**
	 * LoaderRegistry asks loaders in registration order and uses the first that answers true.
	 */
	boolean handleNamespace(String namespaceUri);

	String[] getNamespaces();

	boolean isNativeClass(Object nativeClass);

	IClassDef getClassOf(Object object) throws NodeException;

	IClassDef loadClass(String namespaceUri, String name) throws NodeException;

	boolean isNativeObject(Object object);

	/**
	 * Values travel as strings; JavaBeanLoader returns null for a null property and toString()
	 * otherwise.
	 */
	String getValue(Object object, IAttribute attribute) throws NodeException;

	/**
	 * The notifier is passed through so the loader can report the change.
	 */
	void setValue(Object object, IAttribute attribute, String value, DataChangeNotifier notifier) throws NodeException;

	/**
	 * For TYPE_OBJECT attributes; AbstractLoader refuses these with a NodeException.
	 */
	Object getObject(Object object, IAttribute attribute) throws NodeException;

	void setObject(Object object, IAttribute attribute, Object value, DataChangeNotifier notifier) throws NodeException;

	/**
	 * AbstractLoader refuses both collection kinds unless a loader overrides them.
	 */
	IValueCollection getValueCollection(Object object, ICollection collection) throws NodeException;

	IObjectCollection getObjectCollection(Object object, ICollection collection) throws NodeException;

	/** The class definitions that can stand where classDef is expected. */
	Iterator getInheritingClassesOf(IClassDef classDef);
}
