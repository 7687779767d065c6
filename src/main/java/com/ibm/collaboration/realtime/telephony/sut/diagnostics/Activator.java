package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.telephony.sti.STIService;
import com.ibm.collaboration.realtime.telephony.sti.service.STICallServiceProvider;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.collaboration.realtime.ui.managedprefs.PreferenceStoreMgr;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.osgi.framework.BundleContext;

/**
 * Plugin Activator.
 */
public class Activator extends RtcUIPlugin {

  /**
   * Constructor.
   */
  public Activator() {
    // The shared instance is set here and cleared in stop, so getDefault returns null before
    // construction and after the bundle stops.
    plugin = this;
  }

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);

    IPreferenceStore store = TelephonyUIPlugin.getDefault().getPreferenceStore();
    // Set focus on the incoming call window title if the value has not already been set.  If it has not been set the default value will be false.
    if (!store.getDefaultBoolean("focusIncomingCallWindowTitle")) {
      // Raising the default to true only when it is currently false means a true default set
      // elsewhere is left alone; an explicitly stored user value still overrides either default.
      store.setDefault("focusIncomingCallWindowTitle", true);
      // The save is attempted only when the default changed, and a failed save is swallowed so
      // that bundle start never fails on it.
      try {
        ((IPersistentPreferenceStore)store).save();
      }
      catch (IOException ioe) {
        // Ignore
      }
    }
    // Default ignoreOfflineTelephonyStatus to true
    store = PreferenceStoreMgr.getInstance().getPreferenceStore(STATUS_PLUGIN_ID);
    // Same pattern as above, but applied to the status plugin's store, located by STATUS_PLUGIN_ID
    // rather than through this plugin.
    if (!store.getDefaultBoolean("ignoreOfflineTelephonyStatus")) {
      store.setDefault("ignoreOfflineTelephonyStatus", true);
      try {
        ((IPersistentPreferenceStore)store).save();
      }
      catch (IOException ioe) {
        // Ignore
      }
    }

    // Resolve the call diagnostic extensions
    getExtensions();
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    // Cleared before super.stop so static helpers such as isShowAdminMsgLink return false rather
    // than using a stopping plugin.
    plugin = null;
    super.stop(context);
  }

  /**
   * @return Default instance of the plugin.
   */
  public static Activator getDefault() {
    return plugin;
  }

  /**
   * @return The instance of the STI event watcher, creates the instance if necessary.
   */
  public synchronized STIEventWatcher getEventWatcher() {
    if (_eventWatcher == null)
      _eventWatcher = new STIEventWatcher();
    return _eventWatcher;
  }

  /**
   * @return The call diagnostic extensions.
   */
  public synchronized List<CallDiagnosticElement> getExtensions() {
    // Built lazily once and cached; extensions contributed after the first call are not picked up.
    // The method is synchronized so two callers cannot both build the list.
    if (_callDiagnostics == null) {
      _callDiagnostics = new ArrayList<CallDiagnosticElement>();
      IConfigurationElement[] configElements =
          Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID);
      // Handle the extensions
      for (final IConfigurationElement element : configElements) {
        try {
          // A contribution whose element fails to construct is logged and skipped, so one bad
          // extension does not hide the others.
          _callDiagnostics.add(new CallDiagnosticElement(element));
        }
        catch (Exception ex) {
          _logger.log(Level.WARNING, "Unable to process call diagnostic", ex);
        }
      }
    }
    // The cached mutable list itself is returned, so callers share and can alter it.
    return _callDiagnostics;
  }

  /**
   * @return The reference to the STI service instance, or null if it is not available.
   */
  public STIService getService() {
    try {
      STICallServiceProvider callServiceProvider = STICallServiceProvider.getInstance();
      // Reads the private field "_stiService" by reflection; renaming that field in
      // STICallServiceProvider makes this return null after logging SEVERE.
      Field serviceField = STICallServiceProvider.class.getDeclaredField("_stiService");
      serviceField.setAccessible(true);
      return (STIService) serviceField.get(callServiceProvider);
    }
    /* NullPointerException is thrown when there is no call service provider instance */
    catch (NullPointerException e) {
      // A null from getInstance surfaces as NullPointerException at serviceField.get, which is
      // treated as "no service" without logging.
      return null;
    }
    catch (Throwable e) {
      _logger.log(Level.SEVERE, "Unable to get reference to STIService", e);
      return null;
    }
  }

  /**
   * @return All of the STI service instances, or null if there are none.
   */
  public STIService[] getServices() {
    try {
      STICallServiceProvider callServiceProvider = STICallServiceProvider.getInstance();
      Field serviceField = STICallServiceProvider.class.getDeclaredField("_serviceMap");
      serviceField.setAccessible(true);
      // Reflective read of "_serviceMap"; if the provider is absent the NullPointerException is
      // caught below and logged as SEVERE, unlike getService.
      HashMap<String, STIService> serviceMap = (HashMap<String, STIService>) serviceField.get(callServiceProvider);
      // An empty map yields null rather than an empty array, so callers must check for null.
      if (serviceMap.isEmpty())
        return null;
      Collection<STIService> coll = serviceMap.values();
      return coll.toArray(new STIService[coll.size()]);
    }
    catch (Throwable e) {
      _logger.log(Level.SEVERE, "Unable to get reference to STIService", e);
      return null;
    }
  }

  /**
   * @return Returns true if the call diagnostics should display the client administrator message link.
   */
  public static boolean isShowAdminMsgLink() {
    Activator activator = getDefault();
    // Returns false when the plugin is not started.
    if (activator == null)
      return false;
    return activator.getPrefAsBoolean("showAdminMsgLink");
  }

  /**
   * @return Returns true if the call diagnostics should display advanced diagnostics.
   */
  public static boolean isShowAdvancedDiagnostics() {
    Activator activator = getDefault();
    if (activator == null)
      return false;
    return activator.getPrefAsBoolean("showAdvancedDiagnostics");
  }

  /**
   * The shared instance.
   */
  private static Activator plugin;

  /** The plugin identifier */
  public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.telephony.sut.diagnostics";

  /** The status plugin identifier */
  public static final String STATUS_PLUGIN_ID = "com.ibm.collaboration.realtime.telephony.status";

  /** The call diagnostic extension point identifier */
  private static final String EXTENSION_POINT_ID =
      Activator.PLUGIN_ID + ".callDiagnostic";

  /** The logger */
  private static final Logger _logger = Logger.getLogger(Activator.class.getName());

  /** The call diagnostic extensions */
  private List<CallDiagnosticElement> _callDiagnostics;

  /** The STI event watcher */
  private STIEventWatcher _eventWatcher;
}
