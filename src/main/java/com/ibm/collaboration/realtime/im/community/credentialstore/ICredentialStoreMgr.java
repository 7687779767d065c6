package com.ibm.collaboration.realtime.im.community.credentialstore;

import java.io.IOException;

/**
 * The store of the communities' saved credentials.
 */
public interface ICredentialStoreMgr {

	/**
	 * Delete the store and every credential in it.
	 */
	void deleteCredStore() throws IOException;

	/**
	 * The credential kept for a community, or null when there is none.
	 */
	ICommunityCredential getCommunityCredential(String communityId);
}
