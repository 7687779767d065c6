package com.ibm.commons.swt.data.views;

import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.DataNodeAdapter;
import com.ibm.commons.iloader.node.IAttribute;
import com.ibm.commons.iloader.node.IMember;
import com.ibm.commons.iloader.node.NodeException;
import com.ibm.commons.iloader.node.views.DataNodeBinding;
import com.ibm.commons.util.StringUtil;

import org.eclipse.swt.widgets.Control;

/**
 * The link between a field control and an attribute of a data node: the control is updated
 * (updateControl) when the value changes in the node, and its values are written to the node
 * (setModelValue). While the view updates the control, isSetting is true, so the control's
 * change events are not written back.
 */
public abstract class FieldView {

	private final Control control;
	private DataNode dataNode;
	private String attributeName;
	private boolean setting;

	private final DataNodeAdapter listener = new DataNodeAdapter() {
		@Override
		public void onValueChanged(DataNode node, int index, Object dataObject, IAttribute attr) {
			// Skips the echo of the view's own writes. A null attribute means any attribute may
			// have changed.
			if (!setting && (attr == null || StringUtil.equals(attr.getName(), attributeName))) {
				updateControl();
			}
		}

		@Override
		public void onDataChanged(DataNode node) {
			// A whole-node change refreshes the control even while setting is true.
			updateControl();
		}
	};

	protected FieldView(Control control) {
		this.control = control;
		// Detaches the listener when the control is disposed, so the node stops notifying a
		// disposed control.
		control.addDisposeListener(e -> setDataNode(null));
	}

	/** Shows the value in the control. */
	public abstract void updateControl(String value);

	public DataNode getDataNode() {
		return dataNode;
	}

	public void setDataNode(DataNode dataNode) {
		// Unhooked from the old node first, so a view never listens to two nodes.
		if (this.dataNode != null) {
			this.dataNode.removeDataNodeListener(listener);
		}
		this.dataNode = dataNode;
		if (dataNode != null) {
			dataNode.addDataNodeListener(listener);
			updateControl();
		}
	}

	public void setDataNodeBinding(DataNodeBinding binding) {
		setDataNode(binding != null ? binding.getDataNode() : null);
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
		// Refreshes at once. Without a node, or with a name that is not an attribute, this does
		// nothing.
		updateControl();
	}

	/** Whether the view is showing a value of the node in the control. */
	public boolean isSetting() {
		return setting;
	}

	private IAttribute getAttribute() {
		IMember m = dataNode != null && attributeName != null ? dataNode.getMember(attributeName) : null;
		return m instanceof IAttribute ? (IAttribute) m : null;
	}

	/** Shows the node's value in the control. */
	public void updateControl() {
		IAttribute attr = getAttribute();
		// With no attribute (no node, no name, or a member that is not an attribute) or a disposed
		// control, the control is left as is.
		if (attr == null || control.isDisposed()) {
			return;
		}
		// Raised around the update, so the control's change events caused by it are not written
		// back.
		setting = true;
		try {
			updateControl(dataNode.getValue(attr));
		} catch (NodeException e) {
			// A value that cannot be read is shown as null.
			updateControl((String) null);
		} finally {
			// Reset in finally, so an exception thrown while showing the value cannot leave later
			// writes blocked.
			setting = false;
		}
	}

	/** Writes the control's value to the node; false when the node refuses it. */
	public boolean setModelValue(String value) {
		IAttribute attr = getAttribute();
		if (attr == null || attr.isReadOnly()) {
			return false;
		}
		// Also raised while writing, so the node's change event does not refresh the control being
		// typed in.
		setting = true;
		try {
			dataNode.setValue(attr, value, null);
			return true;
		} catch (NodeException e) {
			return false;
		} finally {
			setting = false;
		}
	}
}
