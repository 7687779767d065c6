package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * This class is used by LiveNames to add the 'Call' action to the context
 * menu.
 *
 */
public class TelephonyActionDelegate extends LiveNameActionDelegate implements
		IActionDelegate2, IWorkbenchWindowActionDelegate{

	public final static String LIVENAME_ACTION_ID = "com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyActionDelegate"; //$NON-NLS-1$

	/** telephony person action for the selected persons. */
	private PersonAction chatAction;

	/**
	 * Holds the last delegate whose init ran; each init call overwrites it.
	 */
	private static TelephonyActionDelegate instance;

	/** @see IActionDelegate#run(). */
	public void run(IAction action) {
		getChatAction().run();
	}

	/** @see ActionDelegate#selectionChanged(). */
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);

		Person[] persons = getSelectedPersons();
		// With no selected persons the Call action is disabled; otherwise it is enabled only if
		// the person action allows it and the telephony UI is not hidden.
		if (persons != null && persons.length > 0) 
		{
			PersonAction chatAction = getChatAction();		
			chatAction.setPersons(persons);
			action.setEnabled(chatAction.isEnabled() && !TelephonyUIPlugin.isHideTelephonyUI());
		} else {
			action.setEnabled(false);
		}
		// the Call text is set in code
		action.setText(Messages.call);
	}

	/**
	 * Initialization method required by {@link IActionDelegate2}.
	 * 
	 * @param action
	 *            The action proxy that handles presentation portion of the
	 *            toolbar items.
	 * @see IActionDelegate2#init(IAction)
	 */
	public void init(IAction action) {
		// Both init variants record this object as the static instance, whether the delegate is
		// created as an action delegate or a window delegate.
		setInstance(this);
	}

	/** @see IWorkbenchWindowActionDelegate#init(). */
	public void init(IWorkbenchWindow window) {
		setInstance(this);
	}

	private static void setInstance(TelephonyActionDelegate _instance) {
		TelephonyActionDelegate.instance = _instance;
	}

	/** @see IActionDelegate2#dispose(). */
	public void dispose() 
	{
	}

	public void runWithEvent(IAction action, Event event) {
		run(action);
	}

	/**
	 * Return the telephony PersonAction, looked up on every call.
	 * 
	 * @see PeopleInternalUtil#getPersonAction(String)
	 */
	public PersonAction getChatAction() {
		// Looked up on each call rather than cached, so the field always holds the latest lookup
		// result.
		chatAction = PeopleInternalUtil.getPersonAction("com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyPersonAction");
		return chatAction;
	}

	/** returns the last initialized instance of this delegate. */
	public static TelephonyActionDelegate getInstance() {
		return instance;
	}
}
