package com.ibm.rcp.ca.utils.internal.caapi.model;

import com.ibm.rcp.ca.utils.internal.caapi.listeners.Listener;
import com.ibm.rcp.ca.utils.internal.caapi.util.NVPair;

import java.util.List;
import java.util.Map;

/**
 * A page is a node in the application's page tree. It can hold components and wires, child pages,
 * a layout and per-locale text.
 */
public interface IPage {
	public String getId();

	public List getComponents();
	

	/**
	 * This is a cheaper check than testing the size of getComponents().
	 */
	public boolean hasComponents(); 


	/**
	 * Adds a component to the page
	 * 
	 * @param component
	 * @return
	 */
	public boolean addComponent(IComponent component);


	/**
	 * Removes component from the page
	 * 
	 * @param component
	 * @return
	 */
	public boolean removeComponent(IComponent component);


	/**
	 * Returns wires in current page
	 * 
	 * @return
	 */
	public List getWires();
	

	/**
	 * This is a cheaper check than testing the size of getWires().
	 */
	public boolean hasWires();


	/**
	 * Adds a wire to the page
	 * 
	 * @param wire
	 * @return
	 */
	public boolean addWire(IWire wire);


	/**
	 * Removes wire from the page
	 * 
	 * @param wire
	 * @return
	 */
	public boolean removeWire(IWire wire);


	/**
	 * Returns true if this is a composition.
	 * 
	 * @return true if a composiiton
	 */
	public boolean isPage();


	/**
	 * Returns true if this is a label.
	 * 
	 * @return true if a label, false if not.
	 */
	public boolean isLabel();

	
	/**
	 * The root page is the one returned by ICompositeApplication.getRootPage(), or null if there
	 * is none.
	 */
	public boolean isRoot();
	/**
	 * Returns true if this page has any sub pages.
	 * 
	 * @return true if this pages has child pages.
	 */
	public boolean hasChildPages();


	/**
	 * Returns a list of child pages under this page.
	 * 
	 * @return list of child pages.
	 */
	public List getChildPages();


	/**
	 * Adds a child page under this page.
	 * 
	 * @param page
	 * @return true if succesffully added, false otherwise.
	 */
	public boolean addChildPage(IPage page);


	/**
	 * Removes a child page under this page.
	 * 
	 * @param page
	 * @return true if succesffully removed, false otherwise.
	 */
	public boolean removeChildPage(IPage page);


	/**
	 * Returns the alias for this page.
	 * 
	 * @return
	 */
	public String getPageAlias();
	
	
	/**
	 * The alias is separate from the id; it is the name returned by getPageAlias().
	 */
	public void setPageAlias(String alias);

	
	/**
	 * Returns all available titles in <code>Map</code> from locale to value pairs. 
	 */
	public Map getUnmodifiableTitles(); 

	
	/**
	 * Returns title for current locale.
	 * 
	 * @return
	 */
	public String getTitle();


	/**
	 * Returns title for given locale.
	 * 
	 * @return
	 */
	public String getTitle(String locale);


	/**
	 * Sets title for current locale.
	 * 
	 * @param title
	 */
	public void setTitle(String title);


	/**
	 * Sets title for given locale.
	 * 
	 * @param title
	 */
	public void setTitle(String title, String locale);


	/**
	 * Returns all available descriptions in <code>Map</code> from locale to value pairs. 
	 */
	public Map getUnmodifiableDescriptions(); 
	
	
	/**
	 * Returns descripton for current locale.
	 * 
	 * @return
	 */
	public String getDescription();


	/**
	 * Returns descripton for given locale.
	 * 
	 * @return
	 */
	public String getDescription(String locale);


	/**
	 * Sets descripton for current locale.
	 * 
	 * @param description
	 */
	public void setDescription(String description);


	/**
	 * Sets descripton for given locale.
	 * 
	 * @param description
	 */
	public void setDescription(String description, String locale);


	/**
	 * Returns the layout for the page, if none returns null.
	 * 
	 * @return
	 */
	public ILayout getLayout();


	/**
	 * Sets the layout for the page.
	 * 
	 * @param layout
	 */
	public void setLayout(ILayout layout);
	
	
	/**
	 * This holds the page's own preferences, separate from those of its components.
	 */
	public IPreferenceManager getPreferenceManager();


	/**
	 * Returns true if this page is marked as deleted.
	 * 
	 * @return
	 */
	public boolean isDeleted();


	/**
	 * Returns true if this page is modified since the last persisitence.
	 * 
	 * @return
	 */
	public boolean isModified();


	/**
	 * Returns a reference pair that describes the parent child
	 * relationship. Will return null if no parent children exist. Key is the GUID of the parent, value is order.
	 * 
	 * @return
	 */
	public NVPair getParentTreeRef();
	
	
	/**
	 * Returns an in-memory copy of this page. The data type
	 * of the returned object will be the same as the called object
	 */	
	public IPage createCopy();

	
	/**
	 * <p>Returns all qualifying listeners registered with this event notifier.</p> 
	 * 
	 * 	 
	 */
	public Listener [] getAllListeners ();
	
	/**
	 * <p>Returns qualifying listeners registered with this event notifier of the specified event type.</p> 
	 * 
	 * @param eventType The event type of interest 
	 
	 */
	public Listener [] getListeners ( int eventType );
	
	/**
	 * <p>Adds the listener provided it is not <code>null</code>.</p> 
	 * 
	 * @param eventType  The event type of interest
	 *  
	 */
	public void addListener ( int eventType, Listener listener );

	/**
	 * <p>Removes the listener provided it is not <code>null</code> and is registered for the event type provided.</p> 
	 * 
	 * <p>If so, the listener is notified (<code>removed()</code>) of its removal from the event notifier and is no longer called when events of this type occur.</p>
	 * 
	 * @param eventType The event type of interest
	 
	 */ 
	public void removeListener ( int eventType, Listener listener );
	
}
