/*
 * Resolves text for messages and log output from two resource bundles, messages and rcp, in this
 * class's package. Each bundle is loaded on first use and kept in a static field. A missing bundle
 * or key never throws: it gives the key wrapped in exclamation marks.
 */
package com.ibm.xsp.rcp;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceHandler {

	//-----------------------------------------------------------------------------------------
	//
	//	Attributes
	//
	//-----------------------------------------------------------------------------------------

	private static ResourceBundle _resourceBundle;
	private static ResourceBundle _loggingResourceBundle;

	//-----------------------------------------------------------------------------------------
	//
	//	Getters/Setters
	//
	//-----------------------------------------------------------------------------------------

	private static ResourceBundle getResourceBundle( String resourceBundle ) {
		try {
			return ResourceBundle.getBundle( buildResourcePath( resourceBundle ) );
		} catch ( MissingResourceException e ) {
			// A missing bundle yields null, which getResourceBundleString turns into the marked
			// key, and the load is tried again on the next call.
			return null;
		}
	}

	//-----------------------------------------------------------------------------------------
	//
	//	Methods
	//
	//-----------------------------------------------------------------------------------------

	private static String buildResourcePath( String resourceBundle ) {
		String className = ResourceHandler.class.getName();
		// Prefixes the package of this class, so rcp becomes com.ibm.xsp.rcp.rcp.
		return className.substring( 0, className.lastIndexOf( '.' ) + 1 ) + resourceBundle;
	}

	public static String getString( String resource ) {
		if ( null == _resourceBundle ) {
			_resourceBundle = getResourceBundle( "messages" ); //$NON-NLS-1$
		}
		return getResourceBundleString( _resourceBundle, resource );
	}

	public static String getLoggingString( String resource ) {
		if ( null == _loggingResourceBundle ) {
			_loggingResourceBundle = getResourceBundle( "rcp" ); //$NON-NLS-1$
		}
		return getResourceBundleString( _loggingResourceBundle, resource );
	}

	public static String getResourceBundleString( ResourceBundle locale, String resource ) {
		if ( null == locale ) {
			// Marks an unresolved key visibly, e.g. key.name returns !key.name!.
			return "!" + resource + "!"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		try {
			return locale.getString( resource );
		} catch ( MissingResourceException e ) {
			return "!" + resource + "!"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

}
