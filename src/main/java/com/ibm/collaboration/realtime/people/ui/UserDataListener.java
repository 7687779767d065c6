package com.ibm.collaboration.realtime.people.ui;

import com.ibm.collaboration.realtime.people.Person;

/** Told when user data that was asked for arrives later (e.g. a person's photo). */
public interface UserDataListener {

	/**
	 * The url is the location that getPhotoUrl could not yet hand out.
	 */
	void photoLoaded(Person person, String url);
}
