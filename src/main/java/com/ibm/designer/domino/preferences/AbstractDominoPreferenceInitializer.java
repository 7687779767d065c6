package com.ibm.designer.domino.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Base of the preference initializers that set defaults in the designer's preference manager.
 */
public abstract class AbstractDominoPreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * The manager is taken when the initializer is made, so subclasses can set defaults through
	 * prefMgr directly.
	 */
	protected DominoPreferenceManager prefMgr = DominoPreferenceManager.getInstance();
}
