/*
 * Builds a report from two lists passed in at construction. The first table has one row per error
 * entry, showing only its error message. If any valid people remain, a second table lists their
 * display names; if none remain, a fixed message is shown instead. The dialog adds no buttons of
 * its own, so the JFace default OK and Cancel appear, and it reads nothing back.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.ui.util.ColorCache;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * This dialog will be shown when starting Nway conferencing if the moderator
 * has selected participants who can not be added due to some error condition
 * such as invalid phone number. The dialog presents a list of participants who
 * can't be part of the Nway call and shows the remaining list in which calls
 * can be placed.
 * 
 * 
 */
public class NwayStatusDialog extends Dialog {

	/**
	 * Must not be null, because its size is read without a check. Each entry's errorMessage
	 * becomes a row, and its person is not shown.
	 */
	private List<NwayPersonStatus> _errorList = null;
	/**
	 * May be null or empty; either case shows the cannot-be-placed message instead of the second
	 * table.
	 */
	private List<PersonInternal> _validList = null;

	/**
	 * The constructor
	 * 
	 * @param parentShell
	 *            the menu shell
	 */
	public NwayStatusDialog(Shell parentShell,
			List<NwayPersonStatus> aPersonErrorList, List<PersonInternal> aList) {
		super(parentShell);
		_errorList = aPersonErrorList;
		_validList = aList;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.ibm_sametime);
	}

	@Override
	protected Control createDialogArea(Composite theParent) {

		// The banner is added to the parent first, so it sits above the content composite.
		TelephonyUtil.createTopBlackCompositeForPopUpDialogs(theParent,
				Messages.cannot_call_title);

		// Composite for holding pop-up dialog
		Composite newComposite = new Composite(theParent, SWT.NONE);
		// The content goes in a new composite rather than super.createDialogArea, so the standard
		// dialog margins are not applied; indents on each child provide the spacing.
		newComposite.setLayout(new GridLayout());
		newComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		newComposite.setBackground(ColorCache
				.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));

		GridData labelGridData = new GridData();
		labelGridData.horizontalIndent = 10;
		labelGridData.verticalIndent = 10;

		Label errorNoModsLabel = new Label(newComposite, SWT.NONE);
		errorNoModsLabel.setLayoutData(labelGridData);
		errorNoModsLabel.setText(Messages.following_cannot_call_title);
		errorNoModsLabel.setBackground(newComposite.getBackground());

		final GridData nModsGridData = new GridData(GridData.FILL_HORIZONTAL);
		nModsGridData.horizontalIndent = 10;
		nModsGridData.verticalIndent = 10;

		// With more than five rows, the table height is capped at 80 pixels; with five or fewer it
		// takes the height of its rows. For example, seven errors give an 80-pixel table.
		if (_errorList.size() > 5) {
			nModsGridData.heightHint = 80;
		}

		Table AuthorizedList = new Table(newComposite, SWT.BORDER);
		AuthorizedList.setLayoutData(nModsGridData);
		AuthorizedList.setHeaderVisible(false);
		// A single 450-pixel column with no header holds the text.
		TableColumn lc = new TableColumn(AuthorizedList, SWT.LEFT);
		lc.setWidth(450);

		for (int i = 0; i < _errorList.size(); i++) {
			NwayPersonStatus status = _errorList.get(i);
			TableItem it = new TableItem(AuthorizedList, SWT.NONE);
			// setText(String) fills the only column with the message.
			it.setText(status.errorMessage);
		}

		if (_validList != null && _validList.size() > 0) {

			GridData errorMsgLabelGD = new GridData();
			errorMsgLabelGD.horizontalIndent = 10;
			errorMsgLabelGD.verticalIndent = 15;

			Label errorMsgLabel = new Label(newComposite, SWT.NONE);
			errorMsgLabel.setLayoutData(errorMsgLabelGD);
			errorMsgLabel.setText(Messages.remaining_will_invite_title);
			errorMsgLabel.setBackground(newComposite.getBackground());

			final GridData nUnModsGridData = new GridData(GridData.FILL_HORIZONTAL);
			nUnModsGridData.horizontalIndent = 10;
			nUnModsGridData.verticalIndent = 10;

			// The same five-row cap applied to the error table.
			if (_validList.size() > 5) {
				nUnModsGridData.heightHint = 80;
			}

			// Lists the display name of each entry in _validList, one per row.
			Table UnauthorizedList = new Table(newComposite, SWT.BORDER);

			UnauthorizedList.setLayoutData(nUnModsGridData);
			UnauthorizedList.setHeaderVisible(false);
			TableColumn lc1 = new TableColumn(UnauthorizedList, SWT.LEFT);
			lc1.setWidth(450);

			// Add each person who can still be called to the list
			for (int i = 0; i < _validList.size(); i++) {
				PersonInternal person = _validList.get(i);
				TableItem it = new TableItem(UnauthorizedList, SWT.NONE);
				String[] text = new String[1];
				text[0] = person.getDisplayName();
				it.setText(text);

			}
		} else {
			GridData labelWillNotBePlaced = new GridData();
			labelWillNotBePlaced.horizontalIndent = 10;
			labelWillNotBePlaced.verticalIndent = 10;

			Label unAuthorizedParticipantsLabel = new Label(newComposite, SWT.NONE);
			unAuthorizedParticipantsLabel.setLayoutData(labelWillNotBePlaced);
			unAuthorizedParticipantsLabel.setText(Messages.cannot_be_placed);
			unAuthorizedParticipantsLabel.setBackground(newComposite.getBackground());
			
		}

		// An empty label with the pop-up background adds a blank row below the last item.
		Label spacerLabelTop = new Label(newComposite, SWT.NONE);

		spacerLabelTop.setText(""); //$NON-NLS-1$
		spacerLabelTop.setBackground(newComposite.getBackground());
		
		return newComposite;
	}

}
