package com.ibm.rcp.ca.utils;

import com.ibm.rcp.core.daemon.RcpDCommand;
import com.ibm.rcp.portal.app.internal.adapter.CompositeApplicationAdapterService;
import com.ibm.rcp.portal.app.internal.adapter.CompositeApplicationAdapterServiceFactory;
import com.ibm.rcp.portal.app.internal.adapter.FeatureAction;
import com.ibm.rcp.portal.app.ui.service.CompositeApplicationUIService;
import com.ibm.rcp.portal.app.ui.service.CompositeApplicationUIServiceFactory;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class UtilsPlugin extends AbstractUIPlugin 
{

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.rcp.ca.utils"; //$NON-NLS-1$
	
	private static final String CLASSNAME = UtilsPlugin.class.getName();
	
	private static final Logger logger = Logger.getLogger(UtilsPlugin.PLUGIN_ID);

	// The shared instance
	private static UtilsPlugin plugin;
	
	/** The bundle context */
	public static BundleContext _context;

	/**
	 * The constructor
	 */
	public UtilsPlugin() 
	{
		plugin = this;
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception 
	{
		super.start(context);
		_context = context;
		
		// The command is run from a background job, so plug-in start does not block while the
		// workbench comes up.
		Job waitForAdaptersJob = new Job( "Wait for Workbench job" ) 
		{	
			protected IStatus run(IProgressMonitor monitor) 
			{
				// schedule() does not pause this thread, so the job returns and runs again after
				// the delay until the workbench is running.
				if( !PlatformUI.isWorkbenchRunning() )
				{
					//the workbench is not running yet, reschedule
					schedule( 1000 );
					return Status.OK_STATUS;
				}
				executeCommand();
		        return Status.OK_STATUS;
			}
		};
		// A system job is hidden from the user's progress views.
		waitForAdaptersJob.setSystem( true );
		waitForAdaptersJob.schedule();
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception 
	{
		// After stop, getDefault() returns null and createCompositeApplicationFile would fail on
		// getBundle().
		plugin = null;
		super.stop(context);
	}

	/**
	 * Gets the bundle context for this plugin.
	 * 
	 * @return The current bundle context
	 */
	public static BundleContext getContext() 
	{
		return _context;
	}
	
	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static UtilsPlugin getDefault() 
	{
		return plugin;
	}
	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) 
	{
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Gets the Composite Application UI Service
	 * 
	 * @return The Composite Application UI Service
	 */
	public static CompositeApplicationUIService getCaiUIService()
	{
		CompositeApplicationUIService compositeApplicationService = CompositeApplicationUIServiceFactory.getService();
		return compositeApplicationService;
	}
	
	/**
	 * Gets the Composite Application Adapter Service
	 * 
	 * @return The Composite Application Adapter Service
	 */
	public static CompositeApplicationAdapterService getCaiAdapterService()
	{
		CompositeApplicationAdapterService adapterService = CompositeApplicationAdapterServiceFactory.getServiceInstance();
		return adapterService;
	}
	
	public static void deleteApplication( URL applicationURL )
	{
		CompositeApplicationAdapterService compositeApplicationAdapterService = UtilsPlugin.getCaiAdapterService();
		//delete the composite application if it exists, but don't do anything with associated files
		try
		{
			// IGNORE is passed so associated files are left untouched, and all exceptions are
			// dropped, including those for an application that is not installed.
			compositeApplicationAdapterService.deleteApplication( applicationURL, FeatureAction.IGNORE );
		}
		catch (Exception e) 
		{
		}
	}
	
	 /**
     * Execute the extension specified in the command line arguments.
     */
	private void executeCommand() {
		
		//Get the command line argument(s)
        String[] commandLineArgs = Platform.getCommandLineArgs();
        
        //Find out if the extension ID has been specified 
        //and parse the list of command-line parameters to execute command
		for( int i = 0; i < commandLineArgs.length; i++) {
            
            String singleParam = commandLineArgs[i];
    		
    		//-- Step 1: make sure that an extension is specified and we're not at the very end of the arguments
    		if(singleParam.indexOf(PLUGIN_ID + "#") == -1 || !(i+1 < commandLineArgs.length)) {
    			continue;
    		}
            
            //-- Step 2: get the extension ID
            String extensionID = singleParam.substring(singleParam.indexOf("#")+1);
            if(extensionID == null || extensionID.equals("")) {
            	continue;
            }
            
			// -- Step 3: find the desired extension point in the registry
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IExtension[] extensions = registry.getExtensions(PLUGIN_ID);
			for (int extensionIndex = 0; extensionIndex < extensions.length; extensionIndex++) 
			{
				IExtension extension = extensions[extensionIndex];
				// find the given command
				String extensionPointType = extension.getExtensionPointUniqueIdentifier();
				// Only extensions of the daemon command point are considered, compared without
				// regard to case.
				if (extensionPointType == null  || !extensionPointType.equalsIgnoreCase("com.ibm.rcp.core.daemon.command")) {
					continue;
				}
				IConfigurationElement[] configurationElements = extension.getConfigurationElements();
				for ( int actionIndex = 0; actionIndex < configurationElements.length; actionIndex++) 
				{
					IConfigurationElement config = configurationElements[actionIndex];
					String id = config.getAttribute("id");
					if (id == null  || !id.equalsIgnoreCase(extensionID)) {
						continue;
					}

					// -- Step 4: execute the command
					try 
					{
						Object instance = config.createExecutableExtension("class");
						if( instance != null && instance instanceof RcpDCommand ) 
						{							
							RcpDCommand commandObject = (RcpDCommand) instance;							
							
							try 
							{
								// The command receives the full argument array and the index of
								// its selector, so it reads its own parameters from i onward.
								commandObject.execute(commandLineArgs, i, config);
							} 
							catch (Exception e) 
							{
								logger.logp(Level.WARNING, CLASSNAME, "executeCommand", Messages.ExecuteCommandError, e);	
							}
						}
					} 
					catch (Exception e) 
					{
						logger.logp(Level.WARNING, CLASSNAME, "executeCommand", Messages.ExecuteCommandError, e);						
					} 
				}
			}
		}
	}

}
