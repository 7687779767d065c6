package com.ibm.collaboration.realtime.people;

/** A directory (public) group on the contact list. */
public interface PublicGroup extends SubscribableGroup {

	/**
	 * The id of the group in the directory.
	 */
	String getPublicGroupId();
}
