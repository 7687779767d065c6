/*
 * Finds, in a process-wide map, the DojoModulePathResource extension that serves a dotted module
 * name. The map is built once: all services of the DojoModulePathResource type are found through
 * ExtensionManager and keyed by prefix. Null prefixes are skipped and a duplicate prefix keeps the
 * first entry; both cases are logged. Callers go through the static methods, and each of them
 * calls init before reading the map. lookupExtensionModulePath first rules out the dijit, dojo,
 * dojox and ibm.xsp namespaces, then uses the best-match search.
 */
package com.ibm.xsp.resource;

import com.ibm.commons.extension.ExtensionManager;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class loads DojoModulePathResource extensions from the class path.
 * <p>
 * It is not meant to be a general purpose {@link com.ibm.commons.extension.ExtensionManager} but rather
 * a convenience for script rendering for dojo modules.
 * </p>
 */
public class DojoModulePathLoader {
	
	/**
	 * Created eagerly, while its map is built lazily on the first call that needs it.
	 */
	private static DojoModulePathLoader s_loader = new DojoModulePathLoader();

	
	/**
	 * Stays null until init has finished and after that is only read.
	 */
	private Map<String, DojoModulePathResource> _prefixToResource;
	
	/**
	 * Uses double-checked locking. The map is filled before it is assigned, so the field goes
	 * straight from null to a fully loaded map.
	 */
	private void init() {
		if (_prefixToResource == null) {
			synchronized(DojoModulePathLoader.class) {
				if (_prefixToResource == null) {
					Map<String, DojoModulePathResource> map = new HashMap<String, DojoModulePathResource>(0);
					loadModulePaths(map);
					_prefixToResource = map;
				}
			}
		}
	}
	
	public static boolean isEmpty() {
		s_loader.init();
		return s_loader._prefixToResource.isEmpty();
	}
	public static DojoModulePathResource findModulePath(String moduleName) {
		s_loader.init();
		return s_loader.findModulePathBestMatch(moduleName);
	}

	// Checks the dot-separated prefixes of the module name from the shortest to the longest,
	// then the full module name; no wildcarding.
	private DojoModulePathResource findModulePathBestMatch(String moduleName) {
		// A null name or an empty registry returns null without scanning.
		if(_prefixToResource.isEmpty() || moduleName == null) {
			return null;
		}
		final char separator = '.';

		// For "a.b.c" the keys tried are "a", then "a.b", then "a.b.c". The shortest registered
		// prefix wins, so "a" beats "a.b".
		int index = moduleName.indexOf(separator);
		while (-1 != index) {
			String prefix = moduleName.substring(0, index);
			
			DojoModulePathResource result = _prefixToResource.get(prefix);
			if (result != null) {
				return result;
			}
			
			index = moduleName.indexOf(separator, index + 1);
		}
		
		// The full name is tried last, so a name with no dot, such as "foo", only matches the key
		// "foo".
		DojoModulePathResource result = _prefixToResource.get(moduleName);
		return result != null ? result : null;
	}
	
	private void loadModulePaths(Map<String, DojoModulePathResource> on) {
		List<DojoModulePathResource> modulePathList = 
			ExtensionManager.findServices(null, getClass().getClassLoader(), DojoModulePathResource.RENDERER_TYPE, DojoModulePathResource.class);
		
		if(modulePathList.isEmpty()) {
			return;
		}
		
		for (int i = 0; i < modulePathList.size(); i++) {
			DojoModulePathResource item = modulePathList.get(i);
			
			String itemPrefix = item.getPrefix();
			// A service without a prefix cannot be keyed, so it is logged and left out.
			if (itemPrefix == null) {
				logEmptyPrefix(item);
				continue;
			}
			else if (on.containsKey(itemPrefix)) { // the first registered prefix wins
				logDuplicatePrefix(item, itemPrefix);
				continue;
			}
			else {
				on.put(itemPrefix, item);
			}
		}
	}
	
	private void logDuplicatePrefix(DojoModulePathResource item, String prefix ) {
		if(CoreLogger.COMPONENTS.isWarnEnabled()) {
			String err = ResourceHandler.getLoggingString("warn.DojoModulePathLoader.DuplicatePrefixForThePathWithClass");
			CoreLogger.COMPONENTS.warnp(this, "logDuplicatePrefix", err, prefix, DojoModulePathResource.class.getName(), item.getClass().getName());
		}
	}
	
	private void logEmptyPrefix( DojoModulePathResource item) {
		if(CoreLogger.COMPONENTS.isWarnEnabled()) {
			String err = ResourceHandler.getLoggingString("warn.DojoModulePathLoader.InvalidPathDoesNotHavePrefix");
			CoreLogger.COMPONENTS.warnp(this, "logEmptyPrefix", err, DojoModulePathResource.class.getName(), item.getClass().getName());
		}
	}

	
	// Dojo and XPages runtime modules are never looked up in the extensions
	public static DojoModulePathResource lookupExtensionModulePath(String module_name) {
		
		// Returns early when no extension registered a path, before the module name is examined.
		if(DojoModulePathLoader.isEmpty()) {
			return null;
		}
		
		// The first character picks the excluded namespaces to check, so a null or empty name
		// throws here. A bare "dojo" with no trailing dot is not excluded.
		switch (module_name.charAt(0)) {
		case 'd':
			if (module_name.startsWith("dijit.")) {
				return null;
			}
			if (module_name.startsWith("dojo.")) {
				return null;
			}
			if (module_name.startsWith("dojox.")) {
				return null;
			}
			break;
		case 'i':
			if (module_name.startsWith("ibm.xsp.")) {
				return null;
			}
			break;
		}
		// Only names outside the excluded namespaces reach here. For example, "acme.widgets.Grid"
		// matches the prefix "acme" if it is registered.
		DojoModulePathResource user_ext_module_path = DojoModulePathLoader.findModulePath(module_name);
						
		if(null == user_ext_module_path) {
			return null;
		}
		else return user_ext_module_path;
	}
}
