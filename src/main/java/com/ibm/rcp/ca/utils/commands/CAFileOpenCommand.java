/*
 * Handles a daemon command that shows a composite application from a file path. It takes the
 * argument after index, converts it into a file URL and passes that URL to the composite
 * application UI service. All of this runs synchronously on the SWT display thread. A service
 * error is shown in a dialog, and other failures are logged as warnings.
 */
package com.ibm.rcp.ca.utils.commands;

import com.ibm.rcp.ca.utils.Messages;
import com.ibm.rcp.core.daemon.RcpDCommand;
import com.ibm.rcp.portal.app.ui.service.CompositeApplicationUIServiceFactory;
import com.ibm.wps.app.exceptions.CompositeApplicationException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class CAFileOpenCommand implements RcpDCommand {

	/**The classname of this class */
	private static final String CLASSNAME = CAFileOpenCommand.class.getName();

	/**The logger */
	private static final Logger logger = Logger.getLogger("com.ibm.rcp.ca.utils"); //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see com.ibm.rcp.core.daemon.RcpDCommand#execute(java.lang.String[], int, org.eclipse.core.runtime.IConfigurationElement)
	 */
	public void execute(final String[] args, final int index,
			final IConfigurationElement element) {

		try {
			// syncExec blocks the caller until the runnable has finished on the UI thread, where
			// SWT dialogs must be opened.
			Display.getDefault().syncExec(new Runnable(){
				public void run() {
					URL url = null;
					// The path sits right after index, so args {"-open", "app.xml"} with index 0
					// yields "app.xml". A missing argument throws, and the outer catch logs it.
					String name = args[index+1];

					File file = new File(name);

					// A relative path resolves against the process working directory.
					URI uri = file.toURI();
					try {
						url = uri.toURL();
					} catch (MalformedURLException e1) {
						MessageDialog.openError(Display.getDefault().getActiveShell(),
								Messages.CompositeApplications, Messages.OpenCommandCreationProblem);
					}

					try {
						CompositeApplicationUIServiceFactory.getService().showApplication(url, null, null);
					} catch (CompositeApplicationException e) {
						// Only CompositeApplicationException gets a user-visible error; any other
						// exception is only logged.
						MessageDialog.openError(Display.getDefault().getActiveShell(),
								Messages.CompositeApplications, Messages.ExceptionShowingApplication);
					} catch (Exception e) {
						logger.logp(Level.WARNING, CLASSNAME, "execute", //$NON-NLS-1$
								Messages.ExecuteFailure, e);
					}
				}
			});
		}
		catch(Exception e){
			// This catches failures that escape syncExec, including ones thrown inside the
			// runnable.
			logger.logp(Level.WARNING, CLASSNAME, "execute", //$NON-NLS-1$
			Messages.ExecuteFailure, e);
		}

	}

}
