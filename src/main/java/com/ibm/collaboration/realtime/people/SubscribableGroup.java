package com.ibm.collaboration.realtime.people;

/**
 * A group the user subscribes to (its members are kept by the server). Subscription status: 1
 * subscribed, 2 not subscribed, 3 subscription pending, 4 cancellation pending.
 */
public interface SubscribableGroup extends Group {

	int getSize();

	/**
	 * One of the values 1 to 4 listed in the type comment.
	 */
	int getSubscriptionStatus();
}
