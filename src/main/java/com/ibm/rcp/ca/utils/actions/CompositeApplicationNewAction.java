/*
 * Opens the new-composite-application dialog when the command runs. The dialog is parented on the
 * workbench window shell that init captures.
 */
package com.ibm.rcp.ca.utils.actions;

import com.ibm.rcp.ca.utils.dialogs.NewCompositeAppDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Action for action menu to popup a dialog for creating a new composite application
 *
 */
public class CompositeApplicationNewAction extends AbstractHandler
{

	/**
	 * This stays null until init runs, so execute relies on init having been called first.
	 */
	Shell shell;

	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		NewCompositeAppDialog fileDialog = new NewCompositeAppDialog(shell);
		fileDialog.open();
		// No command result is produced, so null is returned.
		return null;
	}

	public void dispose()
	{
	}


	public void init(IWorkbenchWindow window)
	{
		shell=window.getShell();
	}

}
