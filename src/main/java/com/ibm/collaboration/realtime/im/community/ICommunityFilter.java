/*
 * Predicate over communities; filterCommunities keeps those that every given filter accepts.
 */
package com.ibm.collaboration.realtime.im.community;

/**
 * Chooses communities.
 */
public interface ICommunityFilter {

	boolean accept(CommunityInternal community);
}
