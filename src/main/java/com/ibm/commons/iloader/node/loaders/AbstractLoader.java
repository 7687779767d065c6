/*
 * A partial loader whose object members and collections fail with a NodeException naming the
 * concrete loader class, and which reports no inheriting classes; subclasses still supply
 * namespaces, class lookup and the string getValue and setValue.
 */
package com.ibm.commons.iloader.node.loaders;

import com.ibm.commons.iloader.node.DataChangeNotifier;
import com.ibm.commons.iloader.node.IAttribute;
import com.ibm.commons.iloader.node.IClassDef;
import com.ibm.commons.iloader.node.ICollection;
import com.ibm.commons.iloader.node.ILoader;
import com.ibm.commons.iloader.node.IObjectCollection;
import com.ibm.commons.iloader.node.IValueCollection;
import com.ibm.commons.iloader.node.NodeException;

import java.util.Collections;
import java.util.Iterator;

/**
 * Base of the loaders: object members and collections are refused unless a loader handles them.
 */
public abstract class AbstractLoader implements ILoader {

	public Object getObject(Object object, IAttribute attribute) throws NodeException {
		// getClass() gives the runtime subclass, so the message names the loader that was actually
		// called.
		throw new NodeException(null, "{0} has no object members", getClass().getName());
	}

	public void setObject(Object object, IAttribute attribute, Object value, DataChangeNotifier notifier) throws NodeException {
		throw new NodeException(null, "{0} has no object members", getClass().getName());
	}

	/**
	 * A subclass that supports collections overrides both getters, since each fails here on its
	 * own.
	 */
	public IValueCollection getValueCollection(Object object, ICollection collection) throws NodeException {
		throw new NodeException(null, "{0} has no collections", getClass().getName());
	}

	public IObjectCollection getObjectCollection(Object object, ICollection collection) throws NodeException {
		throw new NodeException(null, "{0} has no collections", getClass().getName());
	}

	public Iterator getInheritingClassesOf(IClassDef classDef) {
		// Callers get an empty iterator, never null, so they may loop over it without a check.
		return Collections.emptyIterator();
	}
}
