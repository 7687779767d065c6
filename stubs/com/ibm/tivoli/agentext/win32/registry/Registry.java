package com.ibm.tivoli.agentext.win32.registry;

/**
 * Stand-in for the agent extension's Windows registry reader. This platform has no Windows
 * registry: every read fails with a RegistryException, as a missing key does on Windows.
 */
public final class Registry {

	private Registry() {
	}

	/** The names of the values (or subkeys) under the key. */
	public static String[] childrenOfKey(String key, boolean subkeys) throws RegistryException {
		throw new RegistryException("no registry on this platform: " + key);
	}

	/** The string value of the name under the key. */
	public static String getString(String key, String name) throws RegistryException {
		throw new RegistryException("no registry on this platform: " + key + "\\" + name);
	}
}
