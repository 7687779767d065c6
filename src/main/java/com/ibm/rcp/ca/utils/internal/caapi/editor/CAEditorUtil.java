package com.ibm.rcp.ca.utils.internal.caapi.editor;

import com.ibm.rcp.ca.utils.Messages;
import com.ibm.wps.app.cai.CompositeApplicationServiceFactory;
import com.ibm.wps.app.cai.guid.GUID;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

public class CAEditorUtil {
	private static Logger logger = Logger.getLogger(CAEditorUtil.class.getPackage().getName());
	private static final String CLAZZ = CAEditorUtil.class.getName();
	/**
	 * The command id and its two parameter ids must match the names that the editor plug-in
	 * declares for its open command.
	 */
	private static final String CAEditor_OpenCommand = "com.ibm.rcp.aaf.editor.open"; //$NON-NLS-1$
	private static final String CAEditor_Param1 = "com.ibm.rcp.aaf.editor.open.urlParam"; //$NON-NLS-1$
	private static final String CAEditor_Param2 = "com.ibm.rcp.aaf.editor.open.booleanReopenApp";
	private static final String CAEditor_Id = "com.ibm.rcp.aaf.editor.commands";
	private static final String Eclipse_Ui_Commands = "org.eclipse.ui.commands";
	/**
	 * Read from the default scope, so only the default value of the "com.ibm.rcp.aaf" node is seen
	 * here.
	 */
	private static IEclipsePreferences CAEprefs = new DefaultScope().getNode("com.ibm.rcp.aaf");  //$NON-NLS-1$
	private static final String CAE_CURRENT_APPNAME =  "CAE_CURRENT_APP_NAME"; //$NON-NLS-1$

	/**
	 * @return <code>true</code> if the CAE commands are available. Typically,
	 *         this check is done for presentation. For example, only enable the
	 *         import button if the CAE commands are available
	 */
	public static boolean isCAEAvailable() {
		logger.entering(CLAZZ, "isCAEAvailable");

		// The editor counts as available when its command extension is present in the registry,
		// whether or not its handler can run.
		boolean exists = Platform.getExtensionRegistry().getExtension(Eclipse_Ui_Commands, CAEditor_Id) != null;

		logger.exiting(CLAZZ, "isCAEAvailable", exists);
		return exists;
	}

	/**
	 * Will open the composite application at the specifed URL in CAE. Any
	 * failure while executing the command is logged as a warning.
	 *
	 */
	public static void editApplication( URL url, boolean reopen ) {
		logger.entering( CLAZZ, "editApplication", url);

		IWorkbench workbench = PlatformUI.getWorkbench();


		// Both services are looked up before the try block, so a missing workbench fails outside
		// the warning handler.
		ICommandService commandService = (ICommandService) workbench.getService(ICommandService.class);
		IHandlerService handlerService = (IHandlerService) workbench.getService(IHandlerService.class);
		//Get the command.
		try {
			Command cmd = commandService.getCommand(CAEditor_OpenCommand);

			IParameter p1 = cmd.getParameter(CAEditor_Param1);
	        IParameter p2 = cmd.getParameter(CAEditor_Param2);
	        // The URL is passed as its external-form string, and the reopen flag as "true" or
	        // "false".
	        Parameterization ps1 = new Parameterization(p1, url.toExternalForm());
	        Parameterization ps2 = new Parameterization(p2, Boolean.toString( reopen ));
	        Parameterization[] params = new Parameterization[] {ps1,ps2};
			ParameterizedCommand pc = new ParameterizedCommand(cmd, params);
			// Throwable is caught, so any failure to find or run the command is only logged and
			// never reaches the caller.
			handlerService.executeCommand(pc, null);
		}
		catch ( Throwable ex )
		{
			logger.logp( Level.WARNING, CLAZZ, "editApplication", Messages.CAEOpenFailure, ex);
		}

		logger.exiting( CLAZZ, "editApplication" );
	}



	/**
	 * 
	 * This is the method that will be used by RCP applications to retrieve the current context
	 * Application
	 * @return String representing Application name
	 */
	public static String getCurrentApplication(){
		logger.entering( CLAZZ, "getCurrentApplication" );
		//get application name from the preferences
		String appName = CAEprefs.get(CAE_CURRENT_APPNAME, "");  //$NON-NLS-1$
		
		GUID guid = new GUID(appName);

		// The application lookup result is not used; the method returns the GUID string built from
		// the preference.
		CompositeApplicationServiceFactory.getServiceInstance().getApplication(guid);
		
		logger.exiting( CLAZZ, "getCurrentApplication" );
		return guid.toString();
	}
	
	
}
