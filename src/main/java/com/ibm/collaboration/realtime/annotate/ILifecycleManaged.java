package com.ibm.collaboration.realtime.annotate;

/**
 * An object that a lifecycle manager makes and disposes.
 */
public interface ILifecycleManaged {
	/**
	 * Releases what the object holds when its lifecycle manager disposes of it.
	 */
	public void dispose();
}
