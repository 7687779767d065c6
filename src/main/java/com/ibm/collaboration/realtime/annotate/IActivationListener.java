package com.ibm.collaboration.realtime.annotate;

/**
 * Told when the user activates an annotation (context menu on it).
 */
public interface IActivationListener {
	/**
	 * Called from the text's context-menu event; the text's own menu is then not shown.
	 */
	public void activated(ActivationEvent e);
}
