package com.ibm.xsp.library;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.core.Version;
import com.ibm.xsp.util.NullArgumentException;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Wraps an XspLibrary, catching and logging any problems when calling it.
 */
@SuppressWarnings("nls")
public class LibraryWrapper {

	private final String libraryId;
	private final XspLibrary library;

	// Cached Version/Dojo info.
	private Version tagVersionObject;
	private boolean tagVersionObjectSet;
	private Version dojoVersionObject;
	private boolean dojoVersionObjectSet;

	public LibraryWrapper(String libId, XspLibrary library) {
		super();
		this.libraryId = libId;
		this.library = library;
	}

	public XspLibrary getWrapped() {
		return library;
	}
	
	@SuppressWarnings("deprecation")
	public String getDojoVersionRequired() {
		try {
			return library.getDojoVersionRequired();
		} catch (Throwable t) {
			logLibraryUseProblem(t, "getDojoVersionRequired");
		}
		return null;
	}

	public Version getDojoVersionRequiredObj() {
		// The Set flag caches a null result as well, so an absent or badly formatted version is
		// parsed and logged only once.
		if (!dojoVersionObjectSet) {
			dojoVersionObject = computeDojoVersion(this.getDojoVersionRequired());
			dojoVersionObjectSet = true;
		}
		return dojoVersionObject;
	}

	private Version computeDojoVersion(String version) {
		if (null == version) {
			return null;
		}

		try {
			return Version.parseVersion(version);
		} catch (IllegalArgumentException iae) {
			if (CoreLogger.CONFIG.isErrorEnabled()) {
				String msg = StringUtil.format(ResourceHandler.getLoggingString("err.LibraryWrapper_BadDojoVersionFormat"),
					new Object[] { version, "getDojoVersionRequired()", libraryId });
				CoreLogger.CONFIG.errorp(this, "computeDojoVersion", iae, msg, new Object[0]);
			}
			return null;
		}
	}

	public Class<? extends XspLibrary> getLibraryClass() {
		return library.getClass();
	}

	public String getLibraryId() {
		return libraryId;
	}

	public boolean isEnabled() {
		try {
			return library.isEnabled();
		} catch (Throwable t) {
			logLibraryUseProblem(t, "isEnabled");
		}
		return false;
	}

	public ClassLoader getClassLoader() {
		ClassLoader classLoader = null;
		if (classLoader == null) {
			// Fetching the class loader runs privileged, so it works under a security manager
			// whatever permissions the caller has.
			classLoader = AccessController.doPrivileged(new PrivilegedAction<ClassLoader>() {
				@Override
				public ClassLoader run() {
					return library.getClass().getClassLoader();
				}
			});
		}
		return classLoader;
	}

	private void logLibraryUseProblem(Throwable t, String method) {
		if (CoreLogger.CONFIG.isErrorEnabled()) {
			String msg = ResourceHandler.getLoggingString("err.LibraryWrapper.ProblemUsingLibrary");
			CoreLogger.CONFIG.errorp(this, "logLibraryUseProblem", t, msg, //$NON-NLS-1$
					new Object[] { method, libraryId });
		}
	}

	// ------------------------------------------------------------------
	// Access to current object
	// ------------------------------------------------------------------

	public String[] getDependencies() {
		String[] deps = null;
		try {
			deps = library.getDependencies();
		} catch (Throwable t) {
			logLibraryUseProblem(t, "getDependencies");
		}
		if (deps == null || deps.length == 0) {
			return StringUtil.EMPTY_STRING_ARRAY;
		} else {
			// The returned array is the one the library supplied, edited in place, so the
			// library's own array loses its suffixes too.
			String[] depends = deps;
			// Strip anything after a ';', such as version numbers
			for (int i = 0; i < depends.length; i++) {
				String dep = depends[i];
				// Skip null depends
				if (dep != null) {
					int semiColon = dep.indexOf(';');
					if (semiColon >= 0) {
						// Keeps only the text before the first ';'. For example,
						// "com.ibm.xsp.core.library;1.0" becomes "com.ibm.xsp.core.library".
						depends[i] = dep.substring(0, semiColon);
					}
				}
			}
			return deps;
		}
	}

	public String[] getFacesConfigFiles() {

		String[] files = null;
		try {
			files = library.getFacesConfigFiles();
		} catch (Throwable t) {
			logLibraryUseProblem(t, "getFacesConfigFiles");
		}

		if (null == files) {
			return StringUtil.EMPTY_STRING_ARRAY;
		} else {
			return files;
		}
	}

	/**
	 * Return the id of the plugin that the library comes from
	 * or null if the library is not provided by a plugin
	 */
	public String getPluginId() {
		String pluginId = null;
		try {
			pluginId = library.getPluginId();
		} catch (Throwable t) {
			logLibraryUseProblem(t, "getPluginId");
		}
		return pluginId;
	}

	public String getProvisioningInstallfeaturePath() {
		return null;
	}

	public String[] getXspConfigFiles() {

		String[] files = null;
		try {
			files = library.getXspConfigFiles();
		} catch (Throwable t) {
			logLibraryUseProblem(t, "getXspConfigFiles");
		}

		if (null == files) {
			return StringUtil.EMPTY_STRING_ARRAY;
		} else {
			return files;
		}
	}

	public boolean isGlobalScope() {
		try {
			return library.isGlobalScope();
		} catch (Throwable t) {
			logLibraryUseProblem(t, "isGlobalScope");
		}
		return false;
	}

	public String getTagVersion() {
		// If our method returns a null, we'll just return it.
		try {
			return library.getTagVersion();
		} catch (Throwable t) {
			logLibraryUseProblem(t, "getTagVersion");
		}
		return null;
	}

	/**
	 * @return {@code null} if the library couldn't or didn't specify a value.
	 */
	private Boolean isDelegateCompareTagVersionQualifier() {
		try {
			return library.isCompareTagVersionQualifier();
		} catch (Throwable t) {
			logLibraryUseProblem(t, "isCompareTagVersionQualifier");
		}
		return null;
	}

	/**
	 * See {@link XspLibrary#isCompareTagVersionQualifier()}.
	 */
	public boolean isCompareTagVersionQualifier() {
		// See if the library explicitly specifies whether compare qualifier or
		// not. If it defaults, decide by the base library version.
		Boolean delegate = isDelegateCompareTagVersionQualifier();
		// An explicit answer from the library wins. Otherwise base library version 3 or later
		// compares the qualifier; a failed read counts as 0, which means no comparison.
		if (delegate != null) {
			return delegate;
		}
		if (getBaseXspLibraryVersion() >= 3) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return The {@link XspLibrary#getBaseXspLibraryVersion()} value, or 0 if
	 *         it could not be read.
	 */
	private int getBaseXspLibraryVersion() {
		try {
			return library.getBaseXspLibraryVersion();
		} catch (Throwable t) {
			logLibraryUseProblem(t, "getBaseXspLibraryVersion");
		}
		return 0; // ...default.
	}

	/**
	 * See {@link XspLibrary#isTagVersionUseMicroUnderscore()}.
	 */
	public boolean isTagVersionUseMicroUnderscore() {
		try {
			return library.isTagVersionUseMicroUnderscore();
		} catch (Throwable t) {
			logLibraryUseProblem(t, "isTagVersionUseMicroUnderscore");
		}
		return false; // ...default
	}

	/**
	 * The cached tag version object, if it has been set.
	 */
	public Version getTagVersionObject() {
		return tagVersionObject;
	}

	/**
	 * Caches the tag version object and marks it as set.
	 */
	public void setTagVersionObject(Version tagVersionObject) {
		this.tagVersionObject = tagVersionObject;
		this.tagVersionObjectSet = true;
	}

	/**
	 * Whether the tag version object has been set.
	 */
	public boolean isTagVersionObjectSet() {
		return tagVersionObjectSet;
	}

	/**
	 * For example, "1.0.0_0" (with _0 possibly leading to _00, _001, etc.),
	 * "1.1.0_0", "1.2.0_001"
	 * 
	 * @param tagVersionObject
	 * @return The given version as a string, with a '_' inserted after the
	 *         first digit of the micro version, if the micro version has more
	 *         than one character.
	 */
	public static String toStringWithMicroUnderscore(Version tagVersionObject) {
		if (tagVersionObject == null) {
			throw new NullArgumentException(Version.class);
		}
		String v = tagVersionObject.toString();
		// Majors always have one integer delimited by a '.'.
		int minorDelim = v.indexOf('.');
		if (-1 == minorDelim) {
			return v;
		}
		// Minors always have one integer delimited by a '.'.
		int microDelim = v.indexOf('.', minorDelim + 1);
		if (-1 == microDelim) {
			return v;
		}
		// Micros before a qualifier (always delimited by a '.')
		int qualDelim = v.indexOf('.', microDelim + 1);
		int microEnd = (-1 == qualDelim) ? v.length() : qualDelim;
		// A micro part of one character is returned unchanged. For "1.2.001", the micro part "001"
		// has three characters, giving "1.2.0_01".
		if (1 == (microEnd - (microDelim + 1))) {
			return v;
		}
		// Put the underscore one digit after the microDelim
		int singleDigitPossibleUsIdx = microDelim + 2;
		return v.substring(0, singleDigitPossibleUsIdx) + "_" + v.substring(singleDigitPossibleUsIdx);
	}
}
