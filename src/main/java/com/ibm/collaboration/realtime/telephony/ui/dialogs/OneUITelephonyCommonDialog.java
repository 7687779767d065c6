/*
 * Shows a non-blocking popup with a title strip and one wrapped label per message, ending in
 * either a single OK button or a Yes/No pair that can run caller-supplied actions. A static flag
 * shared by every instance allows only one such popup on screen: open() sets it, and a dispose
 * listener attached in createDialogArea clears it when the shell is destroyed. Every constructor
 * chains to the three-argument one, which sets the shell style, turns off blocking and fills the
 * font and color caches before any widget is built.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;

import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class OneUITelephonyCommonDialog extends Dialog {
	static final private Logger logger = Logger
	  .getLogger(com.ibm.collaboration.realtime.telephony.ui.dialogs.OneUITelephonyCommonDialog.class
	    .getPackage().getName());

	private Shell parent;
	/**
	 * Shared across all instances; while true, open() creates no window. It is set on every open()
	 * call, including suppressed ones, and only the shell's dispose listener sets it back to
	 * false.
	 */
	private static boolean isAlreadyOpened = false;

	private String title;
	private String[] messages;

	private boolean isQuestion = false;
	private Action action = null;
	private Action action2 = null;

	/**
	 * Returns 0 without showing anything when another instance is already up; because blocking is
	 * off, super.open() also returns at once instead of waiting for the popup to close.
	 */
	@Override
	public int open() {
		int val = 0;
		if (!isAlreadyOpened) {
			val = super.open();
		}
		isAlreadyOpened = true;
		return val;
	}

	public OneUITelephonyCommonDialog(Shell parent, String title,
	  String[] messages) {
		super(parent);
		this.parent = parent;
		this.title = title;
		this.messages = messages;
		setShellStyle(2273);
		setBlockOnOpen(false);
		FontColorUtils.populateAllCaches();
	}

	/**
	 * Question form: with isQuestion true, action runs when Yes is chosen; a null action leaves
	 * Yes with only the standard Dialog handling.
	 */
	public OneUITelephonyCommonDialog(Shell parent, String title,
	  String[] messages, boolean isQuestion, Action action) {
		this(parent, title, messages);
		this.isQuestion = isQuestion;
		this.action = action;
	}

	/**
	 * Adds action2, which runs when No is chosen; with isQuestion false neither action is used.
	 */
	public OneUITelephonyCommonDialog(Shell parent, String title,
	  String[] messages, boolean isQuestion, Action action, Action action2) {
		this(parent, title, messages);
		this.isQuestion = isQuestion;
		this.action = action;
		this.action2 = action2;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.ibm_sametime);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Built in parent before the superclass area so the title strip sits above the messages.
		TelephonyUtil.createTopBlackCompositeForPopUpDialogs(parent, title,
		  40);
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setBackground(ColorCache.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 25;
		composite.setLayout(gridLayout);
		// Each string gets its own 400-pixel-wide wrapping label, stacked 25 pixels apart; an
		// empty array leaves the area blank.
		for (String message : messages) {
			GridData primaryData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
			primaryData.horizontalSpan = 1;
			primaryData.widthHint = 400;
			composite.setLayoutData(primaryData);
			Label primaryMessage = new Label(composite, SWT.WRAP);
			primaryMessage.setText(message);
			primaryMessage.setLayoutData(primaryData);
			primaryMessage.setBackground(composite.getBackground());
		}

		// Clearing the flag on dispose rather than on close() covers every exit path, including
		// the button listeners below that dispose the shell directly.
		if (getShell() != null) {
			getShell().addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					isAlreadyOpened = false;
				}
			});
		}

		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		if (this.isQuestion == true) {
			Button okButton = createButton(parent, IDialogConstants.OK_ID,
			  Messages.yes, true);
			if (action != null) {
				okButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {

						action.run();

						if (getShell() != null)
							getShell().dispose();

					}
				});
			}

			Button noButton = createButton(parent, IDialogConstants.CANCEL_ID,
			  Messages.no, true);
			if (action2 != null) {
				noButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {

						action2.run();

						if (getShell() != null)
							getShell().dispose();

					}
				});
			}
		} else {
			// Disposing the shell fires the dispose listener above, which lets open() show the
			// next popup.
			Button okButton = createButton(parent, IDialogConstants.OK_ID,
			  Messages.ok, true);
			okButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (getShell() != null)
						getShell().dispose();
				}
			});
		}

	}

}
