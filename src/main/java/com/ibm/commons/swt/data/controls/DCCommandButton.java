package com.ibm.commons.swt.data.controls;

import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.IObjectCollection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A button acting on the rows of the data node of its parents: ACTION_ADD appends an object made
 * by the factory (and makes it the current row), ACTION_INSERT inserts one before the current
 * row, ACTION_REMOVE removes the current row.
 */
public class DCCommandButton extends Button {

	public static final int ACTION_ADD = 1;
	public static final int ACTION_INSERT = 2;
	public static final int ACTION_REMOVE = 3;

	/** Makes the object a button adds. */
	public interface Factory {
		Object newInstance();
	}

	private int actionType;
	private Factory factory;

	public DCCommandButton(Composite parent, int style) {
		super(parent, style);
		addListener(SWT.Selection, e -> run());
	}

	/**
	 * SWT refuses subclasses of Button unless checkSubclass is overridden.
	 */
	@Override
	protected void checkSubclass() {
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public void setFactory(Factory factory) {
		this.factory = factory;
	}

	/** Does the button's action on the data node's rows. */
	public void run() {
		DataNode node = DCUtils.findDataNode(this, false);
		IObjectCollection rows = node != null ? node.getDataProvider() : null;
		if (rows == null) {
			return;
		}
		int row = node.getCurrentRow();
		switch (actionType) {
		case ACTION_ADD:
		case ACTION_INSERT:
			if (factory != null) {
				Object o = factory.newInstance();
				// Add always appends. Insert goes before the current row, or appends when there is
				// none or it is out of range. For example, with 3 rows and current row 1, insert
				// goes at 1 and add at 3.
				int index = actionType == ACTION_ADD || row < 0 || row >= rows.size() ? rows.size() : row;
				// The new object becomes current only when the collection accepts it; a null
				// object is never added.
				if (o != null && rows.add(index, o, node.getDataChangeNotifier())) {
					node.setCurrentRow(index);
				}
			}
			break;
		case ACTION_REMOVE:
			if (row >= 0 && row < rows.size() && rows.remove(row, node.getDataChangeNotifier())) {
				// The row that moved into the removed slot becomes current, else the new last row;
				// -1 when no rows remain. For example, removing row 2 of 3 leaves row 1 current.
				node.setCurrentRow(Math.min(row, rows.size() - 1));
			}
			break;
		default:
			break;
		}
	}
}
