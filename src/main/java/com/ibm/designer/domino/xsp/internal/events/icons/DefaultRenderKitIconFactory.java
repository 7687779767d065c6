/*
 * Supplies fallback icons for a render kit with no registered icons; the enabled and disabled
 * variants return the same descriptor, so only empty versus filled shows.
 */
package com.ibm.designer.domino.xsp.internal.events.icons;

import com.ibm.designer.domino.xsp.internal.events.EventsUtils;

import org.eclipse.jface.resource.ImageDescriptor;

public class DefaultRenderKitIconFactory implements IRenderKitIconFactory {

	@Override
	public ImageDescriptor getEmptyDisabledIcon() {
		return EventsUtils.getEmptyImgDescriptor();
	}

	@Override
	public ImageDescriptor getEmptyIcon() {
		return EventsUtils.getEmptyImgDescriptor();
	}

	@Override
	public ImageDescriptor getFillDisabledIcon() {
		return EventsUtils.getNonEmptyImgDescriptor();
	}

	@Override
	public ImageDescriptor getFillIcon() {
		return EventsUtils.getNonEmptyImgDescriptor();
	}

}
