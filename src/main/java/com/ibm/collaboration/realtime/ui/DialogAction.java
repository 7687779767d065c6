package com.ibm.collaboration.realtime.ui;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * An action of the extension point "com.ibm.collaboration.realtime.ui.dialogAction": the dialog it
 * is added to (attribute "dialog") and its work (attribute "class", a {@link DialogActionRunnable}).
 */
public class DialogAction {

	private static final Logger logger = Logger.getLogger(DialogAction.class.getName());

	private final String id;

	private final String dialog;

	private DialogActionRunnable runnable;

	public DialogAction(String id, IConfigurationElement element) {
		this.id = id;
		this.dialog = element.getAttribute("dialog"); //$NON-NLS-1$
		try {
			// A class that fails to load is logged under the action's id and leaves runnable null,
			// so isVisible is false and getRunnable returns null.
			runnable = (DialogActionRunnable) element.createExecutableExtension("class"); //$NON-NLS-1$
		} catch (CoreException e) {
			logger.log(Level.WARNING, id, e);
		}
	}

	public String getId() {
		return id;
	}

	public String getDialog() {
		return dialog;
	}

	/**
	 * @return the action's work, or null when its class could not be made
	 */
	public DialogActionRunnable getRunnable() {
		return runnable;
	}

	public boolean isVisible() {
		return runnable != null && runnable.isVisible();
	}
}
