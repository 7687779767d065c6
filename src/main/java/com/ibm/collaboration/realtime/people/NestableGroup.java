package com.ibm.collaboration.realtime.people;

/** A group that holds sub-groups. */
public interface NestableGroup extends Group {

	/** The persons of the group and of all its sub-groups. */
	Person[] getAllPersons();
}
