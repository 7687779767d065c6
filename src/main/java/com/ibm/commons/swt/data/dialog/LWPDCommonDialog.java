package com.ibm.commons.swt.data.dialog;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import com.ibm.commons.swt.controls.UIUpdater;

/**
 * The designer's dialogs: a titled dialog whose subclass fills the client area, checks the input
 * (validateDialog, which sets the message and the OK state) and does the work when OK is pressed.
 */
public abstract class LWPDCommonDialog extends TitleAreaDialog {

	/** True once the dialog's controls are created (validation may then touch them). */
	protected boolean _bDialogWidgetInitialized;
	/** Set when the next update should move the focus to the dialog's main control. */
	protected boolean _bSetFocusControl = true;

	private UIUpdater updater;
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
		// The subclasses only change their state on input (a selection, a text): the dialog checks it
		// again after each input event in its shell, once the widgets' own listeners have run.
		final Shell shell = getShell();
		final Listener revalidate = new Listener() {
			private boolean pending;
			public void handleEvent(Event event) {
				if (pending || !(event.widget instanceof Control) || ((Control) event.widget).getShell() != shell) {
					return;
				}
				pending = true;
				shell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						pending = false;
						if (!shell.isDisposed()) {
							updateControls();
						}
					}
				});
			}
		};
		final int[] types = { SWT.Selection, SWT.DefaultSelection, SWT.Modify, SWT.KeyUp, SWT.MouseUp };
		for (int type : types) {
			shell.getDisplay().addFilter(type, revalidate);
		}
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				for (int type : types) {
					shell.getDisplay().removeFilter(type, revalidate);
				}
			}
		});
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
