package com.ibm.collaboration.realtime.im.community.credentialstore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.runtime.Platform;

/**
 * Access to the credential store: a file in the client's instance location.
 */
public class CredentialStoreUtil {

	private static final String STORE_FILE = ".metadata/credentials.store"; //$NON-NLS-1$

	private CredentialStoreUtil() {
	}

	/**
	 * @return the store of the running client, or null when the platform has no instance location
	 */
	public static ICredentialStoreMgr getCredentialStoreMgr() {
		if (!Platform.isRunning() || Platform.getInstanceLocation() == null || Platform.getInstanceLocation().getURL() == null) {
			return null;
		}
		final File store = new File(Platform.getInstanceLocation().getURL().getFile(), STORE_FILE);
		return new ICredentialStoreMgr() {
			public void deleteCredStore() throws IOException {
				Files.deleteIfExists(store.toPath());
			}

			/** The store is a properties file: "id.username" and "id.key" for each community. */
			public ICommunityCredential getCommunityCredential(String communityId) {
				final Properties props = new Properties();
				try (InputStream in = new FileInputStream(store)) {
					props.load(in);
				} catch (IOException e) {
					return null;
				}
				if (!props.containsKey(communityId + ".key")) //$NON-NLS-1$
					return null;
				return new ICommunityCredential() {
					public String getUsername() {
						return props.getProperty(communityId + ".username"); //$NON-NLS-1$
					}

					public char[] getKey() {
						return props.getProperty(communityId + ".key").toCharArray(); //$NON-NLS-1$
					}
				};
			}
		};
	}
}
