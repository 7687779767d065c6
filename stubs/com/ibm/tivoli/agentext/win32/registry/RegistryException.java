package com.ibm.tivoli.agentext.win32.registry;

/** Stand-in for the agent extension's registry exception: a key or value could not be read. */
public class RegistryException extends Exception {

	private static final long serialVersionUID = 1L;

	public RegistryException(String message) {
		super(message);
	}
}
