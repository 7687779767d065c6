/*
 * Upgrades a workspace's PDE target-platform settings once the update feature finishes
 * configuring. After a successful configure step, configureCompleted builds paths from the
 * osgi.instance.area URL and reads the pde prefs file with readPropertiesFile. If that file is
 * missing or lacks workspace_target_handle, it clears the org.eclipse.pde.core metadata directory
 * and uses writeFile to write a fixed local target definition and a prefs file that points at it.
 * Uninstall only logs.
 */
package com.ibm.designer.domino.target.platform.install.handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.update.core.BaseInstallHandler;

@SuppressWarnings("restriction")
public class InstallHandler extends BaseInstallHandler {
	/**
	 * The constructor raises this logger to FINER so that the finer() trace calls below pass the
	 * logger's own level check.
	 */
	private static final Logger logger = Logger.getLogger("com.ibm.designer.domino.target.platform.install.handler");
	private static final String OSGI_INSTANCE_AREA = "osgi.instance.area";
	/**
	 * Each path constant is appended directly to the osgi.instance.area URL text, then turned into
	 * a File through URL.getFile.
	 */
	private static final String TARGET_PLATFORM_PREFS_FILE = "\\.metadata\\.plugins\\org.eclipse.core.runtime\\.settings\\org.eclipse.pde.core.prefs";
	/**
	 * The handle's file name must match the one in TARGET_PLATFORM_LOCAL_FILE. The backslash
	 * escapes the colon in Properties syntax, so the value loads as local:1509526800000.target.
	 */
	private static final String TARGET_PLATFORM_PREFS_CONTENT = "eclipse.preferences.version=1\r\n" + 
			"workspace_target_handle=local\\:1509526800000.target";
	private static final String TARGET_PLATFORM_LOCAL_DIR = "\\.metadata\\.plugins\\org.eclipse.pde.core";
	private static final String TARGET_PLATFORM_LOCAL_FILE = "\\.metadata\\.plugins\\org.eclipse.pde.core\\.local_targets\\1509526800000.target";
	private static final String TARGET_PLATFORM_LOCAL_FILE_CONTENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><?pde version=\"3.8\"?>\r\n" + 
			"<target name=\"Running Platform\" sequenceNumber=\"9\">\r\n" + 
			"    <locations>\r\n" + 
			"        <location configuration=\"${workspace_loc}/.config/\" path=\"${eclipse_home}\" type=\"Profile\"/>\r\n" + 
			"        <location path=\"${workspace_loc}/applications/eclipse\" type=\"Directory\"/>\r\n" + 
			"    </locations>\r\n" + 
			"    <environment>\r\n" + 
			"        <os>win32</os>\r\n" + 
			"        <ws>win32</ws>\r\n" + 
			"        <arch>x86</arch>\r\n" + 
			"    </environment>\r\n" + 
			"</target>";
	
	/**
	 * Constructor
	 */
	public InstallHandler() {
		super();
		logger.setLevel(Level.FINER);
	}

	/**
	 * The user has selected to configure during the install.
	 * 
	 * @param success - flag indicating success during configuration.
	 * @exception CoreException
	 */
	public void configureCompleted(boolean success) throws CoreException {
		logger.finer("configureCompleted");
		// A failed configure step leaves the workspace untouched.
		if (success) {
			try {
				// Stays true both when the prefs file is absent and when it lacks the key, so
				// either case triggers the rewrite.
				boolean updateRequired = true;

				// If the property is unset, the text starts with "null" and has no protocol, so
				// the URL constructor throws and the catch below handles it.
				File tpFile = new File(new URL(System.getProperty(OSGI_INSTANCE_AREA)
						+ TARGET_PLATFORM_PREFS_FILE).getFile());
				if (tpFile.exists()) {
					logger.finer("\"org.eclipse.pde.core.prefs\" exists, reading...");
					Properties props = readPropertiesFile(tpFile);
					// Only the key's presence is checked, not its value.
					if (props.containsKey("workspace_target_handle")) {
						// target platform prefs in new format
						logger.finer("New format, nothing to do");
						updateRequired = false;
					}
				}

				if (updateRequired) {
					logger.finer("Old or invalid format, upgrading...");

					File tpDir = new File(new URL(System.getProperty(OSGI_INSTANCE_AREA)
							+ TARGET_PLATFORM_LOCAL_DIR).getFile());
					// Only an existing directory is handed to FileUtils.deleteDirectory; a missing
					// one is skipped.
					if (tpDir.exists() && tpDir.isDirectory()) {
						logger.finer("Deleting \"org.eclipse.pde.core\"");
						FileUtils.deleteDirectory(tpDir);
					}

					logger.finer("Creating new \"org.eclipse.pde.core\"");
					File prefFile = new File(new URL(System.getProperty(OSGI_INSTANCE_AREA)
							+ TARGET_PLATFORM_LOCAL_FILE).getFile());
					// Recreates the parent chain, including .local_targets, since the step above
					// may have removed it.
					prefFile.getParentFile().mkdirs();
					// The target file is written before the prefs entry that refers to it.
					writeFile(prefFile, TARGET_PLATFORM_LOCAL_FILE_CONTENT);

					logger.finer("Creating new \"org.eclipse.pde.core.prefs\"");
					prefFile = new File(new URL(System.getProperty(OSGI_INSTANCE_AREA)
							+ TARGET_PLATFORM_PREFS_FILE).getFile());
					prefFile.getParentFile().mkdirs();
					writeFile(prefFile, TARGET_PLATFORM_PREFS_CONTENT);
				}
			} catch (Exception e) {
				logger.logp(Level.SEVERE, InstallHandler.class.getName(), "configureCompleted",
						"Designer Target Platform Install Handler Exception", e);
			}
		}
	}
	
	/**
	 * The user has selected to uninstall.
	 * 
	 * @param success - flag indicating success during uninstall.
	 * @exception CoreException
	 */
	public void uninstallCompleted(boolean success) throws CoreException {
        // Nothing written by configureCompleted is removed here.
        logger.finer("uninstallCompleted");
	}
	
	/**
	 * Returns the properties loaded from propFile. The stream is closed in finally even when load
	 * throws.
	 */
	private static Properties readPropertiesFile(File propFile) throws IOException
	{
		Properties props = new Properties();
		InputStream is = null;
		
		try {
			is = new FileInputStream(propFile);
			props.load(is);
		}
		finally {
			if (is != null) {
				is.close();
			}
		}

		return props;
	}
	
	/**
	 * Creates or overwrites f with txt encoded as UTF-8. The parent directory must already exist,
	 * which is why the callers run mkdirs first.
	 */
	private static void writeFile(File f, String txt) throws IOException
	{
		OutputStream os = null;
		
		try {
			os = new FileOutputStream(f);
			os.write(txt.getBytes("UTF-8"));
			os.flush();
		}
		finally {
			if (os != null) {
				os.close();
			}
		}
	}
}
