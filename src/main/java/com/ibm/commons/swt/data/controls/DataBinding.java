package com.ibm.commons.swt.data.controls;

import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.DataNodeAdapter;
import com.ibm.commons.iloader.node.IAttribute;
import com.ibm.commons.iloader.node.IMember;
import com.ibm.commons.iloader.node.NodeException;
import com.ibm.commons.iloader.node.validators.IValidator;
import com.ibm.commons.iloader.node.validators.support.Messages;
import com.ibm.commons.util.StringUtil;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Control;

/**
 * Binds a data control to an attribute of the data node of its parents: shows the attribute's
 * value (the default value when it has none) whenever the node changes, and writes the values
 * the user enters, unless the validator refuses them.
 */
class DataBinding {

	private final Control control;
	private final Consumer<String> show;
	private String attributeName;
	private String defaultValue;
	private DataNode dataNode;
	private boolean writing;

	private final DataNodeAdapter listener = new DataNodeAdapter() {
		@Override
		public void onValueChanged(DataNode node, int index, Object dataObject, IAttribute attr) {
			if (!writing && (attr == null || StringUtil.equals(attr.getName(), attributeName))) {
				update();
			}
		}

		@Override
		public void onDataChanged(DataNode node) {
			update();
		}
	};

	DataBinding(Control control, Consumer<String> show) {
		this.control = control;
		this.show = show;
		control.addDisposeListener(e -> {
			if (dataNode != null) {
				dataNode.removeDataNodeListener(listener);
			}
		});
	}

	String getAttributeName() {
		return attributeName;
	}

	void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
		update();
	}

	void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	DataNode getDataNode() {
		DataNode node = DCUtils.findDataNode(control, false);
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

	IAttribute getAttribute() {
		DataNode node = getDataNode();
		IMember member = node != null && attributeName != null ? node.getMember(attributeName) : null;
		return member instanceof IAttribute ? (IAttribute) member : null;
	}

	/** The attribute's value (null when there is none). */
	String getValue() {
		IAttribute attr = getAttribute();
		if (attr != null) {
			try {
				return dataNode.getValue(attr);
			} catch (NodeException e) {
				return null;
			}
		}
		return null;
	}

	/** Shows the attribute's current value. */
	void update() {
		if (!control.isDisposed() && attributeName != null) {
			String value = getValue();
			show.accept(value != null ? value : defaultValue);
		}
	}

	/** Writes the value; false when the validator refuses it or the write fails. */
	boolean write(String value, IValidator validator) {
		IAttribute attr = getAttribute();
		if (attr == null || attr.isReadOnly()) {
			return false;
		}
		if (validator != null && !validator.isValid(value, new Messages())) {
			return false;
		}
		writing = true;
		try {
			dataNode.setValue(attr, value, null);
			return true;
		} catch (NodeException e) {
			control.setToolTipText(e.getMessage());
			return false;
		} finally {
			writing = false;
		}
	}
}
