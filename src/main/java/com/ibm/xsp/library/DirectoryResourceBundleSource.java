package com.ibm.xsp.library;

import com.ibm.commons.util.io.StreamUtil;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.config.ResourceBundleSource;
import com.ibm.xsp.util.FacesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Resolves resource bundles in a directory.
 * 
 * <p>
 * Reads properties files from the given directory.
 * </p>
 */
public class DirectoryResourceBundleSource implements ResourceBundleSource {

	private final File _rootFolder;
	private final boolean _extensionInPropertiesName;
	
	public DirectoryResourceBundleSource(File rootFolder, boolean extensionInPropertiesName) {
		_rootFolder = rootFolder;
		_extensionInPropertiesName = extensionInPropertiesName;
	}
	
	public DirectoryResourceBundleSource(File rootFolder) {
		this(rootFolder, false);
	}

	/* (non-Javadoc)
	 * @see com.ibm.xsp.registry.config.ResourceBundleSource#getBundle(java.lang.String)
	 */
	public ResourceBundle getBundle(String fileName) {
		
		File baseFolder;
		final int slash = fileName.lastIndexOf('/');
		// A name with no slash, or only a leading one, is looked up directly in the root folder.
		if(slash<=0) {
			// Look for it in the top of the destination
			baseFolder = _rootFolder;
		} else {
			// Resolve the bundle from the page's directory
			String baseDir = fileName.substring(0,slash);
			// fileName keeps its leading slash. For example, "pages/a.xsp-config" gives baseDir
			// "pages" and fileName "/a.xsp-config", and new File(baseFolder, "/a.properties")
			// still resolves inside baseFolder.
			fileName = fileName.substring(slash);
			baseFolder = new File(_rootFolder, baseDir);
			// A missing subdirectory means no bundle; there is no fallback to the root folder.
			if(!baseFolder.exists()) {
				return null;
			}
		}

		// Get the most appropriate properties file that exists in the directory
		final Locale locale = Locale.getDefault();
		String bundleName = getBundleName(fileName);
		List<String> names = FacesUtil.calculateBundleNames(bundleName, locale);
		File bestFile = null;
		// The first candidate name with an existing file wins, so the order from
		// calculateBundleNames decides which locale's file is used.
		for(String name: names) {
			File f = new File(baseFolder, name+".properties"); //$NON-NLS-1$
			if(f.exists()) {
				bestFile = f;
				break;
			}
		}
		if(bestFile==null) {
			return null;
		}
		// Obtain the configuration
		PropertyResourceBundle bundle = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(bestFile);
			bundle = new PropertyResourceBundle(fis); // Buffered by PropertyResourceBundle
			return bundle;
		} catch(IOException ex) {
			// A read failure is logged and treated like a missing file, so null is returned.
			if(CoreLogger.get().isWarnEnabled()) {
				Object[] args = new Object[] { fileName, bestFile } ;
				String message = ResourceHandler.getLoggingString(
					"warn.DirectoryResourceBundleSource.Thefile0willnotbelocalizedbecause") ; //$NON-NLS-1$
				CoreLogger.get().warnp(this, "getBundle", ex, message, args); //$NON-NLS-1$
			}
		} finally {
			StreamUtil.close(fis);
		}
		return null;
	}

	/**
	 * Gets the default locale.
	 * @return Locale, must not be null
	 */
	protected Locale getLocale() {
		return Locale.getDefault();
	}
	
	/**
	 * Gets the bundle name to be used to find the .properties file.
	 * <p>
	 * The default implementation strips off the ".xsp-config" suffix commonly used on
	 * config file names, unless the extension is to be kept in the properties name,
	 * in which case the input name is returned unchanged.
	 * </p>
	 * @param fileName the full name of an xsp-config file.
	 * @return the name to be used for the properties file
	 */
	protected String getBundleName(String fileName) {
		String result;
		if(_extensionInPropertiesName) {
			result = fileName;
		} else{
			result = removeFromEnd(fileName, ".xsp-config"); //$NON-NLS-1$
		}
		return result;
	}

	private String removeFromEnd(String fileName, String trailingString) {
		if (fileName.endsWith(trailingString)) {
			// Example: "a.xsp-config" becomes "a". Names without the suffix are returned
			// unchanged.
			fileName = fileName.substring( 0, fileName.length() - trailingString.length());
		}
		return fileName;
	}
	
}
