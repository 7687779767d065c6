/*
 * Attaches a debugger to a remote server through a JDT VM connector, then swaps the Java debug
 * target the connector creates for a JavaScript debug target that wraps it. The connect map comes
 * from the configuration and gets the JDT connect timeout added; the connector comes from the
 * configuration's id or the default. Cancelling after connecting disconnects every target, and a
 * successful attach sets the stopping policy from the two stop attributes and posts a status-bar
 * message.
 */
package com.ibm.jscript.debugger.internal.launcher;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.menus.debug.StatusbarMessageManager;
import com.ibm.jscript.debug.ResourceHandler;
import com.ibm.jscript.debugger.comm.DebugSettings;
import com.ibm.jscript.debugger.internal.model.JSDebugTarget;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.jdt.debug.core.IJavaDebugTarget;
import org.eclipse.jdt.internal.launching.LaunchingMessages;
import org.eclipse.jdt.launching.AbstractJavaLaunchConfigurationDelegate;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IVMConnector;
import org.eclipse.jdt.launching.JavaRuntime;

public class JSDebugLoadLaunchConfigurationDelegate extends
		AbstractJavaLaunchConfigurationDelegate {

	public void launch(ILaunchConfiguration config, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {

		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		// Passing null as the default means the map is null when the configuration has no connect
		// map.
		Map connectMap = config.getAttribute(IJavaLaunchConfigurationConstants.ATTR_CONNECT_MAP,
				(Map) null);
		monitor
				.beginTask(
						StringUtil
								.format(
										LaunchingMessages.JavaRemoteApplicationLaunchConfigurationDelegate_Attaching_to__0_____1,
										new Object[]{(String) connectMap.get("hostname")}), 3); //$NON-NLS-1$
		// check for cancellation
		if (monitor.isCanceled()) {
			return;
		}

		monitor
				.subTask(LaunchingMessages.JavaRemoteApplicationLaunchConfigurationDelegate_Verifying_launch_attributes____1);

		// Without a stored connector id the default connector is used; abort with code 119 runs
		// only when neither yields one.
		String vmId = getVMConnectorId(config);
		IVMConnector connector = null;
		if (vmId == null) {
			connector = JavaRuntime.getDefaultVMConnector();
		} else {
			connector = JavaRuntime.getVMConnector(vmId);
		}
		if (connector == null) {
			abort(LaunchingMessages.JavaRemoteApplicationLaunchConfigurationDelegate_Connector_not_specified_2, null,
					119);
		}

		// get connection timeout setting
		int timeout = JavaRuntime.getPreferences().getInt(JavaRuntime.PREF_CONNECT_TIMEOUT);
		// The timeout is stored as a string, like every other value in the map.
		connectMap.put("timeout", timeout + ""); //$NON-NLS-1$ //$NON-NLS-2$

		if (monitor.isCanceled()) {
			return;
		}
		monitor.worked(1);

		monitor
				.subTask(LaunchingMessages.JavaRemoteApplicationLaunchConfigurationDelegate_Creating_source_locator____2);

		setDefaultSourceLocator(launch, config);
		monitor.worked(1);
		connector.connect(connectMap, monitor, launch);
		// A cancel during connect still leaves any created targets attached, so each one that
		// allows it is disconnected before returning.
		if (monitor.isCanceled()) {
			IDebugTarget[] targets = launch.getDebugTargets();
			for (int i = 0; i < targets.length; i++) {
				IDebugTarget target = targets[i];
				if (target.canDisconnect()) {
					target.disconnect();
				}
			}
			return;
		}

		// Replace the first Java debug target created by the connector with a
		// JSDebugTarget wrapping it
		IDebugTarget[] dts = launch.getDebugTargets();
		if (dts.length < 1) {
			abort("Debug Target not created", null, 120);
		}
		IJavaDebugTarget jdt = (IJavaDebugTarget) dts[0];
		// The Java target is removed before its wrapper is added, so the launch lists the
		// JavaScript target in its place.
		launch.removeDebugTarget(jdt);
		JSDebugTarget jsdt = new JSDebugTarget(jdt, launch, null, null);
		jsdt
				.setVMLabel(((String) connectMap.get("port")) + ":" + ((String.valueOf(connectMap.get("hostname"))))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		launch.addDebugTarget(jsdt);
		// Either stop attribute that is absent is read as false here.
		jsdt.setStoppingPolicy(DebugSettings.StopPolicy.map(config.getAttribute(
				"com.ibm.jscript.debugger.attr_stop_in_javascript", false), config.getAttribute( //$NON-NLS-1$
				"com.ibm.jscript.debugger.attr_stop_in_de_only", false))); //$NON-NLS-1$
		
		monitor.done();
		// These defaults only shape the message when performApply never wrote the top-level host
		// and port attributes.
		String host = config.getAttribute("hostname", "localhost"); //$NON-NLS-1$ //$NON-NLS-2$
		String port = config.getAttribute("port", "8000"); //$NON-NLS-1$ //$NON-NLS-2$
		StatusbarMessageManager.postMessage(StringUtil.format(ResourceHandler.getString("JSDebugLoadLaunchConfigurationDelegate.Debugconnectionsuccessfullycreate"), new Object[]{host, port}));
	}

}
