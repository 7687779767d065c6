package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.invitations.BasicInviteDialog;
import com.ibm.collaboration.realtime.invitations.InviteDialogQuickFindWidget;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.quickfind.QuickFindFilter;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;

/**
 * Quick find that adds additional functionality specific to the invite dialog.
 *
 */
public class InviteQuickFindWidget extends InviteDialogQuickFindWidget implements QuickFindFilter {
	

	BasicInviteDialog _dialog = null;
	String _msg;

	public InviteQuickFindWidget(Composite theComposite, int theStyle, String theLocalParticipant, BasicInviteDialog dialog, String msg) {
		super(theComposite, theStyle, theLocalParticipant, dialog);
		_dialog = dialog;	
		_msg = msg;
		// Registering this widget as its own filter routes every result through isAllowable below.
		filter = this;
	}
	
	/** 
	 * Returns true or false based on the results of the addition
	 * to the table.  In this particular case, we do a couple of 
	 * additional things in addition to adding, then return STATUS_HANDLED (true)
	 */
	@Override
	public boolean handleSelection(QuickFindResult theResult) {
		// A Person result must also be a PersonInternal, or the cast on the next line throws.
		if (theResult.getData() instanceof Person) {
			PersonInternal person = (PersonInternal) theResult.getData();
			handleQuickFindPersonAdd(person);
			
			/**
			 * A phone number may have not been selected, so don't save it.
			 */
			try {
				// The number is stored on the person under "matchingPhoneNumber"; when it is null,
				// no number is passed to the dialog.
				if (person.getData("matchingPhoneNumber") != null) {
					String phoneNumber = (String) person.getData("matchingPhoneNumber");				
					// A blank number is not handed to the telephony invite dialog.
					if(!phoneNumber.trim().equals("")) {
						((TelephonyInviteDialog) _dialog).selectNumberForPerson(person, phoneNumber);
					}					
					// The number is read again and passed on to the transfer dialog even when it
					// is blank.
					phoneNumber = (String) person.getData("matchingPhoneNumber");
					if (_dialog instanceof TelephonySipTransferInviteDialog) {
						((TelephonySipTransferInviteDialog) _dialog).selectNumberForPerson(person, phoneNumber);
					}
				}
			}
			catch(ClassCastException castException) {
				// Reached when the dialog is not of the type cast to above; the number is read
				// again here without a null check.
				String phoneNumber = (String) person.getData("matchingPhoneNumber");
				((TelephonySipTransferInviteDialog) _dialog).selectNumberForPerson(person, phoneNumber);
			}
			
			// Clearing after a handled selection empties the field for the next search.
			clear();
			return QuickFindWidget.STATUS_HANDLED;
			
		}
		else if (theResult.getData() instanceof Group) {
			handleQuickFindGroupAdd((Group) theResult.getData());
			clear();
			return QuickFindWidget.STATUS_HANDLED;
		}
		//default behavior is not to add entry -- can return STATUS_UNHANDLED if we only want to 
		//do custom logic in addition to adding to the selection table
		else {
			// A list result adds only its first person and still reports unhandled; an empty list
			// throws on get(0).
			if (theResult.getData() instanceof ArrayList) {
				ArrayList<Person> people = (ArrayList<Person>) theResult.getData();
				Person person = people.get(0);
				_dialog.getParticipantsTable().addPerson(person, true);
			}
		}
		return QuickFindWidget.STATUS_UNHANDLED;
	}

	@Override
	public boolean isAllowable(QuickFindResult quickFindResult) {
		//Return true for any result that we can resolve
		Object o = quickFindResult.getData();
		// Person and Group results are always accepted, since handleSelection resolves both;
		// anything else, including null data, goes to the parent's rule.
		if (o != null && (o instanceof Person || o instanceof Group)) {
			return true;
		}
		else {
			return super.isAllowable(quickFindResult);
		}
	}
	
	
	
	/**
	 * Handle the addition of a user to the selection table. This just overrides the implementation from QuickFindWidget
	 * as we want to add additional functionality to place the focus of the Participant table when a QuickFind selection is made.
	 *  
	 * @param aUser
	 */
	@Override
	protected void handleQuickFindPersonAdd(Person aUser) {
		super.handleQuickFindPersonAdd(aUser);
		// Focus moves to the participants table once the parent has added the person.
		_dialog.getParticipantsTable().setFocus();
	}

	/**
	 * Never returns null; a missing message gives an empty string.
	 */
	public String getQuickTextMsg () {
		if (_msg == null)
			return "";
		return _msg;
	}
	
}
