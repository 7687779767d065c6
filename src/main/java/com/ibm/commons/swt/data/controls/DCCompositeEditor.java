package com.ibm.commons.swt.data.controls;

import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.IAttribute;
import com.ibm.commons.iloader.node.validators.IValidator;
import com.ibm.commons.swt.data.editors.api.CompositeEditor;
import com.ibm.commons.swt.data.editors.api.PropertyEditor;

import org.eclipse.swt.widgets.Composite;

/**
 * A composite editor bound to an attribute of the data node of its parents: it shows the
 * attribute's value (or the default value when it has none) and writes what the user changes.
 * A value its validator refuses is not written.
 */
public class DCCompositeEditor extends CompositeEditor {

	private final DataBinding binding;
	private IValidator validator;
	/**
	 * On by default, so the editor stays enabled whatever the number of rows.
	 */
	private boolean multiSel = true;

	public DCCompositeEditor(Composite parent, int style) {
		super(parent, style);
		binding = new DataBinding(this, this::show);
		// Every value the user changes goes through the binding, with the validator in force at
		// that moment.
		addValueListener((editor, value) -> binding.write(value, validator));
	}

	private void show(String value) {
		// Nothing is shown until a property editor is set.
		if (getPropertyEditor() != null) {
			DataNode node = binding.getDataNode();
			// Disabled only when multiSel is off and the node holds more than one object. With no
			// node or no rows it stays enabled.
			setEnabled(multiSel || node == null || node.getDataProvider() == null || node.getDataProvider().size() <= 1);
			IAttribute attr = binding.getAttribute();
			PropertyEditor editor = getPropertyEditor();
			// The property editor gets the current object and the attribute before the value is
			// set, so it can use them while showing it.
			editor.setContextObject(node != null ? node.getCurrentObject() : null);
			editor.setContextAttribute(attr);
			setValue(value);
		}
	}

	public String getAttributeName() {
		return binding.getAttributeName();
	}

	/** Binds the editor to the attribute and shows its value. */
	public void setAttributeName(String attributeName) {
		binding.setAttributeName(attributeName);
	}

	public void setDefaultValue(String defaultValue) {
		binding.setDefaultValue(defaultValue);
	}

	public IValidator getValidator() {
		return validator;
	}

	public void setValidator(IValidator validator) {
		this.validator = validator;
	}

	/** The data node the editor is bound to (that of its nearest parent), or null. */
	public DataNode getDataNode() {
		return binding.getDataNode();
	}

	/** Whether the editor stays enabled when the data node holds several objects. */
	public void setMultiSel(boolean multiSel) {
		this.multiSel = multiSel;
		updateControls();
	}

	/** Shows the attribute's current value. */
	public void updateControls() {
		binding.update();
	}
}
