package com.ibm.collaboration.realtime.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Dictionary;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * Returns the version and compilation qualifier that correspond to the product,
 * core, or a fixpack if there is one.
 *
 * 
 */
public class ProductVersion {
	/** The logger for this class. */
	private static final Logger logger = Logger.getLogger(ProductVersion.class.getPackage().getName());

	/** The file which contains properties about the core version. */
	private static final String BUILD_PROPS = "build_identification.properties";

	/** The file which contains properties about the fixpack version. */
	private static final String FP_BUILD_PROPS = "fp_build_identification.properties";

	/** build properties. */
	private static Properties buildProps;

	/** fixpack properties. */
	private static Properties fpBuildProps;

	/** cache the core version since we need it in multiple places */
	private static Version version;

	/** The default string for unknown values. */
	public static final String UNKNOWN = "unknown";

	/** The name of the core plugin. */
	private static final String CORE_PLUGIN = "com.ibm.collaboration.realtime.core";

	/**
	 * Get the product name.
	 *
	 * @return the product name
	 */
	public static String getProductName() {
		// Returns UNKNOWN when the build properties file is missing or has no such key.
		return getBuildProperty("build.product");
	}

	/**
	 * Get the release.
	 *
	 * @return the release
	 */
	public static String getRelease() {
		// Builds "major.minor.micro" from the core bundle version, with no qualifier; for example,
		// 8.5.2.
		return (new StringBuilder(String.valueOf(getCoreVersion().getMajor())).append(".")
				.append(getCoreVersion().getMinor()).append(".")
				.append(getCoreVersion().getMicro())).toString();
	}

	/**
	 * Get the build.
	 *
	 * @return the build
	 */
	public static String getBuild() {
		return getCoreBuildTag();
	}

	/**
	 * Returns the core build.
	 *
	 * @return core release and compilation tag.
	 */
	public static String getCoreBuildTag() {
		// Puts the version digits together with no separators, then "_" and the qualifier; for
		// example, 8.5.2.20130101 gives SAMETIME852_20130101.
		return (new StringBuilder("SAMETIME")).append(getCoreVersion().getMajor()).append(getCoreVersion().getMinor())
				.append(getCoreVersion().getMicro()).append("_").append(getCoreVersion().getQualifier()).toString();
	}

	/**
	 * Get the build tag.
	 *
	 * @return the build tag
	 */
	public static String getBuildTag() {
		return getBuildProperty("build.tag");
	}

	/**
	 * Get the build date.
	 *
	 * @return the build date
	 */
	public static String getBuildDate() {
		return getBuildProperty("build.date");
	}

	/**
	 * Returns the fixpack tag.
	 *
	 * @return the fixpack tag
	 */
	public static String getFixpackTag() {
		return getFixpackBuildProperty("fixpack.tag");
	}

	/**
	 * Returns the fixpack date.
	 *
	 * @return the fixpack date
	 */
	public static String getFixpackDate() {
		return getFixpackBuildProperty("fixpack.date");
	}

	/**
	 * Returns the properties from BUILD_PROPS.
	 *
	 * @return properties
	 */
	public static Properties getBuildProperties() {
		// Loaded lazily without synchronization, so two threads can each load the file; both get
		// equal contents.
		if (buildProps == null) {
			// A missing or unreadable file still gives an empty Properties, so this is cached and
			// the load is not tried again.
			buildProps = loadBuildProps();
		}

		return buildProps;
	}

	/**
	 * Returns the properties from FP_BUILD_PROPS.
	 *
	 * @return properties
	 */
	public static Properties getFixpackBuildProperties() {
		if (fpBuildProps == null) {
			fpBuildProps = loadBuildProps(FP_BUILD_PROPS);
		}

		return fpBuildProps;
	}

	/**
	 * A specified property from FP_BUILD_PROPS.
	 *
	 * @param key
	 *            the key for the property
	 * @return property
	 */
	private static String getFixpackBuildProperty(final String key) {
		String str = getFixpackBuildProperties().getProperty(key);

		if (str == null) {
			str = UNKNOWN;
		}

		return str;
	}

	/**
	 * A specified property from BUILD_PROPS.
	 *
	 * @param key
	 *            the key for the property
	 * @return property
	 */
	public static String getBuildProperty(final String key) {
		String str = getBuildProperties().getProperty(key);

		if (str == null) {
			str = UNKNOWN;
		}

		return str;
	}

	/**
	 * Returns the BUILD_PROPS properties.
	 *
	 * @return properties
	 */
	static Properties loadBuildProps() {
		return loadBuildProps(BUILD_PROPS);
	}

	/**
	 * Never returns null; load errors are logged and give empty or partly filled properties.
	 */
	private static Properties loadBuildProps(final String buildPropsFile) {
		final Properties props = new Properties();

		InputStream in = getBuildPropsInputStream(buildPropsFile);

		if (in != null) {
			try {
				props.load(in);
			} catch (final Exception ex) {

				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, (new StringBuilder("Exception loading ")).append(buildPropsFile).toString(), ex);
				}

			} finally {
				try {
					in.close();
				} catch (final IOException ioe) {
					// nothing to do
				}
			}
		} else if (logger.isLoggable(Level.FINE)) {
			logger.fine((new StringBuilder("Could not locate ")).append(buildPropsFile).toString());
		}

		return props;
	}

	private static InputStream getBuildPropsInputStream(final String buildPropsFile) {
		InputStream in = null;

		try {
			final String anchorBundleLocation = OSUtils.getInstallPath();

			// The file is looked for directly under the install path, not in a bundle.
			final File file = new File(anchorBundleLocation + File.separator + buildPropsFile);

			if (file != null && file.exists()) {
				in = getInputStream(file);

				if (logger.isLoggable(Level.FINE)) {
					logger.fine((new StringBuilder("Loading ")).append(file.getAbsolutePath()).toString());
				}
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine((new StringBuilder("Propeties file does not exist: ")).append(file.getAbsolutePath()).toString());
				}
			}

		} catch (final Exception ex) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, (new StringBuilder("Exception loading ")).append(buildPropsFile).toString(), ex);
			}
		}

		return in;
	}

	private static InputStream getInputStream(final File file) throws IOException {
		BufferedInputStream fis = null;

		if (file.exists()) {
			fis = new BufferedInputStream(new FileInputStream(file));
		}

		return fis;
	}

	private static Version getCoreVersion() {
		// Cached after the first lookup; this throws if the core bundle or its Bundle-Version
		// header is absent.
		if (version == null) {
			final Bundle bundle = Platform.getBundle(ProductVersion.CORE_PLUGIN);
			final Dictionary<?, ?> headers = bundle.getHeaders();
			final String bundleVersionStr = (String) headers.get("Bundle-Version");
			version = new Version(bundleVersionStr);

		}
		return version;
	}

	/**
	 * Returns the release string for the fixpack at the time of its build or null if not built with
	 * a fixpack.
	 *
	 * @return the fixpack release version.
	 * 
	 */
	public static Version getFixpackRelease() {
		// A missing key gives UNKNOWN, which does not parse as a Version, so the result is null.
		return generateVersionFromStr(getFixpackBuildProperty("fixpack.release"));
	}

	/**
	 * Returns the release string for the current build.
	 *
	 * @return the build release version.
	 * 
	 */
	public static Version getBuildRelease() {
		return generateVersionFromStr(getBuildProperty("build.release"));
	}

	/**
	 * Returns null on null, empty or unparsable input instead of throwing.
	 */
	private static Version generateVersionFromStr(final String verStr) {
		Version ver = null;

		if (verStr != null && verStr.length() > 0) {
			try {
				ver = new Version(verStr);
			} catch (final Exception e) {
				// leave ver null
			}
		}

		return ver;
	}

}
