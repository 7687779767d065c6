package com.ibm.collaboration.realtime.im.community.credentialstore;

import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;

import java.io.IOException;

/**
 * The store of the user's community credentials (user name and encoded key per community).
 */
public interface ICredentialStoreMgr {

	/** Removes the whole store. */
	void deleteCredStore() throws IOException;

	/** The credential of the community, null when none is stored. */
	ICommunityCredential getCommunityCredential(String communityId) throws CredentialStoreException;

	/**
	 * In the file store this is the same as update: it replaces anything stored under that id.
	 */
	void createCommunityCredential(CommunityConfig config, String username, char[] password) throws CredentialStoreException;

	void updateCommunityCredential(CommunityConfig config, String username, char[] password) throws CredentialStoreException;

	/**
	 * Both entries of the id go. The file is rewritten even when the id had none.
	 */
	void deleteCommunityCredential(String communityId) throws CredentialStoreException;
}
