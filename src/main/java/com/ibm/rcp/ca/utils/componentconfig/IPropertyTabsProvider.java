package com.ibm.rcp.ca.utils.componentconfig;

/** This interface is to be implemented by component authors.  It is
 *  used by the component properties editor to obtain one or more property tabs from
 *  the selected component.  The property tab(s) are added to the 
 *  properties editor as additional tabs.
 *  
 */
public interface IPropertyTabsProvider {

	/** users of this interface will call this to get the tabs
	 * provided by the component
	 * 
	 * @return an array of property tabs implemented by the component
	 */
	public IPropertyTab[] getTabs();
}
