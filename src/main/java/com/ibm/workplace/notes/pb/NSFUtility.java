package com.ibm.workplace.notes.pb;

import com.ibm.workplace.noteswc.NotesWcLogger;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;

/**
 * Looks up localized strings from a WSDL resource bundle stored under the database URL.
 */
public class NSFUtility
{
	private static final String WSDL = "WSDL";
	private ResourceBundle _bundle=null;
	private String _baseURL=null;
	private NSFClassLoader _loader=null;
	/**
	 * Constructor
	 * @param baseURL the baseURL for the database
	 */
	public NSFUtility(String baseURL)
	{
		_baseURL = baseURL;
		_loader=new NSFClassLoader(_baseURL);
        _bundle=null;
	}
	
	/**
	 * Get the requested string
	 * @param key the lookup key
	 * @return String the Localized String
	 */
	public String getResourceString(String key)
	{
		try
		{
			// The bundle is loaded once on first use with the default locale current at that time,
			// and cached.
			if(_bundle==null)
				_bundle = ResourceBundle.getBundle(WSDL,Locale.getDefault(),_loader);
			String value = _bundle.getString(key);
			return value;
		}
		catch(Exception e)
		{			
			if( NotesWcLogger.get().isLoggable(Level.FINEST) )
				NotesWcLogger.get().finest("Exception during NSFUtility getResourceString: "+e.getMessage());
			//Fail by returning the key
			return key;
		}
	}
}
