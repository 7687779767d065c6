package com.ibm.commons.script;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog helper class to add the necessary context support.
 */
public class ScriptDialogHelper {
		public static void create( Dialog parent ) {
			// Registers the dialog's shell with the workbench context support so workbench key
			// bindings work inside it; the int is passed as-is.
			PlatformUI.getWorkbench().getContextSupport().registerShell(parent.getShell(), 2);
		}
		public static void close( Dialog parent  ) {
			// Must pair with create, called before the shell is disposed, so the workbench drops
			// its reference to the shell.
			PlatformUI.getWorkbench().getContextSupport().unregisterShell(parent.getShell());
		}
}
