package com.ibm.collaboration.realtime.im.community.credentialstore;

/** The user name and key (password) kept for a community in the credential store. */
public interface ICommunityCredential {
	String getUsername();

	/**
	 * In the file store, this is the Base64 text with its trailing flag character.
	 */
	char[] getKey();
}
