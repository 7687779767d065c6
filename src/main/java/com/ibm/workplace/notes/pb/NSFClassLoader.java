package com.ibm.workplace.notes.pb;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Resolves resources by plain string concatenation of the base URL and resource name, without
 * reading any classes.
 */
public class NSFClassLoader extends ClassLoader
{
	private String _baseUrl=null;
	/**
	 * Constructor 
	 * @param baseUrl the URL for the database 
	 */
	public NSFClassLoader(String baseUrl)
	{
		_baseUrl = baseUrl;
	}
	/**
	 * Loads a Resource (e.g bundle) from the NSF
	 * @param name the Resource name
	 * @return URL pointing to the Resource
	 */
	public URL getResource(String name)
	{
		URL newUrl=null;
		name = _baseUrl+name;
		try
		{
			newUrl = new URL(name);
		}
		catch(MalformedURLException e)
		{
			newUrl=null;
		}
		return newUrl;
	}
}
