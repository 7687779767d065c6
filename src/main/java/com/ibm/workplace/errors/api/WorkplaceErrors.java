/*
 * Declares a static default accessor and an instance method that takes a status and a shell.
 */
package com.ibm.workplace.errors.api;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.core.runtime.Status;
public class WorkplaceErrors {

	public static WorkplaceErrors getDefault() {
		return null;
	}

	public void showInDialog(Status p0, Shell p1) {
	}
}
