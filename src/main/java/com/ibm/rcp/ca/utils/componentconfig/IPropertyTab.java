package com.ibm.rcp.ca.utils.componentconfig;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A tab in the component settings UI; the host calls activating on show and deActivating before a
 * switch, and a false result keeps the user on this tab.
 */
public interface IPropertyTab {
	
	/**
	 * return the Title for the Item
	 * @return the title for the tem
	 */
	public String getTitle();

	
	/**
	 * Get the tooltip to be used for the tab.
	 * 
	 * @return the tooltip for the tab.
	 */
	public String getDescription();
	
	/**
	 * return an image to dusplay in the tab.
	 * @return the image or null if none is required
	 */
	public Image getImage();
	
	/**
	 * Create the control to display the item.
	 * 
	 * @param parent The parent composite where the control will be displayed.
	 * @return a Control that represents the object selected.
	 */
	public Control createControl(Composite parent);
	
	/**
	 * Destroy the viewer created earlier.
	 */
	public void dispose();
	
	/**
	 * Set the property manager that allows the edit of properties and triggers a style change.
	 * 
	 * @param propMgr
	 */
	public void setPropertyManager(IPropertyManager propMgr);
	
	/**
	 * This method will be called when this particular tab in the component prop settings
	 * UI is displayed
	 */
	public void activating();
	
	/**
	 * This method will be called when we are about to switch to another tab in the
	 * composite Component prop settings UI
	 * 
	 * @return false, if the user is not allowed to switch to another tab e.g in the case of an error.
	 * 		   true, if does not want us to disallow.
	 */
	public boolean deActivating();
	
	/**
	 * Set a message provider to allow messages to be displayed you can change this to null
	 * to clear the messages.
	 * @param messageProvider
	 */
	public void setMessageProvider(IMessageProvider messageProvider);
	
}
