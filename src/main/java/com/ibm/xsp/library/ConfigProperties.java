package com.ibm.xsp.library;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.StreamUtil;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.page.file.PageFile;
import com.ibm.xsp.page.file.PageFileSystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

/**
 * Library dependency properties read from an application's xsp.properties file.
 */
public class ConfigProperties {

    private String[] _dependIds;

    private void setDependIds(String[] ids) {
        _dependIds = ids;
    }
    /**
     * Null means no usable xsp.library.depends value was read; the auto-installed library ids are
     * returned instead.
     */
    public String[] getDependIds() {
        if (_dependIds == null) {
            // default to installed set of libraries.
            return LibraryServiceLoader.getOrderedAutoInstalledLibraryIds();
        }
        return _dependIds;
    }
    
    /**
	 * Read the properties file from the page file system, and update
     * the running application properties as needed.
     * @return true if the properties were updated
     */
    public boolean readFromPropertiesFile( PageFileSystem pageFileSystem, String identifier ) {

		// Null when neither properties path exists or the read failed, which leads to the default
		// ids.
		PropertyResourceBundle bundle = readPropsBundle( pageFileSystem, identifier);
        
        // record the old dependency identifiers
        String[] prevDependencyIds = _dependIds;
        
        // update with extracted info, or null to use the default
        String[] dependencyIds = extractNewDependIds( bundle);
        setDependIds( dependencyIds );
        
        // Compares the stored arrays, not the getDependIds results. Going from unset (null) to an
        // explicit list reports a change even if the list equals the defaults. A different order
        // also counts as a change.
        return !Arrays.equals(prevDependencyIds, dependencyIds);
    }
	private static PropertyResourceBundle readPropsBundle( PageFileSystem pageFileSystem, String identifier ) {
		
        // The path under WebContent is tried first; the second path is used only when the first is
        // missing. The read-failure warning always names the first path.
        final String propPath1 = "WebContent/WEB-INF/xsp.properties"; //$NON-NLS-1$
        final String propPath2 = "WEB-INF/xsp.properties"; //$NON-NLS-1$
		
		PropertyResourceBundle propsResourceBundle = null;
		InputStream stream = null;
		try {
			PageFile propsFile = pageFileSystem.getFile( propPath1);
            if (propsFile == null || !propsFile.exists()) {
                propsFile = pageFileSystem.getFile( propPath2 );
            }
            // If the file is found, read it
            if (propsFile != null && propsFile.exists()) {
                stream = propsFile.getInputStream();
                propsResourceBundle = new PropertyResourceBundle(stream);
            }
        } catch (IOException ex) {
            if (CoreLogger.get().isWarnEnabled()) {
                Object args[] = new Object[] { 
                    identifier,
                    propPath1
                };
                String message = ResourceHandler.getLoggingString( 
					"warn.ApplicationContextImpl.Theapplicationcontext0cannotreadp"); //$NON-NLS-1$
                CoreLogger.get().warnp(ConfigProperties.class, "readPropsBundle", ex, message, args); //$NON-NLS-1$
            }
        }finally{
            StreamUtil.close(stream);
        }
		return propsResourceBundle;
		
	}
	private String[] extractNewDependIds(PropertyResourceBundle propsResourceBundle) {
		String[] dependIds = null;
        if (propsResourceBundle != null) {
			
			// read the info out of this property file
			String[] propDepends = readStringArray(propsResourceBundle, "xsp.library.depends"); //$NON-NLS-1$

			// An empty or missing value leaves the ids null, meaning the defaults.
			if (propDepends.length != 0) {
				// Ensure the dependencies include the XSP core library.
				if (!StringUtil.isContainedWithin(CoreLibrary.LIBRARY_ID, propDepends)) {
					// add the auto-installed libraries before the listed ones

					String[] preProvidedDependencies = LibraryServiceLoader.getOrderedAutoInstalledLibraryIds();
					// Example: auto-installed [core, X] and listed [Y, X]. Removing the
					// auto-installed ids leaves [Y]; prepending them gives [core, X, Y], which is
					// then sorted by library order.
					List<String> neededDependIds = new ArrayList<String>(preProvidedDependencies.length+propDepends.length);
					Collections.addAll( neededDependIds, propDepends );
					List<String> requiredInitialIds = Arrays.asList( preProvidedDependencies);

					neededDependIds.removeAll(requiredInitialIds);
					// Place them at the start

					neededDependIds.addAll(0, requiredInitialIds);
					propDepends = StringUtil.toStringArray(neededDependIds);
					LibraryServiceLoader.sortByLibraryOrder(propDepends);
				} else {
					LibraryServiceLoader.sortByLibraryOrder(propDepends);
				}
				dependIds = propDepends;
			}
		}
		return dependIds;

	}
    private String[] readStringArray(PropertyResourceBundle bundle, String key) {
        try {
            String str = bundle.getString(key);
            // A blank value is treated the same as a missing key.
            if (!StringUtil.isEmpty(str)) {
                return StringUtil.splitString(str, ',', true);
            }
        } catch (MissingResourceException ex) {
            // ignore
        }
        return StringUtil.EMPTY_STRING_ARRAY;
    }

}
