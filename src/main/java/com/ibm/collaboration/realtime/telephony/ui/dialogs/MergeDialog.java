/*
 * Lets the user pick another open call window to merge the current call with. createDialogArea
 * fills a drop-down with the names of windows whose call still exists, has not ended and is not
 * this call. okPressed then finds the first open window with the chosen name and passes both call
 * IDs, with their display names, to TelephonyCallHandler.mergeCalls. Whether this call is paused
 * decides which call is passed first. Only the combo text links the two steps, so windows are
 * matched by name alone.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This dialog will show all the open call windows as selectable combo items.
 * The corresponding call ID will be used when making the call to
 * mergeCalls in TelephonyCallHandler;
 *
 * @see TelephonyCallHandler#mergeCalls(String, String, String, String)
 */
public class MergeDialog extends Dialog {
	private static final Logger _logger = Logger.getLogger(MergeDialog.class
			.getPackage().getName());
	/**
	 * ID of the call being merged. It keeps the call's own window out of the list and forms one
	 * side of the merge.
	 */
	private final String _callID;
	private Combo _mergeWith;
	/**
	 * Name inserted into the text of the first label.
	 */
	private final String _dialogName;

	/**
	 * Protected, so only subclasses or code in this package can create the dialog.
	 */
	protected MergeDialog(Shell theParentShell, String theCallID,
			String theDialogName) {
		super(theParentShell);
		_callID = theCallID;
		_dialogName = theDialogName;
	}

	@Override
	protected Control createDialogArea(Composite theParent) {
		int labelStyle = 0;
		int comboStyle = SWT.DROP_DOWN;
		final GridData data = new GridData(GridData.FILL_HORIZONTAL);
		Label label = null;
		Composite menuShellComposite = (Composite) super
				.createDialogArea(theParent);
		menuShellComposite.setBackground(theParent.getBackground());
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 15;
		menuShellComposite.setLayout(gridLayout);
		menuShellComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		label = new Label(menuShellComposite, labelStyle);
		label.setText(NLS.bind(Messages.merge_dialog_text1, _dialogName));
		label.setFont(FontCache.getCachedFont("PARTICIPANT_FONT")); //$NON-NLS-1$
		label.setLayoutData(data);

		// Raw Hashtable of open call windows; only its values, the windows, are used.
		Hashtable openWindows = CallWindowHandler.getAllOpenCallWindows();
		_mergeWith = new Combo(menuShellComposite, comboStyle);
		for (Iterator iter = openWindows.entrySet().iterator(); iter.hasNext();) {
			Map.Entry informationObject = (Map.Entry) iter.next();
			// Offer only windows of other calls that have not ended
			ICallWindow callWindow = (ICallWindow) informationObject.getValue();
			// The call is looked up twice, and the null check comes first so isEnded is never
			// called on a missing call.
			if (CallHandler.getCall(callWindow.getCallID()) != null
					&& !CallHandler.getCall(callWindow.getCallID()).isEnded()
					&& !callWindow.getCallID().equals(_callID)) {
				_mergeWith.add(callWindow.getName());
			}
		}
		// Preselects the first window offered, so pressing OK without choosing merges with that
		// window.
		_mergeWith.select(0);

		menuShellComposite.pack();

		return menuShellComposite;
	}

	@Override
	protected void okPressed() {
		// A DROP_DOWN combo is editable, so this text may be typed and may match no window.
		String selectedWindowName = _mergeWith.getText();
		ICallWindow otherWindow = null;
		ICallWindow thisCallWindow = CallWindowHandler.getCallWindow(_callID);
		Hashtable openWindows = CallWindowHandler.getAllOpenCallWindows();
		// Matches on name alone. If two windows share a name, the first one in Hashtable iteration
		// order is used.
		for (Iterator iter = openWindows.entrySet().iterator(); iter.hasNext();) {
			Map.Entry informationObject = (Map.Entry) iter.next();
			ICallWindow callWindow = (ICallWindow) informationObject.getValue();
			if (callWindow.getName().equals(selectedWindowName)) {
				otherWindow = callWindow;
				break;
			}
		}
		if (otherWindow != null) {
			try {
				boolean pause = false;

				final Call thisCall = CallHandler.getCall(_callID);
				// For a two-party call the pause state comes from the local participant; for a
				// conference it comes from the call itself. If reading the participant throws,
				// pause stays false.
				if (!thisCall.isConferenceCall()) {
					try {
						Participant participant = thisCall
								.getLocalParticipant();
						if (participant != null) {
							pause = participant.isPaused();
						}
					}
					catch (TelephonyServiceException tse) {
					}
				}
				else {
					pause = thisCall.isPaused();
				}

				String nameToDisplayForMerging = TelephonyUtil
						.getNameToDisplayForMerging(thisCallWindow);
				String otherWindowNameToDisplayForMerging = TelephonyUtil
						.getNameToDisplayForMerging(otherWindow);

				// If this call is paused, the other call's ID and name go first and this call's go
				// second; otherwise the order is reversed.
				if (pause) {
					TelephonyCallHandler.mergeCalls(otherWindow.getCallID(),
							otherWindowNameToDisplayForMerging, _callID,
							nameToDisplayForMerging);
				}
				else {
					TelephonyCallHandler.mergeCalls(_callID,
							nameToDisplayForMerging, otherWindow.getCallID(),
							otherWindowNameToDisplayForMerging);
				}
			}
			catch (TelephonyServiceException tse) {
				// Merge failures are only logged, and the dialog still closes with OK below.
				if (_logger.isLoggable(Level.WARNING)) {
					_logger.log(Level.WARNING, tse.getMessage(), tse);
				}
			}
		}
		else {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.log(Level.FINE,
						"Merge Dialog -> other call window is null");
			}
		}
		// Runs on every path, including when no window matched, so the dialog always closes with
		// the OK return code.
		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(Composite theParent) {
		createButton(theParent, IDialogConstants.OK_ID, Messages.ok, true);
		createButton(theParent, IDialogConstants.CANCEL_ID, Messages.cancel,
				true);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(SwtUtils.removeMnemonic(Messages.merge_active_calls));
	}
}
