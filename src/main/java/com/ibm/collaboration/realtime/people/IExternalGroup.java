package com.ibm.collaboration.realtime.people;

/** A group kept by an outside provider, on the contact list. */
public interface IExternalGroup extends SubscribableGroup {

	/**
	 * The id the outside provider knows the group by.
	 */
	String getExternalGroupId();
}
