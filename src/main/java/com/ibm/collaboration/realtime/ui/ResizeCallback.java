package com.ibm.collaboration.realtime.ui;

/**
 * Told to lay itself out again after its size changed.
 */
public interface ResizeCallback {

	/**
	 * Takes no size, so the implementer reads its own new bounds.
	 */
	public void resize();
}
