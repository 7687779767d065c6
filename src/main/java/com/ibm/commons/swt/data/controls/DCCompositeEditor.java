package com.ibm.commons.swt.data.controls;

import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.DataNodeAdapter;
import com.ibm.commons.iloader.node.IAttribute;
import com.ibm.commons.iloader.node.IMember;
import com.ibm.commons.iloader.node.NodeException;
import com.ibm.commons.iloader.node.validators.IValidator;
import com.ibm.commons.iloader.node.validators.support.Messages;
import com.ibm.commons.swt.data.editors.api.CompositeEditor;
import com.ibm.commons.swt.data.editors.api.PropertyEditor;
import com.ibm.commons.util.StringUtil;

import org.eclipse.swt.widgets.Composite;

/**
 * A composite editor bound to an attribute of the data node of its parents: it shows the
 * attribute's value (or the default value when it has none) and writes what the user changes.
 * A value its validator refuses is not written.
 */
public class DCCompositeEditor extends CompositeEditor {

	private String attributeName;
	private String defaultValue;
	private IValidator validator;
	private DataNode dataNode;
	private boolean writing;

	private final DataNodeAdapter listener = new DataNodeAdapter() {
		@Override
		public void onValueChanged(DataNode node, int index, Object dataObject, IAttribute attr) {
			if (!writing && (attr == null || StringUtil.equals(attr.getName(), attributeName))) {
				updateControls();
			}
		}

		@Override
		public void onDataChanged(DataNode node) {
			updateControls();
		}
	};

	public DCCompositeEditor(Composite parent, int style) {
		super(parent, style);
		addValueListener((editor, value) -> writeValue(value));
		addDisposeListener(e -> {
			if (dataNode != null) {
				dataNode.removeDataNodeListener(listener);
			}
		});
	}

	public String getAttributeName() {
		return attributeName;
	}

	/** Binds the editor to the attribute and shows its value. */
	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
		updateControls();
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public IValidator getValidator() {
		return validator;
	}

	public void setValidator(IValidator validator) {
		this.validator = validator;
	}

	/** The data node the editor is bound to (that of its nearest parent), or null. */
	public DataNode getDataNode() {
		DataNode node = DCUtils.findDataNode(this, false);
		if (node != dataNode) {
			if (dataNode != null) {
				dataNode.removeDataNodeListener(listener);
			}
			dataNode = node;
			if (node != null) {
				node.addDataNodeListener(listener);
			}
		}
		return node;
	}

	private IAttribute getAttribute(DataNode node) {
		IMember member = node != null && attributeName != null ? node.getMember(attributeName) : null;
		return member instanceof IAttribute ? (IAttribute) member : null;
	}

	/** Shows the attribute's current value. */
	public void updateControls() {
		if (isDisposed() || getPropertyEditor() == null) {
			return;
		}
		DataNode node = getDataNode();
		IAttribute attr = getAttribute(node);
		String value = null;
		if (attr != null) {
			PropertyEditor editor = getPropertyEditor();
			editor.setContextObject(node.getCurrentObject());
			editor.setContextAttribute(attr);
			try {
				value = node.getValue(attr);
			} catch (NodeException e) {
				value = null;
			}
		}
		setValue(value != null ? value : defaultValue);
	}

	private void writeValue(String value) {
		DataNode node = getDataNode();
		IAttribute attr = getAttribute(node);
		if (attr == null || attr.isReadOnly()) {
			return;
		}
		if (validator != null && !validator.isValid(value, new Messages())) {
			return;
		}
		writing = true;
		try {
			node.setValue(attr, value, null);
		} catch (NodeException e) {
			setToolTipText(e.getMessage());
		} finally {
			writing = false;
		}
	}
}
