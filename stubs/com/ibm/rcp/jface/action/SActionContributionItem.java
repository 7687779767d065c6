/* Stand-in for the client platform's com.ibm.rcp.jface.action.SActionContributionItem (outside code that cannot be had): called members only. */
package com.ibm.rcp.jface.action;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
public class SActionContributionItem extends ActionContributionItem {

	public SActionContributionItem(IAction action) {
		super(action);
	}

	public SActionContributionItem(ActionContributionItem item) {
		super(item.getAction());
	}

	/** The tool bars' icon size in pixels. */
	public static Object iconSize = 16;

	/** The image drawn at the given width and height (null stays null). */
	public static ImageDescriptor scale(ImageDescriptor image, Object width, Object height) {
		if (image == null) {
			return null;
		}
		return ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100
				? image.getImageData(100).scaledTo((Integer) width, (Integer) height) : null);
	}

}
