package com.ibm.commons.swt.data.dialog;

import com.ibm.commons.iloader.node.DataChangeNotifier;
import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.IClassDef;
import com.ibm.commons.iloader.node.IObjectCollection;
import com.ibm.commons.iloader.node.views.DataNodeBinding;
import com.ibm.commons.swt.data.controls.DCUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * A designer dialog that shows a default message until the input is checked. Its data controls
 * edit the dialog's own data node (set up with setClassDef, setDataProvider and
 * setDataChangeNotifier).
 */
public abstract class SimpleDialog extends LWPDCommonDialog {

	private final DataNode dataNode = new DataNode();

	public SimpleDialog(Shell parentShell) {
		super(parentShell);
	}

	public String getDefaultMessage() {
		return null;
	}

	public DataNode getDataNode() {
		return dataNode;
	}

	public void setClassDef(IClassDef classDef) {
		dataNode.setClassDef(classDef);
	}

	public void setDataProvider(IObjectCollection provider) {
		dataNode.setDataProvider(provider);
	}

	public void setDataChangeNotifier(DataChangeNotifier notifier) {
		dataNode.setDataChangeNotifier(notifier);
	}

	/** A control spanning the row. */
	protected GridData createHSpanGD() {
		return new GridData(SWT.FILL, SWT.CENTER, true, false);
	}

	/** A control indented under the one above. */
	protected GridData createIndentGD() {
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 20;
		return gd;
	}

	/** A list taking the room left. */
	protected GridData createListGD() {
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 120;
		return gd;
	}

	@Override
	protected org.eclipse.swt.widgets.Control createDialogArea(Composite parent) {
		parent.setData(DCUtils.DATANODE, new DataNodeBinding(dataNode));
		org.eclipse.swt.widgets.Control c = super.createDialogArea(parent);
		if (getDefaultMessage() != null) {
			setMessage(getDefaultMessage());
		}
		return c;
	}
}
