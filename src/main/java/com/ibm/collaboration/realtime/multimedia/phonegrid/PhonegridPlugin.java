package com.ibm.collaboration.realtime.multimedia.phonegrid;

import com.ibm.collaboration.realtime.multimedia.phonegrid.audit.AuditFactory;
import com.ibm.collaboration.realtime.multimedia.phonegrid.audit.AuditInterface;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.SIPFactory;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.SIPInterface;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class PhonegridPlugin extends Plugin {
	/**
	 * Used as the source-class name in logp calls so log records name this class.
	 */
	private final String CNAME = PhonegridPlugin.class.getName(); //$NON-NLS-1$

	/**
	 * Set by the constructor and cleared in stop, so getDefault returns null before construction
	 * and after stop.
	 */
	private static PhonegridPlugin plugin;
	private static final Logger logger = Logger.getLogger(PhonegridPlugin.class.getPackage().getName());

	// Preference file
	public static final String PREF_FILE = "preferences.ini"; //$NON-NLS-1$

	// Preference keys
	public static final String PREF_SEND_REC_VIDEO_BUFFER_SIZE = "sendReceiveVideoBufferSize"; //$NON-NLS-1$
	public static final String PREF_USE_OSS = "oss"; //$NON-NLS-1$
	public static final String PREF_USE_PULSE_AUDIO = "usePulseAudio"; //$NON-NLS-1$

	// PulseAudio check command
	private static final String CK_PULSEAUDIO_COMMAND = "/usr/bin/pgrep -u {0} -f pulseaudio";

	/**
	 * The framework creates a single instance, and it becomes the shared instance returned by
	 * getDefault.
	 */
	public PhonegridPlugin() {
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		// The base class is started first so that getPluginPreferences and getBundle work in the
		// steps below.
		super.start(context);

		// platform check for the ability to use Pulse Audio
		if (OSUtils.isLinux() && OSUtils.platformSupportsPulseAudio()) {
			// check for process
			boolean usePulseAudio = isPulseAudioRunning();
			// default the PulseAudio preference to whether the process is running
			PhonegridPlugin.getDefault().getPluginPreferences().setDefault(PhonegridPlugin.PREF_USE_PULSE_AUDIO, usePulseAudio);

			// Outside Linux, or where the platform lacks PulseAudio support, no default is set and
			// nothing is logged.
			if (usePulseAudio) {
				if (logger.isLoggable(Level.INFO))
					logger.logp(Level.INFO, CNAME, "start", LogMessages.info_pulse_audio_running);
			} else {
				if (logger.isLoggable(Level.WARNING))
					logger.logp(Level.WARNING, CNAME, "start", LogMessages.warn_pulse_audio_not_running);
			}
		}

		// Extensions are loaded on a background job, so start returns before the audit and SIP
		// providers are installed, and callers may find them missing for a while.
		new Job("Phonegrid Init") {
			protected IStatus run(IProgressMonitor monitor) {
				if (logger.isLoggable(Level.FINE))
					logger.fine(LogMessages.PhonegridPlugin_1);

				// Search for extensions
				loadExtensions();

				// Done...we have completed our work
				if (logger.isLoggable(Level.FINE))
					logger.fine(LogMessages.PhonegridPlugin_2);

				// Failures while loading are only logged, so the job always reports OK.
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// The shared instance is cleared after the base class stops.
		super.stop(context);
		plugin = null;
	}

	public static PhonegridPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the plugin ID.
	 */
	public String getPluginID() {
		// This fallback is returned only when the plugin has no bundle.
		String id = "unknown";
		Bundle bundle = getBundle();
		if (bundle != null) {
			id = bundle.getSymbolicName();
		}

		return id;
	}

	/*
	 * Load implementations of extension points
	 */
	void loadExtensions() {
		// Both extension points are looked up under this plugin's own symbolic name.
		String id = getBundle().getSymbolicName();

		boolean found = false;
		// create the audit implementation if it is provided by another plugin
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(id, "AuditService"); //$NON-NLS-1$
		if (point != null) {
			IExtension[] extensions = point.getExtensions();

			if (extensions != null) {
				// Get each extension
				for (int x = 0; x < extensions.length; x++) {

					IExtension extension = extensions[x];

					// Get configuration elements of extension
					IConfigurationElement elements[] = extension.getConfigurationElements();

					// Handle each extension point found
					for (int y = 0; y < elements.length; y++) {
						// A failure while creating one element is logged and the loop carries on,
						// so one broken contribution does not block the others.
						try {
							// Create the extension instance
							Object extensionObject = elements[y].createExecutableExtension("class"); //$NON-NLS-1$
							// Get the provider id
							String thisId = elements[y].getAttribute("id"); //$NON-NLS-1$
							// Elements whose class is not an AuditInterface are skipped without
							// any message.
							if (extensionObject instanceof AuditInterface) {

								found = true;

								// setInstance overwrites any earlier value, so when several audit
								// contributions are found the last one in iteration order is kept.
								AuditFactory.setInstance((AuditInterface) extensionObject);

								if (logger.isLoggable(Level.FINE))
									logger.log(Level.FINE, new StringBuilder(LogMessages.PhonegridPlugin_7).append(thisId).toString());
							}
						} catch (Exception e) {
							if (logger.isLoggable(Level.SEVERE))
								logger.log(Level.SEVERE, e.getMessage(), e);
						}
					}
				}
			}
		}
		// no audit service found
		if (!found) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.PhonegridPlugin_8);
		}

		// create the SIP Interface implementation if it is provided by another plugin
		point = Platform.getExtensionRegistry().getExtensionPoint(id, "SIPProvider"); //$NON-NLS-1$
		// The flag is reset so this point's "not found" message depends only on SIP providers.
		found = false;
		if (point != null) {
			IExtension[] extensions = point.getExtensions();

			if (extensions != null) {
				// Get each extension
				for (int x = 0; x < extensions.length; x++) {

					IExtension extension = extensions[x];

					// Get configuration elements of extension
					IConfigurationElement elements[] = extension.getConfigurationElements();

					// Handle each extension point found
					for (int y = 0; y < elements.length; y++) {
						try {
							// Create the extension instance
							Object extensionObject = elements[y].createExecutableExtension("class"); //$NON-NLS-1$
							// Get the provider id
							String thisId = elements[y].getAttribute("id"); //$NON-NLS-1$

							if (extensionObject instanceof SIPInterface) {

								// SIPFactory.initialize is called once for each matching element.
								SIPFactory.initialize((SIPInterface) extensionObject);

								found = true;

								if (logger.isLoggable(Level.FINE))
									logger.log(Level.FINE, new StringBuilder(LogMessages.PhonegridPlugin_12).append(thisId).toString());
							}
						} catch (Exception e) {
							if (logger.isLoggable(Level.SEVERE))
								logger.log(Level.SEVERE, e.getMessage(), e);
						}
					}
				}
			}
		}
		// no SIP provider found
		if (!found) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.PhonegridPlugin_13);
		}
	}

	/*
	 * Test whether PulseAudio is running or not.
	 */
	public boolean isPulseAudioRunning() {
		boolean isRunning = false;
		BufferedReader stdIn = null;
		BufferedReader stdErr = null;
		try {
			// The user name is put into the pgrep -u argument, so only PulseAudio processes owned
			// by the current user count.
			String userName = System.getProperty("user.name");
			// get the command line
			String execCmd = MessageFormat.format(CK_PULSEAUDIO_COMMAND, userName);

			if (logger.isLoggable(Level.FINE)) {
				logger.logp(Level.FINE, CNAME, "isPulseAudioRunning", "Executing command: " + execCmd);
			}
			List<String> command = new ArrayList<String>();
			// The command is split on spaces into separate arguments, which means a user name
			// containing a space would be broken into extra arguments.
			StringTokenizer izer = new StringTokenizer(execCmd, " ");
			while (izer.hasMoreTokens()) {
				command.add(izer.nextToken());
			}
			StringBuffer errMsg = new StringBuffer();
			// now run the command
			ProcessBuilder pb = new ProcessBuilder(command);
			Process p = pb.start();

			// drain the standard output
			InputStream in = p.getInputStream();
			stdIn = new BufferedReader(new InputStreamReader(in));
			String str;
			// Standard output is read to its end and thrown away; only the exit code is used, and
			// pgrep exits with 0 when it finds a match.
			while ((str = stdIn.readLine()) != null) {
			}
			// collect the error output
			in = p.getErrorStream();
			stdErr = new BufferedReader(new InputStreamReader(in));

			// Standard error is read only after standard output has closed, and its text is kept
			// only for the FINE log when the exit code is non-zero.
			while ((str = stdErr.readLine()) != null) {
				errMsg.append(str);
				errMsg.append("\n");
			}
			// wait to complete
			p.waitFor();
			// get the exit code
			if (p.exitValue() == 0) {
				isRunning = true;
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "isPulseAudioRunning", "Command error output is " + errMsg.toString());
				}
			}
		} catch (Exception e) {
			// Any failure, such as /usr/bin/pgrep being absent, leaves the result false, so
			// PulseAudio is treated as not running.
			logger.logp(Level.SEVERE, CNAME, "isPulseAudioRunning", e.getMessage(), e);
		} finally {
			if (stdIn != null) {
				try {
					stdIn.close();
				} catch (IOException ignore) { //$JL-EXC$
				}
			}
			if (stdErr != null) {
				try {
					stdErr.close();
				} catch (IOException ignore) { //$JL-EXC$
				}
			}
		}
		return isRunning;
	}
}
