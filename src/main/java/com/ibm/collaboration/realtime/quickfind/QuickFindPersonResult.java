package com.ibm.collaboration.realtime.quickfind;

import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;

/** A person found by a quick find; choosing it opens a chat with the person. */
public class QuickFindPersonResult extends QuickFindResult {

	public QuickFindPersonResult(Person person) {
		super(person);
		// The single line is the display name; a null person gives an empty line.
		setResults(new String[] { person == null ? "" : person.getDisplayName() }); //$NON-NLS-1$
	}

	public void performDefaultAction() {
		PeopleService people = PeopleUtil.getPeopleService();
		// Does nothing when there is no people service or the data is not a person.
		if (people != null && getData() instanceof Person) {
			people.createConversation((Person) getData());
		}
	}
}
