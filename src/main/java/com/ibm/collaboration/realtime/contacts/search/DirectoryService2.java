package com.ibm.collaboration.realtime.contacts.search;

/**
 * Group size lookups are only available through this extension, so callers holding a plain
 * DirectoryService must check its type first.
 */
public interface DirectoryService2 extends DirectoryService {
	/**
	 * Create a new group size lookup.
	 * 
	 * @return a lookup group size object
	 */
	GroupSizeLookup createGroupSizeLookup();
}
