package com.ibm.collaboration.realtime.ui.prefs;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A contributed preference-list entry: element "preference" of the extension point
 * com.ibm.collaboration.realtime.ui.preferenceList, attributes page (the page's id), class and label.
 * The entry object is made on first use.
 */
public class PreferenceListDescriptor {

	private static final Logger logger = Logger.getLogger(PreferenceListDescriptor.class.getName());

	private final IConfigurationElement element;

	/**
	 * Made at most once; it stays null when creation failed.
	 */
	private PreferenceListExtension object;

	private boolean failed;

	public PreferenceListDescriptor(IConfigurationElement element) {
		this.element = element;
	}

	public String getLabel() {
		return element.getAttribute("label"); //$NON-NLS-1$
	}

	public synchronized PreferenceListExtension getObject() {
		// failed keeps a class that could not be made from being tried and logged again on every
		// call. The method is synchronized so that only one object is made.
		if (object == null && !failed) {
			try {
				object = (PreferenceListExtension) element.createExecutableExtension("class"); //$NON-NLS-1$
			} catch (CoreException e) {
				failed = true;
				// The log message is the class attribute, so the entry that failed can be
				// identified.
				logger.log(Level.WARNING, element.getAttribute("class"), e); //$NON-NLS-1$
			}
		}
		return object;
	}
}
