package com.ibm.collaboration.realtime.core;

import com.ibm.collaboration.realtime.util.FileUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Singleton giving access to core preferences and startup checks
 */
public class CorePlugin 
{
	/**
	 * Created eagerly; the private constructor makes this the only instance.
	 */
	private static CorePlugin plugin = new CorePlugin();
	
	/** the ID for this plugin */
	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.core";

	/**
	 * Preference key for the value of the list of preferred ServiceHub listener service IDs
	 */
	public static final String PROP_PREFERRED_SVC_HUB_LISTENERS = "preferredServiceHubListeners";

	/**
	 * The preference key for the boolean toggle to select between using PAC file or checking the whole subnet.
	 */
	public static final String PROP_USE_PAC_FILE = "usePACFile";
	
	/**
	 * The preference key for a string specifying the location of the PAC file
	 */
	public static final String PROP_PAC_FILE_URL = "PACFileURL";
	
	/**
	 * The preference key for the configured private subnet
	 */
	public static final String PROP_PRIVATE_SUBNET = "PRIVATE_SUBNET";
	
	/**
	 * Default entry used when the preference is unset or empty.
	 */
	private static final String PREFERRED_SVC_HUB_MC = "com.ibm.collaboration.realtime.magiccarpet.MagicCarpetService";
	
	private static final String ST_REMOVE_OSGI_CLEAN = "st.remove.osgi.clean";
	
	private static final String OSGI_CLEAN = "osgi.clean";
	
	private static Logger logger = Logger.getLogger(CorePlugin.class.getName());
	
	private List<String> prefSvcHubListeners;
	
	private CorePlugin() {/*blank*/}
	
	/**
	 * Get the plugin instance
	 * @return the plugin
	 */
	public static CorePlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Get the private subnet.
	 * @return the private subnet
	 */
	public String getPrivateSubnet() {
		// Read under the "com.ibm.collaboration.realtime" qualifier, not PLUGIN_ID. Returns null
		// when unset.
		return Platform.getPreferencesService().getString("com.ibm.collaboration.realtime", 
				PROP_PRIVATE_SUBNET, null, null);
	}

	/**
	 * Get the list of service IDs of ServiceHub listeners that should be instantiated first
	 * before processing any connections. If the preference has not been set the default value is the Magic Carpet
	 * ServiceHubListener. If the value has been set in the preferences ({@code preferredServiceHubListeners}),
	 * then the value must be a comma separated list of OSGi service IDs.
	 *  
	 * @return List of preferred listener OSGi service IDs. This may be empty but will never be <code>null</code>
	 */
	public List<String> getPreferredServiceHubListeners() {
		// Parsed once and cached, so later preference changes are not seen. Callers get the cached
		// list itself, and any change they make shows up in later calls.
		if(prefSvcHubListeners == null) {
			String listenerList = Platform.getPreferencesService().getString("com.ibm.collaboration.realtime", 
					PROP_PREFERRED_SVC_HUB_LISTENERS, null, null);
			
			if(listenerList != null && listenerList.length() > 0) {
				// StringTokenizer skips empty tokens and does not trim, so "a,,b" gives two
				// entries and " b" keeps its leading space. A value made only of commas yields an
				// empty list, not the default.
				StringTokenizer tok = new StringTokenizer(listenerList, ","); //$NON-NLS-1$
				prefSvcHubListeners = new ArrayList<String>(tok.countTokens());
				while(tok.hasMoreTokens()) {
					prefSvcHubListeners.add(tok.nextToken());
				}
			} else {
				prefSvcHubListeners = new ArrayList<String>(1);
				prefSvcHubListeners.add(PREFERRED_SVC_HUB_MC);
			}
		}
		
		return prefSvcHubListeners;
	}
	
	/**
	 * Check for the st.remove.osgi.clean property. If true, start async
	 * job and then remove this property and osgi.clean from rcpinstall.properties
	 */
	public void checkOsgiCleanProperty() {
		String val = System.getProperty(ST_REMOVE_OSGI_CLEAN);
		// Accepts "true" in any case; any other value or an absent property schedules nothing.
		if (val != null && Boolean.valueOf(val)) {
			// The file work runs in a Job, so this method returns before rcpinstall.properties is
			// changed.
			Job rmOsgiClean = new Job("RemoveOsgiCleanJob") { //$NON-NLS-1$
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Found " + ST_REMOVE_OSGI_CLEAN + " property, removing " + OSGI_CLEAN + " from rcpinstall.properties"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
					File rcpinstallProperties = OSUtils.getRCPInstallPropsFile();
					Properties propsToRm = new Properties();
					// Keys carry the "-D" prefix used by entries in rcpinstall.properties;
					// osgi.clean is removed along with the trigger property.
					propsToRm.setProperty("-D" + ST_REMOVE_OSGI_CLEAN, Boolean.TRUE.toString()); //$NON-NLS-1$
					propsToRm.setProperty("-D" + OSGI_CLEAN, Boolean.TRUE.toString()); //$NON-NLS-1$
					try {
						FileUtils.removeProperties(rcpinstallProperties, propsToRm, true);
					} catch (IOException e) {
						// A failed removal is only logged at INFO. The job still returns OK and is
						// not rescheduled.
						if (logger.isLoggable(Level.INFO)) {
							logger.info("Exception  removing "+ ST_REMOVE_OSGI_CLEAN+" property from "+rcpinstallProperties);//$NON-NLS-1$//$NON-NLS-2$
						}
					}
					return Status.OK_STATUS;
				}
			};
			//mark as a system so it doesnt show up in the Eclipse background task indicator
			rmOsgiClean.setSystem(true);
			// SHORT priority runs it ahead of LONG, BUILD and DECORATE jobs.
			rmOsgiClean.setPriority(Job.SHORT); 
			rmOsgiClean.schedule();
		}
	}
}
