package com.ibm.designer.domino.ide.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A designer project could not be reached or read.
 */
public class NsfException extends CoreException {
	private static final long serialVersionUID = 1L;

	public NsfException(String message, Throwable cause) {
		// Wrapped as an error status of the resources plug-in, keeping the message and the cause.
		super(new Status(IStatus.ERROR, DominoResourcesPlugin.PLUGIN_ID, message, cause));
	}
}
