/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.internal;

/** Labels of the framework's commands. */
public class Messages {

	public static String _UI_MENU_DLETE = "Delete"; //$NON-NLS-1$
}
