/* Stand-in for the client platform's com.ibm.rcp.jface.action.SActionContributionItem (outside code that cannot be had): called members only. */
package com.ibm.rcp.jface.action;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
public class SActionContributionItem extends ActionContributionItem {

	public SActionContributionItem(IAction action) {
		super(action);
	}

	public SActionContributionItem(ActionContributionItem item) {
		super(item.getAction());
	}

	/** A radio button that another click of its group deselects only unchecks its action: only the button clicked runs. */
	public void fill(ToolBar parent, int index) {
		super.fill(parent, index);
		ToolItem item = (ToolItem) getWidget();
		for (Listener listener : item != null && (item.getStyle() & SWT.RADIO) != 0 ? item.getListeners(SWT.Selection) : new Listener[0]) {
			item.removeListener(SWT.Selection, listener);
			item.addListener(SWT.Selection, e -> {
				if (item.getSelection()) {
					listener.handleEvent(e);
				} else {
					getAction().setChecked(false);
				}
			});
		}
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
