package com.ibm.workplace.noteswc.ee;

import com.ibm.rcp.toolbox.internal.stores.EETrustRegistry;
import com.ibm.workplace.noteswc.NotesWcLogger;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EEEnablement 
{
	/**
	 * The "*" wildcard os used in the URLs to set enablement mappings
	 */
	private static final String WILDCARD = "*";
	
	/**
	 * The variable that state the current enablement of the EE rendering.
	 */
	private static boolean disableEE = false;
	
	/**
	 * The mutext to be synchronized on.
	 */
	private static Object DISABLE_EE_MUTEX = new Object();
	
	/**
	 * Hashset containing URLs that should NOT be rendered as Embedded Experiences.
	 */
	private static Set<String> disabledUrls = Collections.synchronizedSet(new HashSet<String>());
	
	private static Logger logger = NotesWcLogger.get();

	/**
	 * Methods that returns a set of elements which represent the URLs currently disabled for EE.
	 * 
	 * @return unmodifiable Set of URLs that would not be loaded using EE rendering.
	 */
	public static Set<String> getDisabledUrls()
	{
		return Collections.unmodifiableSet( disabledUrls );
	}
	
	/**
	 * Checks whether a URL may be rendered as an Embedded Experience: EE must not be
	 * disabled, the URL must not be null, must not match a disabled URL or wildcard
	 * entry, and the trust registry must allow it.
	 * 
	 * @param url The URL that needs to be checked for EE enablement
	 * @return <b>true</b> if the URL is enabled for EE, <b>false</b> otherwise.
	 */
	public static boolean isEnabled( String url )
	{
	    if(logger.isLoggable( Level.FINEST))
		{
			logger.log(Level.FINEST, "Checking if we can render " + url );
		}
		
		if( disableEE )
		{
			if( logger.isLoggable( Level.FINEST ) )
			{
				logger.log( Level.FINEST, "Embedded experiences has been disabled returning false.");
			}
			
			return false;
		}
		
		if( url == null )
		{
			if( logger.isLoggable( Level.FINEST ) )
			{
				logger.log( Level.FINEST, "The URL passed in is null returning false.");
			}
			return false;
		}
		
		EETrustRegistry registry = EETrustRegistry.getInstance();
		if( isDisabled( url ) || !registry.allowEERender( url ) ){
		    if( logger.isLoggable( Level.FINEST ) )
	        {
	            logger.log( Level.FINEST, "Disabled URLs: " + disabledUrls);
	            logger.log( Level.FINEST, "The URL is disabled or the trust registry will not allow this URL to render, returning false.");
	        }
		    
		    return false;
		}
		
		return true;
	}
	
	/**
	 * Checks whether a URL is disabled for EE rendering, either directly or
	 * through a wildcard entry whose prefix it starts with.
	 * 
	 * @param url The URL to check.
	 * @return <b>true</b> if the URL is disabled.
	 */
	private static boolean isDisabled( String url )
	{
		if( disabledUrls.contains( url ) )
		{
			return true;
		}
		
		String parsedUrl;
		Iterator iterator = disabledUrls.iterator();
		while( iterator.hasNext() )
		{
			parsedUrl = (String) iterator.next();
			int wildCardIndex = parsedUrl.indexOf( WILDCARD );

			if( wildCardIndex != -1 )
			{
				String base = parsedUrl.substring( 0, wildCardIndex );
				if( url.startsWith( base ) )
				{
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * This method enables/disables Embedded Experiences for the specified URLs.
	 * 
	 * @param urls The Collection of URLs for which EEX rendering is going to be set.
	 * @param disable if <b>true</b>, the URLs will be disabled, they will be enabled otherwise.
	 */
	public static void setEEEnablement( Collection<String> urls, boolean disable )
	{
	    Iterator<String> iter = urls.iterator();
		while( iter.hasNext() )
		{
			if( !disable )
			{
				disabledUrls.remove( iter.next() );
			}
			else
			{
				disabledUrls.add( iter.next() );
			}
		}		
	}
	
    public static void setDisableEE( boolean disable )
    {
    	synchronized( DISABLE_EE_MUTEX )
    	{
    		disableEE = disable;
    	}
    }

    public synchronized static boolean isEEDisabled()
    {
    	synchronized( DISABLE_EE_MUTEX )
    	{
    		return disableEE;
    	}
    }

}
