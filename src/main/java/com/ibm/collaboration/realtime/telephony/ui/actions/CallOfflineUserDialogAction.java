/*
 * Wraps a telephony person action, looked up by id from the people plugin, so it can be offered as
 * a dialog action labelled "Call". setSelection stores the Person elements of the selection in
 * that action. isVisible checks the telephony permission and whether those persons form a valid
 * audio call selection. run hands off to the wrapped action, so both isVisible and run work on
 * whatever persons setSelection last stored.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.ui.DialogActionRunnable;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class CallOfflineUserDialogAction implements DialogActionRunnable {

	PersonAction personAction;
	
	public CallOfflineUserDialogAction(){
		
		 // The person action is fetched once per instance and reused by every later call.
		 personAction = PeoplePlugin.getDefault().getPersonAction("com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyPersonAction"); //$NON-NLS-1$
	}
	
	public void setSelection(ISelection selection) {
		// Selections of any other type are ignored, so the persons set earlier stay in place.
		if(selection instanceof StructuredSelection){
			Object[] objs = ((StructuredSelection)selection).toArray();
			ArrayList persons = new ArrayList();
			for(int i = 0; i < objs.length; i++){
				// Elements that are not Person objects are dropped, so a selection holding only
				// such elements leaves the action with an empty array.
				if(objs[i] instanceof Person)
					persons.add(objs[i]);	
			}
			
			personAction.setPersons((Person[]) persons.toArray(new Person[persons.size()]));
		}
	}

	public void run() {
		personAction.run();
	}

	public String getLabel() {
		return Messages.call;
	}

	public boolean isVisible() {
		if(CommunityAdapter.isAllowTelephony()&&TelephonyUtil.isValidAudioCallSelection(personAction.getPersons())){
			return true;
		}
		return false;
	}

}
