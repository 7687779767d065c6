package com.ibm.commons.iloader.node;

import com.ibm.commons.iloader.node.lookups.api.ILookup;
import com.ibm.commons.iloader.node.validators.IValidator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data behind a set of controls: a list of objects (the data provider), the current row, the
 * class definition of the objects and its loader. Values are read and written through the loader
 * (or a computed field) and each write is notified to the node's listeners and, through the
 * change notifier, to the other nodes showing the same object.
 */
public class DataNode {

	/**
	 * A member whose value is computed by the panel rather than read by the loader.
	 */
	public static abstract class ComputedField implements IAttribute {

		private final String name;
		private final int type;
		/**
		 * Set by addComputedField to the node's class definition at that time.
		 */
		private IClassDef parent;

		public ComputedField(String name, int type) {
			this.name = name;
			this.type = type;
		}

		public abstract String getValue(Object instance) throws NodeException;

		public void setValue(Object instance, String value, DataChangeNotifier notifier) throws NodeException {
			// Read only unless a subclass overrides this.
			throw new NodeException(null, "Computed field {0} is read only", name);
		}

		/** Whether a change of member on changingObject changes this field of reference. */
		public boolean shouldRecompute(Object changingObject, Object reference, int loaderHint, IMember member, int memberHint) {
			// True by default, so every change refreshes every computed field.
			return true;
		}

		public IClassDef getParent() {
			return parent;
		}

		public String getName() {
			return name;
		}

		public String getDisplayName() {
			return name;
		}

		public String getDescription() {
			return null;
		}

		public String getCategory() {
			return null;
		}

		public int getType() {
			return type;
		}

		public IClassDef getTypeDef() {
			return null;
		}

		public boolean isReadOnly() {
			return true;
		}

		public boolean isVisible(Object instance) {
			return true;
		}

		public String getDefaultValue() {
			return null;
		}

		public IPropertyEditor getEditor() {
			return null;
		}

		public boolean isScriptable(IScript script) {
			return false;
		}

		public ILookup getLookup() {
			return null;
		}

		public IValidator getScriptValidator(Object instance) {
			return null;
		}
	}

	private IClassDef classDef;
	private IObjectCollection dataProvider;
	/**
	 * Reset to 0 with each new provider; a row past the end means no current object.
	 */
	private int currentRow;
	private DataChangeNotifier notifier;
	private final Map<String, ComputedField> computedFields = new LinkedHashMap<String, ComputedField>();
	private final List<DataNodeAdapter> listeners = new ArrayList<DataNodeAdapter>();

	public DataNode() {
	}

	public IClassDef getClassDef() {
		return classDef;
	}

	public void setClassDef(IClassDef classDef) {
		this.classDef = classDef;
		// Listeners reload after every change of class, provider or row.
		fireDataChanged();
	}

	public ILoader getLoader() {
		return classDef != null ? classDef.getLoader() : null;
	}

	public IObjectCollection getDataProvider() {
		return dataProvider;
	}

	public void setDataProvider(IObjectCollection dataProvider) {
		this.dataProvider = dataProvider;
		// Reset so the row never points into the previous provider.
		this.currentRow = 0;
		fireDataChanged();
	}

	public int getCurrentRow() {
		return currentRow;
	}

	public void setCurrentRow(int row) {
		this.currentRow = row;
		fireDataChanged();
	}

	/** The object at the current row, or null when there is none. */
	public Object getCurrentObject() {
		if (dataProvider != null && currentRow >= 0 && currentRow < dataProvider.size()) {
			return dataProvider.get(currentRow);
		}
		return null;
	}

	int indexOf(Object object) {
		if (dataProvider != null) {
			for (int i = 0; i < dataProvider.size(); i++) {
				// Identity, not equals: an equal but different object is not found.
				if (dataProvider.get(i) == object) {
					return i;
				}
			}
		}
		return -1;
	}

	public DataChangeNotifier getDataChangeNotifier() {
		return notifier;
	}

	public void setDataChangeNotifier(DataChangeNotifier notifier) {
		// A node is registered with one notifier at a time through this setter.
		if (this.notifier != null) {
			this.notifier.unregister(this);
		}
		this.notifier = notifier;
		if (notifier != null) {
			notifier.register(this);
		}
	}

	public void addComputedField(ComputedField field) {
		// Takes the class definition set now, so set the class definition first.
		field.parent = classDef;
		computedFields.put(field.getName(), field);
	}

	/** A computed field of that name, else the class definition's member, else null. */
	public IMember getMember(String name) {
		// A computed field hides a class member of the same name.
		ComputedField field = computedFields.get(name);
		if (field != null) {
			return field;
		}
		return classDef != null ? classDef.getMember(name) : null;
	}

	public String getValue(IAttribute attribute) throws NodeException {
		return getValue(getCurrentObject(), attribute);
	}

	public String getValue(Object object, IAttribute attribute) throws NodeException {
		// Computed fields are asked even when there is no current object.
		if (attribute instanceof ComputedField) {
			return ((ComputedField) attribute).getValue(object);
		}
		ILoader loader = getLoader();
		// A missing loader, object or attribute gives null rather than an error.
		if (loader == null || object == null || attribute == null) {
			return null;
		}
		return loader.getValue(object, attribute);
	}

	/**
	 * Writes the value of the current object; the notifier given (else the node's own) tells the
	 * listeners.
	 */
	public void setValue(IAttribute attribute, String value, DataChangeNotifier notifier) throws NodeException {
		Object object = getCurrentObject();
		if (object == null) {
			throw new NodeException(null, "No current object to set {0}", attribute != null ? attribute.getName() : null);
		}
		if (attribute instanceof ComputedField) {
			((ComputedField) attribute).setValue(object, value, notifier);
		} else {
			ILoader loader = getLoader();
			if (loader == null) {
				throw new NodeException(null, "No loader to set {0}", attribute.getName());
			}
			// The loader gets the notifier passed in, which may be null.
			loader.setValue(object, attribute, value, notifier);
		}
		// Listeners hear of the change only after the write succeeds; a thrown NodeException tells
		// no one.
		notifyValueChanged(currentRow, object, attribute, notifier);
	}

	/**
	 * Tells the listeners of every node sharing the change notifier that member of object changed.
	 */
	public void notifyValueChanged(int row, Object object, IMember member, DataChangeNotifier notifier) {
		// A notifier passed in wins over the node's own.
		DataChangeNotifier n = notifier != null ? notifier : this.notifier;
		if (n != null) {
			// Registered so this node also hears its own change; the node stays registered with a
			// notifier passed in.
			n.register(this);
			n.notifyValueChanged(object != null ? object : getCurrentObject(), member);
		} else {
			// Without any notifier only this node's listeners are told.
			fireValueChanged(row, object, member);
		}
	}

	void fireValueChanged(int row, Object object, IMember member) {
		// A copy, so a listener may remove itself while being told.
		for (DataNodeAdapter l : new ArrayList<DataNodeAdapter>(listeners)) {
			l.onValueChanged(this, row, object, member instanceof IAttribute ? (IAttribute) member : null);
			// computed fields depending on the member are changed too
			for (ComputedField field : computedFields.values()) {
				// The changed field is skipped so it is not reported twice; each listener hears of
				// every dependent field.
				if (field != member && field.shouldRecompute(object, object, 0, member, 0)) {
					l.onValueChanged(this, row, object, field);
				}
			}
		}
	}

	private void fireDataChanged() {
		for (DataNodeAdapter l : new ArrayList<DataNodeAdapter>(listeners)) {
			l.onDataChanged(this);
		}
	}

	public void addDataNodeListener(DataNodeAdapter listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeDataNodeListener(DataNodeAdapter listener) {
		listeners.remove(listener);
	}

	public void addDataNodeUpdaterListener(DataNodeUpdaterListener listener) {
		// Updater listeners are not kept in the list; they hold the node themselves.
		listener.setDataNode(this);
	}

	public void removeDataNodeUpdaterListener(DataNodeUpdaterListener listener) {
		listener.setDataNode(null);
	}
}
