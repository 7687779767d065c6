/*
 * Mutable holder for one render kit's four icon descriptors. The setters fill it in when a
 * renderKit element is read from the plugin registry, and the getters return the values unchanged.
 * An icon whose setter was never called, or was given null, comes back as null.
 */
package com.ibm.designer.domino.xsp.internal.events.icons;

import org.eclipse.jface.resource.ImageDescriptor;

public class RenderKitIconFactory implements IRenderKitIconFactory {
	
	private ImageDescriptor fillIcon;
	private ImageDescriptor emptyIcon;
	private ImageDescriptor emptyDisabledIcon;
	private ImageDescriptor fillDisabledIcon;
	
	public ImageDescriptor getEmptyDisabledIcon() {
		return emptyDisabledIcon;
	}

	public void setEmptyDisabledIcon(ImageDescriptor emptyDisabledIcon) {
		this.emptyDisabledIcon = emptyDisabledIcon;
	}

	public ImageDescriptor getEmptyIcon() {
		return emptyIcon;
	}

	public void setEmptyIcon(ImageDescriptor emptyIcon) {
		this.emptyIcon = emptyIcon;
	}

	public ImageDescriptor getFillDisabledIcon() {
		return fillDisabledIcon;
	}

	public void setFillDisabledIcon(ImageDescriptor fillDisabledIcon) {
		this.fillDisabledIcon = fillDisabledIcon;
	}

	public ImageDescriptor getFillIcon() {
		return fillIcon;
	}

	public void setFillIcon(ImageDescriptor fillIcon) {
		this.fillIcon = fillIcon;
	}

	
	
	

}
