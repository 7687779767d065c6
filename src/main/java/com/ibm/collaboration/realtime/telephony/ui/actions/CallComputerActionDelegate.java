package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class CallComputerActionDelegate extends LiveNameActionDelegate implements IActionDelegate2, IWorkbenchWindowActionDelegate {

	public static final String LIVENAME_ACTION_ID = "com.ibm.collaboration.realtime.telephony.ui.actions.CallComputerActionDelegate"; //$NON-NLS-1$

	private PersonAction callComputerAction;
    /**
     * Shared across all instances, so whichever delegate calls init last is the one getInstance
     * returns.
     */
    private static CallComputerActionDelegate instance;

	public void dispose() {
	}

	public void init(IAction action) {
		setInstance(this);
	}

	/**
	 * The SWT event is not used; the call goes through the same path as run(IAction).
	 */
	public void runWithEvent(IAction action, Event event) {
        run(action);
	}

	public void run(IAction action) {		
		// The person action is looked up again here; it runs with whatever persons it holds at
		// that point.
		getChatAction().run();
	}

    public void selectionChanged(IAction action, ISelection selection) {		
		// The superclass call comes first so that getSelectedPersons reflects the new selection.
		super.selectionChanged(action, selection);
		
		PersonAction personAction = getChatAction();

		Person[] persons = getSelectedPersons();
		// An empty or null selection disables the action without asking the person action.
		if (persons != null && persons.length > 0) {
			personAction.setPersons(persons);
			action.setEnabled(personAction.isEnabled());
		}
		else {
			action.setEnabled(false);
		}

		// The label is refreshed on every selection change, even when the action is disabled,
		// because the person action's text can change with the selected people.
		action.setText(personAction.getText());
	}

	public void init(IWorkbenchWindow window) {
        setInstance(this);
    }

    public PersonAction getChatAction() {
		// Unlike the chat-window actions, this looks up the person action on every call and
		// overwrites the field each time.
		callComputerAction = PeopleInternalUtil.getPersonAction("com.ibm.collaboration.realtime.telephony.ui.actions.CallComputerPersonAction");
		return callComputerAction;
	}
    
    private static void setInstance(CallComputerActionDelegate obj) {
        instance = obj;
    }

    public static CallComputerActionDelegate getInstance() {
        return instance;
    }

}
