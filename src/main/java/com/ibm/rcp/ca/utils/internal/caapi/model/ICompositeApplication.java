package com.ibm.rcp.ca.utils.internal.caapi.model;

import java.util.List;
import java.util.Map;

/**
 * First level interface for an application. A composite
application has a title and a list of pages.
 *  
 */

public interface ICompositeApplication {

	/**
	 * Return list of pages in this application
	 * 
	 * @return
	 */
	public IPage[] getPages();


	/**
	 * Set title of the application
	 * 
	 * @param title
	 */
	public void setTitle(String title);


	/**
	 * Set title of the application for given locale
	 * 
	 * @param title
	 */
	public void setTitle(String title, String locale);


	/**
	 * Sets the GUID
	 * 
	 * @param guid
	 */
	public void setGuid(String guid);
	
	
	/**
	 * Returns the GUID
	 * 
	 * @return
	 */
	public String getGuid();



	/**
	 * Returns all available titles in <code>Map</code> from locale to value pairs. 
	 */
	public Map getUnmodifiableTitles(); 


	/**
	 * Returns title for default locale
	 * 
	 * @return
	 */
	public String getTitle();


	/**
	 * Returns title for given locale
	 * 
	 * @return
	 */
	public String getTitle( String locale );


	/**
	 * Sets description for current locale
	 * 
	 * @param description
	 */
	public void setDescription(String description);


	/**
	 * Sets description for given locale
	 * 
	 * @param description
	 */
	public void setDescription(String description, String locale);

	
	/** 
	 * Returns all available descriptions in <code>Map</code> from locale to value pairs. 
	 */
	public Map getUnmodifiableDescriptions(); 

	
	/**
	 * Returns description for default locale
	 * 
	 * @return
	 */
	public String getDescription();


	/**
	 * Returns description for given locale
	 * 
	 * @return
	 */
	public String getDescription(String locale);


	/**
	 * Adds a page to this application. 
	 * 
	 * @param page
	 */
	public void addPage(IPage page);


	/**
	 * Adds a page to this application as a child page to given parent
	 * page.
	 * 
	 * @param page
	 * @param parentPage
	 */
	public void addPage(IPage page, IPage parentPage);


	/**
	 * Remove given page from this application.
	 * 
	 * @param page
	 */
	public void removePage(IPage page);
	

	/**
	 * Returns a list of all components in all pages in this application.
	 * @return a list of all components.
	 */
	public List getAllComponents();
	
	
	/**
	 * Returns a list of all wires in all pages in this application.
	 * @return a list of all wires.
	 */
	public List getAllWires();
	
	/**
	 * Return a collection of all the layout elements present in the application
	 * @return
	 */
	public ILayout[] getLayoutElements();
	
	/**
	 * Return the root page or <code>null</code> if none.
	 * @return
	 */
	public IPage getRootPage();
}
