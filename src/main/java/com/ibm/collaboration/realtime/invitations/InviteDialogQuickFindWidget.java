package com.ibm.collaboration.realtime.invitations;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.quickfind.QuickFindFilter;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget;

import org.eclipse.swt.widgets.Composite;

/**
 * The quick find of an invite dialog: the persons chosen go to the dialog's participants table
 * (groups by their members); the local user is not offered, offline persons only when the dialog
 * does not check for them, outside persons only when it allows them.
 */
public class InviteDialogQuickFindWidget extends QuickFindWidget implements QuickFindFilter {

	private final String localParticipant;
	private final BasicInviteDialog dialog;
	private boolean checkForOffline = true;
	private boolean allowExternal;

	public InviteDialogQuickFindWidget(Composite parent, int style, String localParticipant, BasicInviteDialog dialog) {
		super(parent, style);
		this.localParticipant = localParticipant;
		this.dialog = dialog;
		// The widget filters its own results through isAllowable.
		filter = this;
	}

	public void setCheckForOffline(boolean check) {
		checkForOffline = check;
	}

	public void setAllowExternal(boolean allow) {
		allowExternal = allow;
	}

	public boolean isAllowable(QuickFindResult result) {
		// Results that are not persons are refused.
		if (!(result.getData() instanceof Person)) {
			return false;
		}
		Person p = (Person) result.getData();
		// The local user is matched by contact id. Status 0 is refused only while checking for
		// offline; external persons are refused unless allowed.
		return (localParticipant == null || !localParticipant.equals(p.getContactId()))
				&& (!checkForOffline || p.getStatus() != 0) && (allowExternal || !p.isExternal());
	}

	/** In an invite dialog a result never acts by itself: only what the widget handles is added. */
	public void select(QuickFindResult result) {
		handleSelection(result);
	}

	protected void handleQuickFindPersonAdd(Person person) {
		dialog.doQuickFindSelection(person);
	}

	protected void handleQuickFindGroupAdd(Group group) {
		// Each member goes through addPerson unselected, so duplicates are skipped and listeners
		// may refuse each one.
		dialog.getParticipantsTable().addPersons(group.getPersons());
	}
}
