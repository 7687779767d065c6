/*
 * Narrows the send-email action to a single person, looked up by its id in the bridge's current
 * community.
 */
package com.ibm.rtc.web.utils;

import com.ibm.collaboration.realtime.imhub.actions.SendEmailAction;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;

import java.util.ArrayList;

class SingleSendEmailAction extends SendEmailAction {
	private final String strId;

	public SingleSendEmailAction(String strId) {
		this.strId = strId;
	}

	public Person[] getAllPersons() {
		ArrayList<Person> list = new ArrayList<Person>();
		if (PeopleUtil.getPeopleService() != null)
			list.add(PeopleUtil.getPerson(strId, JSServiceBridge.getCommunity()
					.getId(), false));
		// With no people service the list is empty, so toArray returns the given one-slot array
		// holding null.
		return list.toArray(new Person[1]);
	}
	
}
