/*
 * Bridges a workbench or live-name menu action to a person action looked up by id. When the
 * selection changes, it passes the selected persons to that action and copies its enabled state
 * onto the menu action; running the menu action runs the person action. Either init method stores
 * this delegate in a static field that getInstance returns, so the most recently initialized
 * delegate is the one returned.
 */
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

/**
 * Telephony chat action delegate
 * 
 */
public class TelephonyChatActionDelegate extends LiveNameActionDelegate implements IActionDelegate2,
		IWorkbenchWindowActionDelegate {

	private PersonAction chatAction;

	/**
	 * Shared by all instances and null until one of the init methods has run.
	 */
	private static TelephonyChatActionDelegate instance;
	
	public TelephonyChatActionDelegate() {
		super();
	}
		
	/**
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		getChatAction().run();
	}
	
	/**
	 * @see org.eclipse.jface.action.IAction
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// The superclass handles the new selection first, so getSelectedPersons reads the current
		// selection.
		super.selectionChanged(action, selection);
		Person [] selectedPersons = getSelectedPersons();
		if (selectedPersons != null && selectedPersons.length > 0) {
			PersonAction cAction = getChatAction();
			cAction.setPersons(selectedPersons);
			action.setEnabled(cAction.isEnabled());
		} else {
			// A null or empty selection disables the action without looking up the person action.
			action.setEnabled(false);
		}
	}
	
	
	/**
	 * @see org.eclipse.ui.IActionDelegate#init(org.eclipse.jface.action.IAction)
	 */
	public void init(IAction action) {
		setInstance(this);
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
		setInstance(this);
	}

	private static void setInstance(TelephonyChatActionDelegate aDelegate) {
		instance = aDelegate;
	}

	public void dispose() {
	}

	public void runWithEvent(IAction action, Event event) {
		run(action);
	}
	
	public PersonAction getChatAction() {
		// Looked up again on every call, and the field is overwritten each time.
		chatAction = PeopleInternalUtil.getPersonAction("com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyPersonAction");
		
		return chatAction;
	}
	
	public static TelephonyChatActionDelegate getInstance() {
		return instance;
	}
}
