/* Stand-in for the client platform's launcher and window switcher (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.launcher;

import org.eclipse.swt.graphics.Image;

/** A switcher that shows placeholder tabs for perspectives not opened yet. */
public interface IPlaceholderProvider {
	Placeholder createPlaceHolder(String perspectiveId, Image image);

	boolean recyclePlaceHolder(String placeholderId, String perspectiveId);
}
