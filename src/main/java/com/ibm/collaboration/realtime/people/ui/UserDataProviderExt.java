package com.ibm.collaboration.realtime.people.ui;

import com.ibm.collaboration.realtime.people.Person;

/** Hands out data of a user kept outside the presence data (the photo). */
public interface UserDataProviderExt {

	/**
	 * @return the location of the person's photo (a file path or a web address), or null when
	 *         not known yet; the listener (if any) is told when it becomes known
	 */
	String getPhotoUrl(Person person, UserDataListener listener);
}
