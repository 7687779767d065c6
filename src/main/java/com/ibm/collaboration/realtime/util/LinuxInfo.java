package com.ibm.collaboration.realtime.util;

import com.ibm.collaboration.realtime.core.strings.LogMessages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * The Class LinuxInfo. This class allows retrieving of some limited Linux information (distribution, version and patch level) needed by
 * various APIs that need to have this information.
 */

public class LinuxInfo {

	/**
	 * The Enum Distribution that defines the Linux distribution.
	 */
	public enum Distribution {

		/** RedHat Package of Linux */
		REDHAT("RedHat"),

		/** Fedora Package of Linux */
		FEDORA("Fedora"),

		/** SUSE Package of Linux */
		SUSE("SUSE"),

		/** Debian Package of Linux */
		DEBIAN("Debian"),

		/** Ubuntu Package of Linux */
		UBUNTU("Ubuntu"),

		/** Other, not supported packages of Linux */
		OTHER("Other");

		//
		// Members
		//

		private final String name;

		//
		// Constructors
		//

		/**
		 * The constructor
		 *
		 * @param name the name to be used in the getName() interface
		 */
		private Distribution(String name) {

			this.name = name;
		}

		//
		// Methods
		//

		/**
		 * Gets the name.
		 *
		 * @return the name
		 */
		public String getName() {

			return this.name;
		}
	}

	//
	// Members
	//

	// Logger
	private static final Logger s_logger = Logger.getLogger(LinuxInfo.class.getName());

	// Canonical class name for trace output
	private static final String CNAME = LinuxInfo.class.getName();

	// Linux release file/command constants
	public static final String	LSB_RELEASE_COMMAND					= "lsb_release";
	public static final String	LSB_RELEASE_COMMAND_DISTRO_ARG		= "-i";
	public static final String	LSB_RELEASE_COMMAND_DESCRIPTION_ARG	= "-d";
	public static final String	LSB_RELEASE_COMMAND_RELEASE_ARG		= "-r";

	public static final String	RELEASE_FILE_REDHAT				= "/etc/redhat-release";

	public static final String	RELEASE_FILE_UBUNTU				= "/etc/lsb-release";

	public static final String	RELEASE_FILE_SUSE				= "/etc/SuSE-release";
	public static final String	RELEASE_FILE_NOVELL				= "/etc/novell-release";

	public static final String	SUSE_PATCH_LEVEL_PREFIX			= "PATCHLEVEL =";

	// System properties to override the release determination
	public static final String	LINUX_INFO_DISTRO_PROPERTY		= "linux.info.distro";								//$NON-NLS-1$
	public static final String	LINUX_INFO_VERSION_PROPERTY		= "linux.info.version";								//$NON-NLS-1$
	public static final String	LINUX_INFO_PATCH_LEVEL_PROPERTY	= "linux.info.patchlevel";							//$NON-NLS-1$

	// Default description when lsb_release and friends are unavailable
	public static final String	ERROR_DESCRIPTION			= "Unable to determine Linux distribution and version"; //$NON-NLS-1$

	// The newline string
	public static final String s_nl = System.getProperty("line.separator");

	// The singleton instance
	private static LinuxInfo s_instance = null;

	//
	// Members
	//

	// The distribution
	private Distribution distro = Distribution.OTHER;

	// The description of the distribution
	private String description;

	// The version x.xx
	private double version = 0.0;

	// The patch level x of version x.x.x for SuSE variants ONLY
	private int patchLevel = 0;

	// Was an exec command failed
	private boolean cmdFailed = false;

	//
	// Constructor
	//

	/**
	 * The constructor
	 */
	private LinuxInfo() {

		// Determine the linux distribution and information.
		determineDescription();
		// Description runs first because it is the first lsb_release call; if that command fails,
		// cmdFailed is set and distribution and version lookups skip the command entirely, leaving
		// OTHER and 0.0.
		determineDistribution();
		determineVersion();
		determinePatchLevel();
	}

	//
	// Methods
	//

	/**
	 * Gets the single instance of LinuxInfo.
	 *
	 * @return single instance of LinuxInfo
	 */
	public synchronized static LinuxInfo getInstance() {

		// Construction runs up to three external commands, so the synchronized check keeps it to a
		// single run per class loader.
		if(s_instance == null)
			s_instance = new LinuxInfo();

		return s_instance;
	}

	/**
	 * Determines the linux distribbution.
	 */
	protected void determineDistribution() {

		// The distribution that we will determine; unchanged if nothing is found
		Distribution distro = this.distro;

		// First check if the distro is overridden by a property
		String distroName = System.getProperty(LINUX_INFO_DISTRO_PROPERTY);
		// A system property always wins over the command; an empty property maps to OTHER rather
		// than falling back to lsb_release.
		if(distroName == null) {

			// No override; determine the distribution via the various possible formats

			// First try the command, unless it has already been executed and failed
			if(!cmdFailed)
				distroName = queryDistribution();
		}
		else {

			// Log an ALERT the distribution is overridden
			s_logger.log(Level.WARNING, NLS.bind(LogMessages.linuxInfoOverrideDistro, distroName));
		}

		// Convert null to empty string
		if(distroName == null)
			distroName = "";

		// Convert to all lower cass to simplify comparisons
		distroName = distroName.toLowerCase();

		// If we have a distribution then check for the various known distributions that
		// we support.
		if(distroName.length() > 0) {

			// Matching is by prefix on the lowercased name, so "openSUSE" and "Red Hat Enterprise"
			// both match; DEBIAN is never produced here and lands in OTHER.
			if(distroName.startsWith("suse") || distroName.startsWith("opensuse"))
				distro = Distribution.SUSE;

			else if(distroName.startsWith("redhat") || distroName.startsWith("red hat") || distroName.startsWith("centos"))
				distro = Distribution.REDHAT;

			else if(distroName.startsWith("fedora"))
				distro = Distribution.FEDORA;

			else if(distroName.startsWith("ubuntu"))
				distro = Distribution.UBUNTU;
			
			else
				distro = Distribution.OTHER;
		}

		// Set the distribution
		this.distro = distro;
	}

	/**
	 * Determines the linux version.
	 */
	protected void determineVersion() {

		// The version that we will determine; unchanged if nothing is found
		double version = this.version;

		// First check if the version is overridden by a property
		String versionStr = System.getProperty(LINUX_INFO_VERSION_PROPERTY);
		// An unparsable override yields 0.0, and the warning logs the parsed value, not the raw
		// property text.
		if(versionStr != null) {

			// Try to convert the property string to a double; default is 0.0
			try {
				version = Double.parseDouble(versionStr);
			}
			catch(NumberFormatException e) {
				version = 0.0;
			}

			// Log an ALERT the version is overridden
			s_logger.log(Level.WARNING, NLS.bind(LogMessages.linuxInfoOverrideRelease, Double.toString(version)));

		}
		else if(!cmdFailed)
			version = queryVersion();

		// Set the version
		this.version = version;
	}

	/**
	 * Determines the linux patch level.
	 */
	protected void determinePatchLevel() {

		// The patch level that we will determine; unchanged if nothing is found
		int patchLevel = this.patchLevel;

		// First check if the patch level is overridden by a property
		String patchLevelStr = System.getProperty(LINUX_INFO_PATCH_LEVEL_PROPERTY);
		// An override replaces the file lookup even on non-SuSE systems; unparsable text becomes
		// 0.
		if(patchLevelStr != null) {

			// Try to convert the property string to a int; default is 0
			try {
				patchLevel = Integer.parseInt(patchLevelStr);
			}
			catch(NumberFormatException e) {
				patchLevel = 0;
			}

			// Log an ALERT the patch level is overridden
			s_logger.log(Level.WARNING, NLS.bind(LogMessages.linuxInfoOverridePatchLevel, Integer.toString(patchLevel)));

		}
		else {

			// Patch level is only applicable to SuSE
			File suseRelease = new File(RELEASE_FILE_SUSE);
			// The patch level is read only when the SuSE release file exists and is readable;
			// elsewhere it stays 0.
			if(suseRelease.exists() && suseRelease.canRead())
				patchLevel = querySusePatchLevel();
		}

		// Set the patch level
		this.patchLevel = patchLevel;
	}

	/**
	 * Determines the linux description.
	 */
	protected void determineDescription() {

		// Query the description using the most appropriate means
		this.description = queryDescription();
	}

	/**
	 * Gets the distribution.
	 *
	 * @return the distribution
	 */
	public Distribution getDistribution() {

		return this.distro;
	}

	/**
	 * Gets string representation of the version.
	 *
	 * @return the versionString string
	 */
	public String getVersionStringAsString() {

		return Double.toString(this.version);
	}

	/**
	 * Gets double representation of the version x.xx
	 *
	 * @return the version
	 */
	public double getVersion() {

		return this.version;
	}

	/**
	 * Gets the patch level x of version x.x.x for SuSE variants ONLY.
	 *
	 * @return the patch level
	 */
	public int getPatchLevel() {

		return this.patchLevel;
	}

	/**
	 * Gets the description of the linux distribution
	 *
	 * @return the description
	 */
	public String getDescription() {

		return this.description;
	}

	/**
	 * Queries distribution.
	 *
	 * @return the distribution
	 */
	protected String queryDistribution() {

		// The distribution
		String distro = "";

		// Try lsb_release -i
		String distroStr = executeCommand(new String[]{
			LSB_RELEASE_COMMAND, LSB_RELEASE_COMMAND_DISTRO_ARG
		});

		// Format of output is "Distributor ID:	distro"
		int index = distroStr.indexOf(':');
		// Output like "Distributor ID:\tUbuntu" yields "Ubuntu"; with no colon the whole output,
		// trailing newline included, is used as the name.
		if(index > 0)
			distro = distroStr.substring(index + 1).trim();
		else
			distro = distroStr;

		return distro;
	}

	/**
	 * Queries version.
	 *
	 * @return the version double number X.x
	 */
	protected double queryVersion() {

		// The version that we will determine
		double version = 0.0;

		// The version string
		String versionStr = "";

		// Try lsb_release -r
		String versionQueryStr = executeCommand(new String[]{
			LSB_RELEASE_COMMAND, LSB_RELEASE_COMMAND_RELEASE_ARG
		});

		// Format of output is "Release:	X.x"
		int index = versionQueryStr.indexOf(':');
		// Output like "Release:\t12.04" parses to 12.04; a value such as "11.4.1" is not a valid
		// double and gives 0.0.
		if(index > 0) {

			versionStr = versionQueryStr.substring(index + 1).trim();

			try {
				version = Double.parseDouble(versionStr);
			}
			catch(NumberFormatException e) {
				version = 0.0;
			}
		}
		return version;
	}

	/**
	 * Queries description of the Linux Distribution.
	 *
	 * @return the description
	 */
	protected String queryDescription() {

		String description = "";

		// Try lsb_release -d
		String descriptionStr = executeCommand(new String[]{
			LSB_RELEASE_COMMAND, LSB_RELEASE_COMMAND_DESCRIPTION_ARG
		});

		// Use the error description if the command failed
		if(this.cmdFailed) {
			description = ERROR_DESCRIPTION;
		}
		else {

			// Format of output is "label:	description"
			int index = descriptionStr.indexOf(':');
			// With no colon in the output the description stays empty rather than showing the raw
			// output.
			if(index > 0)
				description = descriptionStr.substring(index + 1).trim();
		}

		return description;
	}

	/**
	 * Queries patch level.
	 *
	 * @return the patch level
	 */
	protected int querySusePatchLevel() {

		// The patch level that we will determine
		int patchLevel = 0;

		// Read in the SuSE-release file
		String suseRelease = readReleaseFile(RELEASE_FILE_SUSE);

		// An unreadable file gives an empty string, which leaves the patch level at 0.
		if(suseRelease.length() > 0) {

			// Look for the patch level line
			StringTokenizer tokenizer = new StringTokenizer(suseRelease, "\n");
			String patchLevelStr = null;
			while(patchLevelStr == null && tokenizer.hasMoreTokens()) {
				String line = tokenizer.nextToken();
				// The prefix includes a single space before "=", so a line written "PATCHLEVEL=2"
				// or with extra spaces is not matched.
				if(line.startsWith(SUSE_PATCH_LEVEL_PREFIX))
					patchLevelStr = line.substring(SUSE_PATCH_LEVEL_PREFIX.length()).trim();
			}

			if(patchLevelStr != null) {
				try {
					// For "PATCHLEVEL = 3" the text after the prefix trims to "3", giving 3.
					patchLevel = Integer.parseInt(patchLevelStr);
				}
				catch(NumberFormatException e) {
					patchLevel = 0;
				}
			}
		}

		// Return the patch level
		return patchLevel;
	}

	/**
	 * Executes command.
	 *
	 * @param args the args
	 * @return the string
	 */
	protected String executeCommand(String[] args) {

		// Command failure is set by this method

		// The output
		String output = "";

		// Buffer to assist in input stream processing
		StringBuffer buffer = new StringBuffer();
		BufferedReader in = null;

		// Run the command
		try {

			// Build the command
			ProcessBuilder builder = new ProcessBuilder(args);

			// Start the process
			Process child = builder.start();

			// Process output by reading the data from the input stream
			InputStream stream = child.getInputStream();
			in = new BufferedReader(new InputStreamReader(stream));
			String line;
			// Standard output is fully drained before waitFor so the child cannot block on a full
			// pipe; standard error is not read.
			while((line = in.readLine()) != null) {
				buffer.append(line);
				buffer.append(s_nl);
			}

			// Close the stream
			in.close();
			in = null;

			// Wait for the command to finish, and get the exit value
			try {

				// Wait for the process to complete
				child.waitFor();

				// If the exit value is non-zero then the command has failed
				int exitValue = child.exitValue();
				// Only a zero exit marks success; a non-zero exit still returns whatever output
				// was captured.
				if(exitValue != 0)
					this.cmdFailed = true;
			}
			catch(InterruptedException e) {

				// If the processing fails the command has failed
				this.cmdFailed = true;
			}

			// Each line ends with the platform line separator, including the last one.
			output = buffer.toString();

		}
		catch(Exception e) {

			// Set a flag to indicate the command failed
			this.cmdFailed = true;

			// Log a warning
			s_logger.logp(Level.WARNING, CNAME, "executeCommand", e.getMessage());
		}
		finally {

			// Ensure the stream is closed
			if(in != null)
				try {
					in.close();
				}
				catch(IOException e) {
				}
		}

		return output;
	}

	/**
	 * Reads release file.
	 *
	 * @param releaseFileName the release file name
	 * @return the string
	 */
	protected String readReleaseFile(String releaseFileName) {

		StringBuffer buffer = new StringBuffer();

		BufferedReader in = null;
		try {

			// Read the file
			in = new BufferedReader(new FileReader(releaseFileName));
			String line;
			while((line = in.readLine()) != null) {
				buffer.append(line);
				buffer.append(s_nl);
			}
			in.close();
			in = null;

		}
		catch(IOException e) {
			// Read errors are printed rather than logged, and any lines read before the error are
			// still returned.
			e.printStackTrace();
		}
		finally {

			// Ensure the file is closed
			if(in != null)
				try {
					in.close();
				}
				catch(IOException e) {
				}
		}

		return buffer.toString();
	}

	/**
	 * To string. Make it the same as the description in general the linux version.
	 *
	 * @return the string
	 */
	@Override
	public String toString() {

		// Get information from accessors
		return getDescription();
	}

	/**
	 * The main method.
	 *
	 * @param args the arguments
	 */
	public static void main(String[] args) {

		// Construct the object
		LinuxInfo linuxInfo = LinuxInfo.getInstance();

		// Log all the information
		System.out.println("Distribution is " + linuxInfo.getDistribution().getName());
		System.out.println("Version is " + linuxInfo.getVersion());
		System.out.println("Patch Level is " + linuxInfo.getPatchLevel());
		System.out.println("Description is " + linuxInfo.getDescription());

		// Use the toString method
		System.out.println(linuxInfo);

	}

}
