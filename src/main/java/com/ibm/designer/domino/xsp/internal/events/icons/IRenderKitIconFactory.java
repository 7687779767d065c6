/*
 * Holds the four icon variants for one render kit: filled or empty, each in an enabled and a
 * disabled form.
 */
package com.ibm.designer.domino.xsp.internal.events.icons;

import org.eclipse.jface.resource.ImageDescriptor;

public interface IRenderKitIconFactory {

	public ImageDescriptor getFillIcon();	
	public ImageDescriptor getFillDisabledIcon();
	public ImageDescriptor getEmptyIcon();
	public ImageDescriptor getEmptyDisabledIcon();
	
	
}
