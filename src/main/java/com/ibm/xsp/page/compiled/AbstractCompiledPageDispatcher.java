package com.ibm.xsp.page.compiled;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.core.Version;
import com.ibm.xsp.library.LibraryServiceLoader;
import com.ibm.xsp.library.LibraryWrapper;
import com.ibm.xsp.page.FacesPage;

import java.util.Locale;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;

/**
 * Base for generated page dispatchers. On each load it checks the runtime and library tag
 * versions, then picks the page variant and property locale for the request, and only then creates
 * the page.
 */
public abstract class AbstractCompiledPageDispatcher implements
		CompiledPageDispatcher {
	private DispatcherParameter _dispatcherParameter;
	private String applicationVersion;
	/**
	 * Each row holds the page id, the page locale, then zero or more property locales. When this
	 * is null, variant 0 and locale index 0 are used.
	 */
	private String[][] innerPageDetails;

	protected void setPageDetails(String[][] ipd) {
		innerPageDetails = ipd;
	}

	protected boolean isCustomControl() {
		return false;
	}

	/**
	 * Rows of {library id, tag version the page was built against}. Returning null skips the
	 * library check.
	 */
	protected String[][] getLibraryTagVersions() {
		return null;
	}

	/**
	 * The version the page was generated with. A null value skips the runtime check.
	 */
	public AbstractCompiledPageDispatcher(String xspSourceVersion) {
		applicationVersion = xspSourceVersion;
	}

	public AbstractCompiledPageDispatcher() {
		// nop
	}

	/**
	 * bestMatchIndex is the chosen row of the page details, or 0 when there are none. A null
	 * result is reported as a missing page.
	 */
	protected abstract AbstractCompiledPage createPage(int bestMatchIndex);

	public void init(DispatcherParameter params) {
		_dispatcherParameter = params;
	}

	public FacesPage loadPage(FacesContext context, String facesId, Locale locale) {
		// The version checks run before createPage, so an incompatible page is never instantiated.
		checkSupportedVersions();

		int bestMatchIndex = 0; // and default view
		if (innerPageDetails != null) {
			bestMatchIndex = bestPageMatch(facesId, locale.toString(),
					innerPageDetails);
		}

		// load and instantiate page
		AbstractCompiledPage result = createPage(bestMatchIndex);

		if (result == null) {
			String msg = ResourceHandler
					.getString("AbstractCompiledPageDispatcher.Sorrythepagethatyouhaverequestedi");
			msg = StringUtil.format(msg, getDispatcherParameter().getPageName(),
					locale, facesId);
			throw new FacesException(msg);
		}

		// find Locale to Use
		int localeIndex = 0; // Default locale (0)
		if (innerPageDetails != null) {
			// This uses the row chosen above, so the locale index only has meaning within that
			// variant.
			localeIndex = bestPropertiesMatch(locale,
					innerPageDetails[bestMatchIndex], true);
		}

		// Initialize the page
		boolean customControl = isCustomControl();
		result.init(new PageParam(getDispatcherParameter(), context, facesId,
				locale, localeIndex, customControl));

		return result;
	}

	public DispatcherParameter getDispatcherParameter() {
		return _dispatcherParameter;
	}

	private void checkSupportedVersions() {
		checkSupportedRuntimeVersion();
		checkSupportedLibraryVersions();
	}

	private void checkSupportedLibraryVersions() {
		// Get the tag versions used by the page
		String[][] tagVersions = getLibraryTagVersions();
		if (tagVersions == null) {
			return;
		}

		for (String[] tagVersion : tagVersions) {
			String libraryId = tagVersion[0];
			String pageTagVersionStr = tagVersion[1];

			String currentTagVersionStr = null;
			Version currentTagVersion = null;
			// The parsed tag version is cached on the library wrapper. isTagVersionObjectSet tells
			// "parsed to null" apart from "not parsed yet", so a bad version string is parsed and
			// warned about only once.
			LibraryWrapper lib = LibraryServiceLoader.getLibrary(libraryId);
			if (lib != null) {
				currentTagVersionStr = lib.getTagVersion();
				currentTagVersion = lib.getTagVersionObject();
				if (currentTagVersion == null && !lib.isTagVersionObjectSet()) {
					if (currentTagVersionStr != null) {
						currentTagVersion = parseLibraryTagVersion(libraryId,
								currentTagVersionStr);
					}
					lib.setTagVersionObject(currentTagVersion);
				}
			}
			// Check if the library is compatible
			boolean compatible = false;
			Version pageTagVersion = null;
			// Identical strings pass, and so do two absent versions. A page version that cannot be
			// parsed also passes. Otherwise the page version must not be newer than the library's:
			// 9.0.1 against 9.0.0 fails, 9.0.0 against 9.0.1 passes. A missing library never
			// passes.
			if (currentTagVersionStr != null
					&& currentTagVersionStr.equals(pageTagVersionStr)) {
				// Clearly compatible
				compatible = true;
			} else if (lib != null && currentTagVersionStr == null
					&& pageTagVersionStr == null) {
				// No version set anywhere
				compatible = true;
			} else if (lib != null) {
				// Get the version from the page
				if (pageTagVersionStr != null) {
					pageTagVersion = parsePageLibraryTagVersion(libraryId,
							pageTagVersionStr);
				}
				if (pageTagVersion == null) {
					// The page version cannot be read: tolerated
					compatible = true;
				} else if (currentTagVersion != null) {
					int major = 0;

					// Each library decides whether the qualifier takes part in the comparison.
					if (lib.isCompareTagVersionQualifier()) {
						major = pageTagVersion
								.compareToWithQualifier(currentTagVersion);
					} else {
						major = pageTagVersion.compareTo(currentTagVersion);
					}

					if (major > 0) {
						compatible = false;
					} else {
						compatible = true;
					}
				} else {
					// The page version parsed, but the library's could not, so there is nothing to
					// compare against.
					compatible = false;
				}
			}

			// Ok, no match, then potentially exception
			if (!compatible) {
				if (lib == null) {
					// Library not available
					String msg = ResourceHandler
							.getString("AbstractCompiledPageDispatcher.LibraryNotAvailable");
					msg = StringUtil.format(msg, '"' + libraryId + '"',
							pageTagVersionStr, getDispatcherParameter()
									.getPageName());
					throw new FacesException(msg);
				}
				if (currentTagVersionStr == null) {
					// Library is found but without version. This is now an error.
					String msg = ResourceHandler
							.getString("AbstractCompiledPageDispatcher.LibraryVersionIsBlank");
					String pageTagVersionStrDisplay = toDisplayTagVersion(lib,
							pageTagVersionStr, pageTagVersion);
					msg = StringUtil.format(msg, '"' + libraryId + '"',
							pageTagVersionStrDisplay, getDispatcherParameter()
									.getPageName());
					throw new FacesException(msg);
				} else {
					// Not compatible
					String msg = ResourceHandler
							.getString("AbstractCompiledPageDispatcher.LibraryVersionIsWrong");
					String pageTagVersionStrDisplay = toDisplayTagVersion(lib,
							pageTagVersionStr, pageTagVersion);
					String currentTagVersionDisplay = toDisplayTagVersion(lib,
							currentTagVersionStr, currentTagVersion);
					msg = StringUtil.format(msg, '"' + libraryId + '"',
							pageTagVersionStrDisplay, getDispatcherParameter()
									.getPageName(), currentTagVersionDisplay);
					throw new FacesException(msg);
				}
			}
		}
	}

	/**
	 * The micro-underscore form is used only when the library asks for it and a parsed version
	 * exists. Otherwise the raw string is shown.
	 */
	private String toDisplayTagVersion(LibraryWrapper lib, String versionStr,
			Version version) {
		if (!lib.isTagVersionUseMicroUnderscore()) {
			return versionStr;
		} else {
			if (version != null) {
				return LibraryWrapper.toStringWithMicroUnderscore(version);
			} else {
				return versionStr;
			}
		}
	}

	/**
	 * Returns null for an unparsable string, after a warning, instead of failing the load.
	 */
	private Version parseLibraryTagVersion(String libraryId,
			String currentTagVersion) {
		try {
			return Version.parseVersion(currentTagVersion);
		} catch (IllegalArgumentException iae) {
			// Warning for that but be tolerant
			if (CoreLogger.PAGE_COMPILED.isWarnEnabled()) {
				CoreLogger.PAGE_COMPILED
						.warnp(
								this,
								"parseLibraryTagVersion",
								iae,
								ResourceHandler
										.getLoggingString("warn.AbstractCompiledPageDispatcher.ProblemWithTagVersionInLibrary"),
								new Object[] { currentTagVersion, libraryId });
			}
		}
		return null;
	}

	private Version parsePageLibraryTagVersion(String libraryId,
			String pageTagVersion) {
		try {
			return Version.parseVersion(pageTagVersion);
		} catch (IllegalArgumentException iae) {
			// Warning for that but be tolerant
			if (CoreLogger.PAGE_COMPILED.isWarnEnabled()) {
				CoreLogger.PAGE_COMPILED
						.warnp(
								this,
								"parsePageLibraryTagVersion",
								iae,
								ResourceHandler
										.getLoggingString("warn.AbstractCompiledPageDispatcher.ProblemWithLibraryTagVersionInPage"),
								new Object[] { getDispatcherParameter()
										.getPageName(), pageTagVersion,
										libraryId });
			}
		}
		return null;
	}

	/**
	 * A page generated by a newer runtime than the current one fails; the same or an older runtime
	 * passes. An unparsable page version is logged and accepted.
	 */
	private void checkSupportedRuntimeVersion() {
		// Check the application version
		if (applicationVersion == null) {
			return;
		}
		// An exact string match with the current runtime skips parsing.
		if (applicationVersion.equals(Version.CurrentRuntimeVersion.toString())) {
			// No need to test again
			return;
		}
		Version pageVersion;
		try {
			pageVersion = Version.parseVersion(applicationVersion);
		} catch (IllegalArgumentException iae) {
			// Warning for that but be tolerant
			if (CoreLogger.PAGE_COMPILED.isWarnEnabled()) {
				String pageName = getDispatcherParameter().getPageName();
				CoreLogger.PAGE_COMPILED
						.warnp(
								this,
								"checkSupportedVersion",
								iae,
								ResourceHandler
										.getLoggingString("warn.AbstractCompiledPageDispatcher.Problemresolvingpageversion0inthe"),
								new Object[] { applicationVersion, pageName });
			}
			return;
		}

		int major = pageVersion
				.compareToWithQualifier(Version.CurrentRuntimeVersion);
		if (major > 0) {
			String msg = ResourceHandler
					.getString("AbstractCompiledPageDispatcher.Thegeneratedpageversion0isnotcomp");
			msg = StringUtil.format(msg, pageVersion,
					Version.CurrentRuntimeVersion, getDispatcherParameter()
							.getPageName());
			throw new FacesException(msg);
		}
	}

	/**
	 * Finds the best page match by rating the available pages and returning
	 * index that has the highest rating. This method may return a negative
	 * value when there are problems.
	 * 
	 * @param facesId
	 *            String
	 * @param pageLocaleName
	 *            String
	 * @param pageTuples
	 *            String[][]
	 * @return int
	 */
	private int bestPageMatch(String facesId, String pageLocaleName,
			String[][] pageTuples) {
		// Starting at -1 means a row rated -1 (any null id or locale) is never chosen. If every
		// row rates -1, the result is -1. On a tie the earliest row wins.
		int maxRating = -1;
		int index = -1;
		for (int i = 0; i < pageTuples.length; i++) {
			int rating = rate(facesId, pageLocaleName, pageTuples[i]);
			if (rating > maxRating) {
				maxRating = rating;
				index = i;
			}
		}
		return index;
	}

	/**
	 * Rate this page according to its facesId and locale name relative to the
	 * requested facesId and locale. pageTuple is an array that contains the page
	 * id as its first element and the locale as its second element.
	 * 
	 * @param desiredId
	 * @param desiredLocale
	 * @param pageTuple
	 * @return int
	 */
	private int rate(String desiredId, String desiredLocale, String[] pageTuple) {
		String pageId = pageTuple[0];
		String pageLocale = pageTuple[1];
		int result = -1;
		if (desiredId != null && desiredLocale != null && pageId != null && pageLocale != null) {
			result = PageMatcher.getPageMatchQuality(desiredId, desiredLocale, pageId, pageLocale);
		}
		return result;
	}

	/**
	 * Returns the index of the Locale that best matches the reqLocale.
	 * 
	 * @param reqLocale
	 * @param pLocales
	 * @return int
	 */
	private int bestPropertiesMatch(Locale reqLocale, String[] pLocales, boolean reportError) {
		// pLocales array is like this:
		// index:
		// 0 page id
		// 1 page locale
		// 2 ... property locales
		final int defIdx = 2;

		int propertiesIndex = -1;

		if (pLocales.length == defIdx) {
			if (!reportError) {
				propertiesIndex = -1;
			} else {
				propertiesIndex = 0;
			}
		} else {
			int localesIndex = PageMatcher.getBestLocaleMatchIndex(reqLocale.toString(), pLocales, defIdx);
			// Converts the array position to a property-locale position. For {id, loc, "", "fr"}
			// with a match at 3, the result is 1.
			propertiesIndex = (-1 == localesIndex) ? -1 : localesIndex - defIdx;
			if (-1 != propertiesIndex) {
				if (CoreLogger.PAGE_COMPILED.isTraceDebugEnabled()) {
					String pLoc = pLocales[localesIndex];
					if (StringUtil.isEmpty(pLoc)) {
						pLoc = "no locale";
					}
					String trace = "Using the locale strings for " + pLoc
							+ " when the locale is " + reqLocale.getDisplayName()
							+ " [" + reqLocale.toString() + "]"
							+ ". pageLocales=("
							+ StringUtil.toStringArray(pLocales, -1,
									Integer.MAX_VALUE) + ")";
					CoreLogger.PAGE_COMPILED.traceDebugp(this,
							"bestPropertiesMatch", trace, new Object[0]);
				}
			} else {
				// Report it as an error
				if (!reportError) {
					propertiesIndex = -1;
				} else {
					if (CoreLogger.PAGE_COMPILED.isErrorEnabled()) {
						String msg = ResourceHandler
								.getLoggingString("err.SimpleCompiledViewPage.Couldnotfindlocalestringswhenthel");
						CoreLogger.PAGE_COMPILED.errorp(this,
								"bestPropertiesMatch", msg, new Object[] {
										reqLocale.getDisplayName(),
										reqLocale.toString() });
					}
					propertiesIndex = 0;
				}
			}
		}
		return propertiesIndex;
	}

}
