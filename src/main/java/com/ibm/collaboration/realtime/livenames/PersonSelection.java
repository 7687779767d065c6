package com.ibm.collaboration.realtime.livenames;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.rcp.realtime.livenames.LiveNameSelection;

/** A selected person, as live-name menus and actions receive it. */
public interface PersonSelection extends LiveNameSelection {

	/**
	 * The person the selection stands for.
	 */
	Person getPerson();
}
