package com.ibm.commons.swt.data.dialog;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import com.ibm.commons.iloader.node.DataChangeNotifier;
import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.IClassDef;
import com.ibm.commons.iloader.node.IObjectCollection;
import com.ibm.commons.swt.controls.UIUpdater;
import com.ibm.commons.swt.data.controls.DCUtils;

/**
 * The designer's dialogs: a titled dialog whose subclass fills the client area, checks the input
 * (validateDialog, which sets the message and the OK state) and does the work when OK is pressed.
 */
public abstract class LWPDCommonDialog extends TitleAreaDialog {

	/** True once the dialog's controls are created (validation may then touch them). */
	protected boolean _bDialogWidgetInitialized;
	/** Set when the next update should move the focus to the dialog's main control. */
	protected boolean _bSetFocusControl = true;

	// grid layouts span at most all their columns
	private static final int FULL_ROW = 100;

	private UIUpdater updater;
	private Composite clientArea;
	private boolean dirty;

	public LWPDCommonDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	protected abstract void fillClientArea(Composite parent);

	protected String getDialogTitle() {
		return ""; //$NON-NLS-1$
	}

	/** Checks the input; the default accepts everything: no error shown, OK enabled. */
	protected void validateDialog() {
		if (_bDialogWidgetInitialized) {
			setErrorMessage(null);
			setOKEnabled(true);
		}
	}

	/** Refuses the input: shows the message (none when empty) and disables OK. */
	protected void invalidateDialog(String message) {
		if (_bDialogWidgetInitialized) {
			setErrorMessage(message != null && message.length() > 0 ? message : null);
			setOKEnabled(false);
		}
	}

	private void setOKEnabled(boolean enabled) {
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok != null && !ok.isDisposed()) {
			ok.setEnabled(enabled);
		}
	}

	/** Whether the user changed something since the dialog opened. */
	protected boolean isDirty() {
		return dirty;
	}

	protected void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * The data node the dialog's data controls edit (one per dialog, on its client area, made
	 * before the area is filled).
	 */
	protected DataNode getDialogDataNode() {
		return DCUtils.findDataNode(clientArea, true);
	}

	public void setClassDef(IClassDef classDef) {
		getDialogDataNode().setClassDef(classDef);
	}

	public void setDataProvider(IObjectCollection provider) {
		getDialogDataNode().setDataProvider(provider);
	}

	public void setDataChangeNotifier(DataChangeNotifier notifier) {
		getDialogDataNode().setDataChangeNotifier(notifier);
	}

	/** Layout of a control that takes a whole row of its grid. */
	protected GridData createHSpanGD() {
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalSpan = FULL_ROW;
		return gd;
	}

	/** Layout of a list that takes a whole row and the height left. */
	protected GridData createListGD() {
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = FULL_ROW;
		gd.heightHint = 120;
		return gd;
	}

	/** Layout of a control of a whole row, indented under the control above it. */
	protected GridData createIndentGD() {
		GridData gd = createHSpanGD();
		gd.horizontalIndent = 20;
		return gd;
	}

	/** Shows the title again (after the name it depends on changed). */
	protected void refreshTitleArea() {
		setTitle(getDialogTitle());
	}

	/** Replaces what updateControls does (by default: validateDialog). */
	public void setUpdater(UIUpdater updater) {
		this.updater = updater;
	}

	/** Does the work of the dialog; false keeps it open. */
	protected boolean performDialogOperation(IProgressMonitor monitor) {
		return true;
	}

	protected boolean needsProgressMonitor() {
		return false;
	}

	/** Brings the controls in line with the state (after input changed). */
	public void updateControls() {
		if (updater != null) {
			updater.updateControls();
		} else {
			validateDialog();
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite client = new Composite(area, SWT.NONE);
		clientArea = client;
		DCUtils.findDataNode(client, true);
		client.setLayout(new GridLayout());
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		getShell().setText(getDialogTitle());
		setTitle(getDialogTitle());
		fillClientArea(client);
		return area;
	}

	@Override
	protected Control createContents(Composite parent) {
		Control c = super.createContents(parent);
		_bDialogWidgetInitialized = true;
		updateControls();
		return c;
	}

	@Override
	protected void okPressed() {
		if (performDialogOperation(new NullProgressMonitor())) {
			super.okPressed();
		}
	}

	@Override
	protected IDialogSettings getDialogBoundsSettings() {
		return super.getDialogBoundsSettings();
	}
}
