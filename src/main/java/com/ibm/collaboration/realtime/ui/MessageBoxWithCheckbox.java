/*
 * Message box built on a plain SWT Shell with an icon, read-only wrapping text, an optional
 * checkbox and one or two buttons. It is configured through a constructor or the setters, with OK
 * and Cancel listeners registered before the call to open. open builds the widgets, centres the
 * shell on the display and runs its own event loop until the shell is disposed. It returns the
 * pressed button's SWT constant, with SWT.CHECK added when the box is ticked, and
 * getCheckboxResult gives the checkbox state saved on OK.
 */
package com.ibm.collaboration.realtime.ui;

import java.util.Vector;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog which works the same as a message box, but just includes a checkbox.
 * 
 */
public class MessageBoxWithCheckbox extends Dialog {
	private Shell dialog = null;
	private Button ok = null;
	private Button cancel = null;
	private Button check = null;
	private Shell pShell = null;
	private String title = null;
	private String message = null;
	private String checkText = null;
	private int style;
	private Image image = null;
	private Image titleBarIcon = null;
	/**
	 * Left as NO when there is only an OK button, so closing that box from the title bar returns
	 * NO.
	 */
	private int result = SWT.NO;
	private Vector<SelectionListener> listeners;
	private Vector<SelectionListener> cancelListeners;
	/**
	 * When true, OK starts disabled and then follows the checkbox state.
	 */
	private boolean enabledIfChecked = false;
	/**
	 * Holds the initial checkbox state and is updated only when OK is pressed, not on Cancel or
	 * close.
	 */
	private boolean checkBoxResult = false;

	public static void main(String[] args) {
	}

	public MessageBoxWithCheckbox(Shell shell) {
		super(shell);
	}

	public MessageBoxWithCheckbox(Shell parent, int style, String title, String message, String cbText) {
		super(parent);
		pShell = parent;
		this.style = style;
		this.title = title;
		this.message = message;
		checkText = cbText;
	}

	public MessageBoxWithCheckbox(Shell parent, int style, String title, String message, String cbText, boolean cbResult) {
		this(parent, style, title, message, cbText);
		checkBoxResult = cbResult;
	}

	public MessageBoxWithCheckbox(Shell parent, int style) {
		super(parent);
		pShell = parent;
		this.style = style;
	}

	public void setText(String title) {
		this.title = title;
	}

	public void setTitlebarIcon(Image image) {
		titleBarIcon = image;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCheckText(String text) {
		checkText = text;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	/**
	 * SWT notifies listeners in the order they were added, so listeners registered before open run
	 * before the internal handler that disposes the shell.
	 */
	public void setOKAction(SelectionListener listener) {
		if (listeners == null)
			listeners = new Vector<SelectionListener>();
		listeners.add(listener);
	}

	/**
	 * Has an effect only once open has created the OK button; since open blocks, that means calls
	 * from a listener while the box is showing.
	 */
	public void setData(String s, Object d) {
		if (ok != null)
			ok.setData(s, d);
	}

	public void setCancelAction(SelectionListener listener) {
		if (cancelListeners == null)
			cancelListeners = new Vector<SelectionListener>();
		cancelListeners.add(listener);
	}

	public void setData(Object o) {
		if (ok != null)
			ok.setData(o);
	}

	public void setEnabledOnlyWhenChecked(boolean flag) {
		enabledIfChecked = flag;
	}

	public int open() {

		// A new shell is built on every open, while result and checkBoxResult keep their values
		// from earlier calls.
		dialog = new Shell(pShell, SWT.DIALOG_TRIM);
		dialog.setText(title);

		if (titleBarIcon != null)
			dialog.setImage(titleBarIcon);

		// Layout
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.horizontalSpacing = 15;
		layout.verticalSpacing = 15;
		dialog.setLayout(layout);

		// Icon
		Label label = new Label(dialog, SWT.NONE);

		if (image != null)
			label.setImage(image);
		else {
			// Only the first matching icon bit, in this order, is used.
			if ((style & SWT.ICON_ERROR) != 0)
				label.setImage(label.getDisplay().getSystemImage(SWT.ICON_ERROR));
			else if ((style & SWT.ICON_INFORMATION) != 0)
				label.setImage(label.getDisplay().getSystemImage(SWT.ICON_INFORMATION));
			else if ((style & SWT.ICON_QUESTION) != 0)
				label.setImage(label.getDisplay().getSystemImage(SWT.ICON_QUESTION));
			else if ((style & SWT.ICON_WARNING) != 0)
				label.setImage(label.getDisplay().getSystemImage(SWT.ICON_WARNING));
			else if ((style & SWT.ICON_WORKING) != 0)
				label.setImage(label.getDisplay().getSystemImage(SWT.ICON_WORKING));
		}
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.CENTER;
		gridData.verticalAlignment = SWT.BEGINNING;
		label.setLayoutData(gridData);

		// Message text
		StyledText messageComp = new StyledText(dialog, SWT.WRAP);
		GridData data1 = new GridData();
		data1.grabExcessHorizontalSpace = true;
		data1.grabExcessVerticalSpace = true;
		data1.horizontalAlignment = SWT.FILL;
		data1.verticalAlignment = GridData.CENTER;
		messageComp.setLayoutData(data1);
		// StyledText rejects a null string, so a message must be set before open.
		messageComp.setText(message);
		messageComp.setEditable(false);
		messageComp.setBackground(messageComp.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		// Check
		if (checkText != null) {
			check = new Button(dialog, SWT.CHECK);
			check.setText(checkText);
			data1 = new GridData();
			data1.horizontalSpan = 2;
			check.setLayoutData(data1);
			check.setSelection(checkBoxResult);

			if (enabledIfChecked) {
				// Use listener for dynamic enable.
				check.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// This listener exists only when check text is set, so
						// setEnabledOnlyWhenChecked(true) with no check text leaves OK disabled.
						ok.setEnabled(check.getSelection());
					}
				});
			}
		}

		Composite buttons = new Composite(dialog, SWT.NONE);
		buttons.setLayout(new RowLayout());
		data1 = new GridData();
		data1.horizontalAlignment = GridData.CENTER;
		data1.horizontalSpan = 2;
		buttons.setLayoutData(data1);

		// 1st button
		ok = new Button(buttons, SWT.PUSH);
		if ((style & SWT.YES) != 0)
			ok.setText(IDialogConstants.YES_LABEL);
		else
			ok.setText(IDialogConstants.OK_LABEL);

		RowData data = new RowData();
		data.width = 75;
		ok.setLayoutData(data);

		// Listeners passed to setOKAction are added to the OK button here.
		if (listeners != null) {
			for (SelectionListener listener : listeners)
				ok.addSelectionListener(listener);
		}
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// For example, style YES|NO with the box ticked and OK pressed gives SWT.YES |
				// SWT.CHECK.
				if ((style & SWT.YES) != 0)
					result = SWT.YES;
				else
					result = SWT.OK;
				if (check != null) {
					checkBoxResult = check.getSelection();

					if (check.getSelection())
						result |= SWT.CHECK;
				}

				dialog.dispose();
			}
		});
		// OK starts disabled in enabled-only-when-checked mode even if the checkbox was preset to
		// ticked, and stays so until the box is toggled.
		ok.setEnabled(!enabledIfChecked);
		ok.setFocus();

		// 2nd button
		if (((style & SWT.NO) != 0) || ((style & SWT.CANCEL) != 0)) {

			cancel = new Button(buttons, SWT.PUSH);
			if ((style & SWT.NO) != 0) {
				cancel.setText(IDialogConstants.NO_LABEL);
				// Preset so that closing the window without pressing a button returns the negative
				// answer.
				result = SWT.NO;
			} else {
				cancel.setText(IDialogConstants.CANCEL_LABEL);
				result = SWT.CANCEL;
			}

			// "Real" listeners go first
			if (cancelListeners != null) {
				for (SelectionListener listener : cancelListeners)
					cancel.addSelectionListener(listener);
			}

			cancel.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {

					if ((style & SWT.NO) != 0)
						result = SWT.NO;
					else
						result = SWT.CANCEL;
					if (check != null && check.getSelection())
						result |= SWT.CHECK;

					dialog.dispose();
				}
			});

			if (enabledIfChecked)
				cancel.setFocus();

			RowData data2 = new RowData();
			data2.width = 75;
			cancel.setLayoutData(data2);
			// Focus is set last on the second button, so when that button exists it has focus
			// instead of OK.
			cancel.setFocus();
		}

		dialog.pack();
		// Centres the shell on the display bounds using integer division; for a 1920-wide display
		// and a 400-wide shell, x is 760.
		dialog.setLocation((dialog.getDisplay().getBounds().width - dialog.getSize().x) / 2, (dialog.getDisplay().getBounds().height - dialog.getSize().y) / 2);

		dialog.open();
		dialog.forceActive();

		// This loop blocks the caller until a button or the window close disposes the shell, so
		// open must be called on the UI thread.
		while (!dialog.isDisposed()) {
			if (!dialog.getDisplay().readAndDispatch()) {
				dialog.getDisplay().sleep();
			}
		}

		return result;

	}

	/**
	 * Valid only after open has created the shell; before that, dialog is null.
	 */
	public void close() {
		dialog.dispose();
	}

	/**
	 * Returns the constructor value, or false, until OK is pressed with a checkbox present.
	 */
	public boolean getCheckboxResult() {
		return checkBoxResult;
	}

}
