package com.ibm.designer.domino.xsp.api.panels;

import com.ibm.etools.attrview.sdk.AVFolder;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.swt.widgets.Composite;

/**
 * This interface can be implemented for any XPage component that needs to extend the IBM's XPage properties view with custom panels
 * <p>
 * 
 * Some events are received in the descriptor.
 * The component can get extra data ( node, plus some selected controls) through the extraData. 
 * <p> 
 * Implementations need to validate the descriptor.type and can return null or can throw an exception if it is not the right descriptor type
 * 
 */
public interface IPanelsFactory {

	/**
	 * This can be used to validate the descriptor. 
	 * 
	 *  @return A XPagesAVPage with the specified 'descriptor' factory will return a page to populate the XPages Properties view 
	 */
	public XPagesAVPage createPage(AVFolder folder, XPagesPanelDescriptor descriptor);
	
	/**
	 *  
	 * @param parent the parent composite
	 * @param controlClass The control Class determined to be the one that will be instantiated
	 * @param desc the descriptor for the panel
	 * @param extraData plus.extraData
	 * @return Composite the prepared Composite
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @throws IllegalArgumentException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public Composite createPanelContents(Composite parent, Class<? extends Composite> controlClass, XPagesPanelDescriptor desc, IPanelExtraData extraData) throws SecurityException, NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException;
	
	
}
