package com.ibm.xsp.library;

import com.ibm.commons.extension.ExtensionManager;
import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <b>Fields for use by lib-project only:</b>
 * <ul>
 * <li>{@link #REQUIRED_DEPEND_ID}</li>
 * </ul>
 */
public class LibraryServiceLoader {
	/**
	 * The ID of the core XPages library.
	 * <p>
	 * This is exposed so that the lib-project can use it; it should not be used
	 * for any other purpose.
	 * </p>
	 */
	public static final String REQUIRED_DEPEND_ID = "com.ibm.xsp.core.library"; //$NON-NLS-1$
	
	/**
	 * internal list of the XPages Runtime libraries
	 */
	private static final String[] ALPHABETICAL_IBM_LIBRARY_IDS = new String[] {
		// Add new IBM libraries here alphabetically. Extra libraries (such as
		// would be used by lib-project) will not be included in this list.
		REQUIRED_DEPEND_ID,
		"com.ibm.xsp.designer.library", //$NON-NLS-1$
		"com.ibm.xsp.domino.library", //$NON-NLS-1$
		"com.ibm.xsp.extsn.library", //$NON-NLS-1$
		"com.ibm.xsp.rcp.library" //$NON-NLS-1$
	};

	/**
	 * This is the order in which the libraries are really loaded.
	 * <p>
	 * The first library is the core {@link #REQUIRED_DEPEND_ID} (which all
	 * others should depend on), then they follow a reasonable order, usually
	 * indicated by the Dependencies of each library.
	 * </p>
	 */
	private static final String[] DEPEND_ORDER_IBM_LIBRARY_IDS = new String[] {
		REQUIRED_DEPEND_ID,
		// This is technically the order in which the libraries would need to be loaded
		"com.ibm.xsp.domino.library", //$NON-NLS-1$
		"com.ibm.xsp.extsn.library", //$NON-NLS-1$
		"com.ibm.xsp.designer.library", //$NON-NLS-1$
		"com.ibm.xsp.rcp.library" //$NON-NLS-1$
	};

	// -------------------------------------------------------------------------

	private static volatile Map<String, LibraryWrapper> idToLib;

	private static String[] orderedLibraryIds;
	
	private static List<LibraryWrapper> orderedLibraries;

	private static String[] extraLibraryIds;

	private static String[] runtimePluginIds;

	private static List<String> globalFacesConfigPaths;

	private static List<LibraryWrapper> globalLibraryServices;

	@SuppressWarnings("nls")
	public static List<LibraryWrapper> getLibraryList() {
		// Unlike the other getters, this check is not synchronized; init() performs the locked
		// check itself.
		if (orderedLibraries == null) {
			init();
		}
		return orderedLibraries;
	}

	public static List<LibraryWrapper> getGlobalLibraryServices() {
		if (globalLibraryServices == null) {
			synchronized (LibraryServiceLoader.class) {
				if (globalLibraryServices == null) {
					List<LibraryWrapper> globals = new ArrayList<LibraryWrapper>();
					for (LibraryWrapper libraryService : getLibraryList()) {
						if (libraryService.isGlobalScope()) {
							globals.add(libraryService);
						}
					}
					globalLibraryServices = globals;
				}
			}
		}
		return globalLibraryServices;
	}

	public static LibraryWrapper getLibrary(String id) {
		if (idToLib == null) {
			init();
		}
		return idToLib.get(id);
	}

	/**
	 * Gets the library IDs for plugins that aren't part of the auto-installed
	 * XPages plugin list.
	 * <p>
	 * For libraries to be in this list, they must be enabled (see
	 * {@link LibraryWrapper#isEnabled()}) and
	 * {@link LibraryServiceLoader#isXPagesRuntimeLibrary(String)} must return
	 * {@code false}.
	 * </p>
	 * <p>
	 * The basic xsp runtime library, <code>com.ibm.xsp.core.library</code>,
	 * isn't considered to be a "extra" library.
	 * </p>
	 * 
	 * @return the IDs of the extra libraries, in library order
	 */
	public static String[] getExtraLibraryIds() {
		if (extraLibraryIds == null) {
			String[] order = getOrderedLibraryIds();
			if (order.length != 0) {
				String[] builtIn = ALPHABETICAL_IBM_LIBRARY_IDS;
				// Sized for the ids left after the built-in ones; the +1 and max keep the capacity
				// non-negative when few libraries load.
				ArrayList<String> pids = new ArrayList<String>(Math.max(0, order.length - builtIn.length + 1));
				for (String id : order) {
					// Binary search relies on ALPHABETICAL_IBM_LIBRARY_IDS staying sorted; an
					// out-of-order entry could be reported as extra.
					if (Arrays.binarySearch(builtIn, id) < 0) {
						pids.add(id);
					}
				}
				if (pids.isEmpty()) {
					extraLibraryIds = StringUtil.EMPTY_STRING_ARRAY;
				} else {
					extraLibraryIds = StringUtil.toStringArray(pids);
				}
			} else {
				extraLibraryIds = StringUtil.EMPTY_STRING_ARRAY;
			}
		}
		return extraLibraryIds;
	}

	public static boolean isXPagesRuntimeLibrary(String libraryId) {
		// The XPages runtime contains libraries for itself, Designer, RCP.
		// These ids will always be sorted alphabetically.
		//
		// We use a binary search for each library in the list. This avoids
		// needing to create any data structures just to test for the presence,
		// while still not being too slow
		if (Arrays.binarySearch(ALPHABETICAL_IBM_LIBRARY_IDS, libraryId) >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the ordered list of the library IDs of the well-known XPages
	 * libraries that are auto-installed as part of the XPages Runtime.
	 * <p>
	 * This does not have any relation to whether or not the library is actually
	 * enabled or not--consult {@link LibraryWrapper#isEnabled()} for that.
	 * </p>
	 * 
	 * @return the ordered list of the IDs of the auto-installed IBM libraries
	 */
	public static String[] getOrderedAutoInstalledLibraryIds() {
		return DEPEND_ORDER_IBM_LIBRARY_IDS;
	}
	
	/**
	 * Gets the plugin IDs for libraries that are part of the XPages runtime
	 * itself, regardless of which page is being rendered.
	 * <p>
	 * This list only includes the plugin IDs for
	 * {@link #getOrderedAutoInstalledLibraryIds() auto-installed XPages
	 * libraries} with non-{@code null} getPluginId results.
	 * </p>
	 * <p>
	 * {@link #getPluginIdsForApplication(String[])} should be used over this
	 * method if the application's libraries are known.
	 * </p>
	 * 
	 * @return an array of the plugin IDs for the auto-installed runtime
	 *         libraries
	 * @deprecated Prefer {@link #getPluginIdsForApplication(String[])} in most
	 *             cases
	 */
	@Deprecated
	public static String[] getDefaultPluginIds() {
		loadRuntimePluginIds();
		
		return runtimePluginIds;
	}
	
	private static void loadRuntimePluginIds() {
		if (runtimePluginIds == null) {
			synchronized (LibraryServiceLoader.class) {
				if (runtimePluginIds == null) {
					List<String> pids = new ArrayList<String>();
					
					// Plugin ids follow dependency order, and each plugin appears once even when
					// several libraries share it.
					for (String libId : DEPEND_ORDER_IBM_LIBRARY_IDS) {
						LibraryWrapper library = getLibrary(libId);
						if (library == null) {
							logMissingRuntimeLibraryPluginId(libId);
						} else {
							String pid = library.getPluginId();
							if (pid == null) {
								logNoPluginId(library);
							} else if (pids.contains(pid)) {
								logDuplicatePluginId(library, pid);
							} else {
								pids.add(pid);
							}
						}
					}
					
					runtimePluginIds = StringUtil.toStringArray(pids);
				}
			}
		}
	}
	
	/**
	 * Gets the plugin IDs that an application using the provided library IDs
	 * would use.
	 * <p>
	 * This is the same list as what's returned from {@link #getDefaultPluginIds()},
	 * but with library IDs specific to the application, if required.
	 * </p>
	 * <p>
	 * In addition to the provided values, this method will ignore the explicitly
	 * "XPages runtime"-provided library IDs and any libraries that return
	 * {@code null} from {@link LibraryWrapper#getPluginId()}.
	 * </p>
	 * 
	 * @param libIdArray an array of all of the IDs of the libraries used by the application
	 * @return an array of the plugin IDs for the runtime and application
	 *         libraries
	 */
	public static String[] getPluginIdsForApplication(String[] libIdArray) {
		loadRuntimePluginIds();
		
		List<String> pids = null;
		
		if (libIdArray != null) {
			for (String libId : libIdArray) {
				// Runtime libraries are skipped because their plugin ids are already in
				// runtimePluginIds.
				if (!isXPagesRuntimeLibrary(libId)) {
					LibraryWrapper library = getLibrary(libId);
					if (library != null) {
						String pid = library.getPluginId();
						if (pid == null) {
							logNoPluginId(library);
						} else {
							if (pids == null) {
								// The copy of the runtime ids is made only when an application
								// library adds a plugin; otherwise the shared runtimePluginIds
								// array is returned.
								pids = new ArrayList<String>(runtimePluginIds.length + libIdArray.length);
								Collections.addAll(pids, runtimePluginIds);
							}
							if (pids.contains(pid)) {
								logDuplicatePluginId(library, pid);
							} else {
								pids.add(pid);
							}
						}
					}
				}
			}
		}
		
		if (pids != null) {
			return StringUtil.toStringArray(pids);
		} else {
			return runtimePluginIds;
		}
	}
	
	/**
	 * Same as {@link #getExtraLibraryIds} but also includes the enabled XPages
	 * runtime libraries, such as {@link #REQUIRED_DEPEND_ID}.
	 * 
	 * @return the IDs of all enabled libraries, in dependency order
	 */
	public static String[] getOrderedLibraryIds() {
		if (orderedLibraryIds == null) {
			init();
		}
		return orderedLibraryIds;
	}
	
	@SuppressWarnings("nls")
	private static void logMissingRuntimeLibraryPluginId(String libId) {
		if (CoreLogger.get().isInfoEnabled()) {
			CoreLogger.get().infop(LibraryServiceLoader.class, "logNoPluginId", //$NON-NLS-1$
					"The runtime library {0} is missing or disabled, so the corresponding plugin ID is unknown." /*$NLX-NoPluginIdByName.ThelibrarybymissingordisabledsocorrespondingpluginIDisunkn-1$*/,
					new Object[] { libId });
		}
	}
	
	@SuppressWarnings("nls")
	private static void logNoPluginId(LibraryWrapper library) {
		if (CoreLogger.get().isInfoEnabled()) {
			String msg = ResourceHandler.getLoggingString("info.LibraryServiceLoader.Thelibrary0doesnotprovideapluginI"); //$NON-NLS-1$
			CoreLogger.get().infop(LibraryServiceLoader.class, "logNoPluginId", msg, new Object[] { library.getLibraryId() } ); //$NON-NLS-1$
		}
	}
	
	@SuppressWarnings({ "nls" })
	private static void logDuplicatePluginId(LibraryWrapper library, String pluginId) {
		if (CoreLogger.get().isInfoEnabled()) {
			String msg = ResourceHandler.getLoggingString("info.LibraryServiceLoader.DuplicatepluginID0forthelibrary1"); //$NON-NLS-1$
			CoreLogger.get().infop(LibraryServiceLoader.class, "logDuplicatePluginId", msg,
					new Object[] { pluginId, library.getLibraryId() }
			);
		}
	}

	private static List<LibraryWrapper> loadLibraryServices() {
		List<?> services = ExtensionManager.findServices(null, LibraryServiceLoader.class,
				"com.ibm.xsp.Library");
		if (services.isEmpty()) {
			return Collections.<LibraryWrapper>emptyList();
		}
		List<LibraryWrapper> libs = new ArrayList<LibraryWrapper>(services.size());
		{
			List<String> libIds = new ArrayList<String>(services.size());
			for (Object service : services) {
				if (!(service instanceof XspLibrary)) {
					logClassNotLibrary("com.ibm.xsp.Library", service);
					continue;
				}
				XspLibrary library = (XspLibrary) service;

				String libId = null;
				try {
					libId = library.getLibraryId();
				} catch (Throwable e) {
					logLibraryIdEx(library, e);
					continue;
				}
				if (StringUtil.isEmpty(libId)) {
					logNoLibraryId(library);
					continue;
				}

				// When an id repeats, the earlier wrapper is removed too and libIds keeps the id,
				// so every later copy is also skipped. The id ends up with no library at all
				// rather than an arbitrary winner.
				if (libIds.contains(libId)) {
					logDuplicateLibraryId(library, libId);

					int idx = findWrapperWithId(libs, libId);
					if (-1 != idx) {
						LibraryWrapper prevDupeLib = libs.remove(idx);
						logDuplicateLibraryId(prevDupeLib.getWrapped(), libId);
					}
					continue;
				}
				// The id is recorded before the enabled check, so a disabled library still blocks
				// later libraries with the same id.
				libIds.add(libId);
				LibraryWrapper wrapper = new LibraryWrapper(libId, library);
				if (!wrapper.isEnabled()) {
					logLibraryNotEnabled(wrapper, libId);
					continue;
				}
				libs.add(wrapper);
			}
		}

		return libs;
	}

	@SuppressWarnings("nls")
	private static int findWrapperWithId(List<LibraryWrapper> wrappers, String id) {
		if (null == id) {
			return -1;
		}
		int i = 0;
		for (LibraryWrapper wrapper : wrappers) {
			if (id.equals(wrapper.getLibraryId())) {
				return i;
			}
			i++;
		}
		return -1;
	}

	@SuppressWarnings({ "nls" })
	private static void logLibraryIdEx(XspLibrary library, Throwable e) {
		if (CoreLogger.get().isWarnEnabled()) {
			String msg = ResourceHandler.getLoggingString("warn.LibraryServiceLoader.ProblemCallingGetLibraryId");
			CoreLogger.get().warnp(LibraryServiceLoader.class, "logLibraryIdEx", e, msg, new Object[] { library.getClass() });
		}
	}

	@SuppressWarnings({ "nls" })
	private static void logClassNotLibrary(String namespace, Object service) {
		if (CoreLogger.get().isWarnEnabled()) {
			String msg = ResourceHandler.getLoggingString("warn.LibraryServiceLoader.Theobject0isnotavalidlibraryforth");
			CoreLogger.get().warnp(LibraryServiceLoader.class, "logClassNotLibrary", msg, new Object[] { service.getClass(),
				namespace, XspLibrary.class.getName() });
		}
	}

	@SuppressWarnings({ "nls" })
	private static void logLibraryNotEnabled(LibraryWrapper wrapper, String libId) {
		if (CoreLogger.CONFIG.isTraceDebugEnabled()) {
			CoreLogger.CONFIG.traceDebugp(LibraryServiceLoader.class, "logLibraryNotEnabled", "The library with id {0} is not enabled, and will be ignored.", new Object[] { libId });
		}
	}

	@SuppressWarnings({ "nls" })
	private static void logNoLibraryId(XspLibrary library) {
		if (CoreLogger.get().isWarnEnabled()) {
			String msg = ResourceHandler.getLoggingString("warn.LibraryServiceLoader.Thelibrary0doesnotprovidealibrary");
			CoreLogger.get().warnp(LibraryServiceLoader.class, "logNoLibraryId", msg, new Object[] { library });
		}
	}

	@SuppressWarnings({ "nls" })
	private static void logDuplicateLibraryId(XspLibrary library, String libId) {
		if (CoreLogger.get().isWarnEnabled()) {
			String msg = ResourceHandler.getLoggingString("warn.LibraryServiceLoader.DuplicatelibraryID0forthelibrary1");
			CoreLogger.get().warnp(LibraryServiceLoader.class, "logDuplicateLibraryId", msg, new Object[] { libId,
				library.getClass().getName() });
		}
	}

	/**
	 * Get list of faces-config.xml files from libraries that are enabled and
	 * are global scoped
	 * 
	 * @return list
	 */
	public static List<String> getGlobalFacesConfigPaths() {
		if (globalFacesConfigPaths != null) {
			return globalFacesConfigPaths;
		}

		synchronized (LibraryServiceLoader.class) {
			if (globalFacesConfigPaths == null) {
				List<String> list = new ArrayList<String>();
				for (LibraryWrapper libraryService : getLibraryList()) {
					if (libraryService.isGlobalScope()) {
						String[] files = libraryService.getFacesConfigFiles();
						if (files != null && files.length > 0) {
							for (String configFile : files) {
								list.add(configFile);
							}
						}
					}
				}
				globalFacesConfigPaths = Collections.unmodifiableList(list);
			}
		}
		return globalFacesConfigPaths;
	}

	// -------------------------------------------------------------------------
	// Implementation
	// -------------------------------------------------------------------------

	private static void init() {
		if (idToLib == null) {
			synchronized (LibraryServiceLoader.class) {
				if (idToLib == null) {
					// All fields are built locally and published only at the end, so a reader that
					// sees idToLib set finds the others set too.
					List<LibraryWrapper> libs = loadLibraryServices();
					Map<String, LibraryWrapper> libsMap = new HashMap<String, LibraryWrapper>();
					for (LibraryWrapper lib : libs) {
						libsMap.put(lib.getLibraryId(), lib);
					}
					String[] orderedIds = loadOrderedLibraryIds(libs, libsMap);
					List<LibraryWrapper> orderedList = new ArrayList<LibraryWrapper>(orderedIds.length);
					for (String id : orderedIds) {
						// Every ordered id came from libs, so this lookup never yields null.
						orderedList.add(libsMap.get(id));
					}

					orderedLibraryIds = orderedIds;
					orderedLibraries = Collections.unmodifiableList(orderedList);
					idToLib = libsMap;
				}
			}
		}
	}

	/**
	 * Inserts each library just after the last of its already-placed dependencies, so a dependency
	 * seen earlier always precedes its dependents. For example, with [a] placed and b depending on
	 * a, b goes to index 1; a library with no placed dependencies goes to index 0, ahead of
	 * everything.
	 */
	private static String[] loadOrderedLibraryIds(List<LibraryWrapper> libs, Map<String, LibraryWrapper> libMap) {
		List<String> orderedIds = new ArrayList<String>(libs.size());
		Map<String, Set<String>> depCache = new HashMap<String, Set<String>>(libs.size());
		for (LibraryWrapper lib : libs) {
			String id = lib.getLibraryId();
			Set<String> depends = getDependsFor(libMap, depCache, id);
			int index = 0;
			for (String dep : depends) {
				index = Math.max(index, orderedIds.indexOf(dep) + 1);
			}
			orderedIds.add(index, id);
		}
		return StringUtil.toStringArray(orderedIds);
	}

	@SuppressWarnings({ "nls" })
	private static Set<String> getDependsFor(Map<String, LibraryWrapper> libMap, Map<String, Set<String>> depCache, String id) {
		if (depCache.containsKey(id)) {
			Set<String> depends = depCache.get(id);
			if (depends == null) {
				if (CoreLogger.get().isWarnEnabled()) {
					String msg = ResourceHandler.getLoggingString("warn.LibraryImplUtil.Dependencyloopforthelibrary0");
					CoreLogger.get().warnp(LibraryServiceLoader.class, "getDependsFor", msg, new Object[] { id });
				}
				// Mark as no dependencies (not our problem)
				return Collections.emptySet();
			}
			return depends;
		}

		LibraryWrapper lib = libMap.get(id);
		if (null == lib) {
			// An unknown or disabled dependency is cached as empty, so the warning is logged once
			// per id.
			Set<String> empty = Collections.emptySet();
			depCache.put(id, empty);
			if (CoreLogger.get().isWarnEnabled()) {
				String msg = ResourceHandler.getLoggingString("warn.LibraryImplUtil.ThelibraryId0doesntcorrespondtoal");
				CoreLogger.get().warnp(LibraryServiceLoader.class, "getDependsFor", msg, new Object[] { id });
			}
			return empty;
		}

		String[] loops = lib.getDependencies();
		Set<String> depends;
		if (loops != null && loops.length > 0) {
			// We're calculating the dependencies
			depCache.put(id, null);

			depends = new HashSet<String>();
			for (String dep : loops) {
				depends.add(dep);
				// Collects transitive dependencies too, so the ordering sees every library this
				// one needs, not only the direct ones.
				depends.addAll(getDependsFor(libMap, depCache, dep));
			}
		} else {
			depends = Collections.emptySet();
		}
		depCache.put(id, depends);
		return depends;
	}

	/**
	 * Sort an array of library ids into library order
	 * 
	 * @param libIds
	 */
	public static void sortByLibraryOrder(final String[] libIds) {
		final String[] libraryOrder = getOrderedLibraryIds();
		// Unknown ids are placed after all known libraries
		final int afterLibrarys = Math.max(100, libraryOrder.length+1);
		Arrays.sort(libIds, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return computeIndex(o1) - computeIndex(o2);
			}

			private int computeIndex(String id) {
				int index = indexOf(libraryOrder, id);
				if (-1 == index) {
					// This looks up the position in libIds while Arrays.sort is reordering that
					// same array.
					int idx = indexOf(libIds, id);
					index = afterLibrarys + idx;
				}
				return index;
			}
		});
	}

	private static int indexOf(String[] array, String id) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(id)) {
				return i;
			}
		}
		return -1;
	}

}
