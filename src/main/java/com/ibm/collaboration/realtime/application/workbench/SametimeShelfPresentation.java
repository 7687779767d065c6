/*
 * Placeholder class whose constructor takes a parent Composite but ignores it.
 */
package com.ibm.collaboration.realtime.application.workbench;

import org.eclipse.swt.widgets.Composite;

public class SametimeShelfPresentation {

	public SametimeShelfPresentation(Composite parent) {
	}
}
