/* Stand-in for the client platform's property broker (outside code that cannot be had): called members only. */
package com.ibm.rcp.propertybroker.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import com.ibm.rcp.propertybroker.event.PropertyChangeEvent;
import com.ibm.rcp.propertybroker.property.Action;
import com.ibm.rcp.propertybroker.property.Property;
import com.ibm.rcp.propertybroker.property.PropertyValue;
import com.ibm.rcp.propertybroker.wire.Wire;

/**
 * Keeps the properties and actions of each owner (component) and the wires between them; a
 * changed property runs the handler of every action wired to it.
 */
public class PropertyBroker {
	private final Map<String, List<Property>> properties = new LinkedHashMap<String, List<Property>>();
	private final Map<String, List<Action>> actions = new LinkedHashMap<String, List<Action>>();
	private final List<Wire> wires = new ArrayList<Wire>();
	private final Map<String, String> instanceOwners = new HashMap<String, String>();
	private final Set<String> activeActions = new HashSet<String>();

	public synchronized void registerProperties(String owner, Property[] props) throws PropertyBrokerException {
		if (owner == null)
			throw new PropertyBrokerException("no owner");
		List<Property> list = properties.computeIfAbsent(owner, k -> new ArrayList<Property>());
		for (Property p : props)
			if (p != null)
				list.add(p);
	}

	public synchronized void registerActions(String owner, Action[] acts) {
		List<Action> list = actions.computeIfAbsent(owner, k -> new ArrayList<Action>());
		Collections.addAll(list, acts);
	}

	public synchronized void registerWire(Wire wire) {
		wires.add(wire);
	}

	public synchronized void unRegisterProperties(String owner) throws PropertyBrokerException {
		unregisterProperties(owner);
	}

	public synchronized void unregisterProperties(String owner) {
		properties.remove(owner);
	}

	public synchronized void unregisterActions(String owner) {
		actions.remove(owner);
	}

	public synchronized Property[] getProperties(Object owner) {
		List<Property> list = properties.get(owner);
		return list == null ? new Property[0] : list.toArray(new Property[list.size()]);
	}

	/** The first registered property of this namespace and name, or null. */
	public synchronized Property getProperty(String namespace, String name) {
		for (List<Property> list : properties.values())
			for (Property p : list)
				if (name != null && name.equals(p.getName()) && (namespace == null || namespace.equals(p.getNamespace())))
					return p;
		return null;
	}

	public synchronized Action[] getActions() {
		List<Action> all = new ArrayList<Action>();
		for (List<Action> list : actions.values())
			all.addAll(list);
		return all.toArray(new Action[all.size()]);
	}

	public synchronized Action[] getActions(String owner) {
		List<Action> list = actions.get(owner);
		return list == null ? new Action[0] : list.toArray(new Action[list.size()]);
	}

	public synchronized Action getAction(Object owner, String name) {
		List<Action> list = actions.get(owner);
		if (list != null)
			for (Action a : list)
				if (a.getName().equals(name))
					return a;
		return null;
	}

	public synchronized Wire[] getWires() {
		return wires.toArray(new Wire[wires.size()]);
	}

	public synchronized List getOwners() {
		Set<String> owners = new HashSet<String>(properties.keySet());
		owners.addAll(actions.keySet());
		return new ArrayList<String>(owners);
	}

	public synchronized void addInstanceToOwner(String instance, String owner) {
		instanceOwners.put(instance, owner);
	}

	public synchronized String getOwnerByInstance(String instance) {
		return instanceOwners.get(instance);
	}

	public synchronized void activateAction(String owner, String name) {
		activeActions.add(owner + '\n' + name);
	}

	public synchronized boolean isActionActive(Object owner, String name) {
		return activeActions.contains(owner + "\n" + name);
	}

	/**
	 * Runs, for each value, the handler of every action wired to its property from the source
	 * entity.
	 */
	public void changedProperties(PropertyValue[] values, String sourceEntityId) throws PropertyBrokerException {
		for (PropertyValue v : values) {
			if (v == null || v.getProperty() == null)
				continue;
			for (Wire w : getWires()) {
				if (!w.getSourceName().equals(v.getProperty().getName())
						|| (w.getSourceEntityId() != null && !w.getSourceEntityId().equals(sourceEntityId)))
					continue;
				Action a = getAction(w.getTargetEntityId(), w.getTargetName());
				if (a == null || a.getHandler() == null)
					continue;
				try {
					a.getHandler().execute(new ExecutionEvent(null, Collections.emptyMap(), new PropertyChangeEvent(v, a, w), null));
				} catch (ExecutionException e) {
					throw new PropertyBrokerException(e.getMessage());
				}
			}
		}
	}
}
