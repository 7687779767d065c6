package com.ibm.collaboration.realtime.people;

/** A group of the user's contact list in one community. */
public interface Group {

	String getName();

	/** The persons the group holds now. */
	Person[] getPersons();
}
