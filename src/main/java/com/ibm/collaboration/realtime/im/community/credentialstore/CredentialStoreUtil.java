package com.ibm.collaboration.realtime.im.community.credentialstore;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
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

	/** The last character of a stored key marks it as encoded (see SAMLLoginHelper.removeEncryptedFlag). */
	private static final char ENCODED_FLAG = '1';

	/** True when the running client has a credential store. */
	public static boolean isCredentialStoreUnlocked() {
		// This only shows that the platform has an instance location. The store file itself may
		// not exist yet.
		return getCredentialStoreMgr() != null;
	}

	/**
	 * @return the store of the running client, or null when the platform has no instance location
	 */
	public static ICredentialStoreMgr getCredentialStoreMgr() {
		if (!Platform.isRunning() || Platform.getInstanceLocation() == null || Platform.getInstanceLocation().getURL() == null) {
			return null;
		}
		// The path is fixed when the manager is made. A manager kept from earlier does not follow
		// a later instance location.
		final File store = new File(Platform.getInstanceLocation().getURL().getFile(), STORE_FILE);
		return new ICredentialStoreMgr() {
			public void deleteCredStore() throws IOException {
				Files.deleteIfExists(store.toPath());
			}

			/** The store is a properties file: "id.username" and "id.key" for each community. */
			public ICommunityCredential getCommunityCredential(String communityId) throws CredentialStoreException {
				// The whole file is read anew on each call. The credential returned keeps this
				// snapshot, so later saves do not change it.
				final Properties props = load(store);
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

			public void createCommunityCredential(CommunityConfig config, String username, char[] password)
					throws CredentialStoreException {
				updateCommunityCredential(config, username, password);
			}

			public void updateCommunityCredential(CommunityConfig config, String username, char[] password)
					throws CredentialStoreException {
				Properties props = load(store);
				props.setProperty(config.getId() + ".username", username); //$NON-NLS-1$
				byte[] bytes = CommunityUtil.toByteArray(password);
				// The key is stored as the Base64 of the password's bytes plus ENCODED_FLAG.
				// Readers must drop that last character before decoding.
				props.setProperty(config.getId() + ".key", Base64.encode(bytes) + ENCODED_FLAG); //$NON-NLS-1$
				// This clears the byte copy made for encoding. The password array itself stays
				// with the caller.
				CommunityUtil.zeroMemory(bytes);
				// Every change loads, edits and rewrites the whole file, so entries of other
				// communities are written back as they were read.
				save(store, props);
			}

			public void deleteCommunityCredential(String communityId) throws CredentialStoreException {
				Properties props = load(store);
				props.remove(communityId + ".username"); //$NON-NLS-1$
				props.remove(communityId + ".key"); //$NON-NLS-1$
				save(store, props);
			}
		};
	}

	private static Properties load(File store) throws CredentialStoreException {
		Properties props = new Properties();
		// A missing file reads as an empty store. Lookups then return null, and the first save
		// creates the file.
		if (store.exists()) {
			try (InputStream in = new FileInputStream(store)) {
				props.load(in);
			} catch (IOException e) {
				throw new CredentialStoreException("cannot read " + store, e); //$NON-NLS-1$
			}
		}
		return props;
	}

	private static void save(File store, Properties props) throws CredentialStoreException {
		// This makes ".metadata" on the first save. Its result is not checked; a failure shows up
		// as the write's IOException.
		store.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(store)) {
			// With a null comment, Properties.store still writes its date line first.
			props.store(out, null);
		} catch (IOException e) {
			throw new CredentialStoreException("cannot write " + store, e); //$NON-NLS-1$
		}
	}
}
