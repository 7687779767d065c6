/*
 * Group action base that can drop offline members before a call: when the hub's showOnlineOnly
 * preference is true, getOnlinePersons keeps only persons whose status is not offline; otherwise
 * it returns every member as is.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.GroupAction;

import java.util.ArrayList;
import java.util.List;

public class CallGroupAction extends GroupAction {

	public Person[] getOnlinePersons() {
		Person[] allPersons = getAllPersons();
		
		// When the preference is false, the array from getAllPersons is returned unchanged.
		if (ImHub.getDefault().getPrefAsBoolean("showOnlineOnly")) {
			List onlineList = new ArrayList();
	
			for (Person person: allPersons) {
				// status 0 means offline
				if (person.getStatus() != PeopleUtil.STATUS_OFFLINE) onlineList.add(person);
			}
			
			// Example: four members with two offline give a two-element array when showOnlineOnly
			// is set.
			return (Person[])onlineList.toArray(new Person[onlineList.size()]);
		}
		else {
			return allPersons;
		}
	}

}
