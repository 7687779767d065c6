/* Stand-in for the client platform's view with a preview pane (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.views;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.ViewPart;

/** A view with a main control and a preview pane that can be collapsed. */
public abstract class AbstractViewPartWithPreview extends ViewPart {
	private boolean previewCollapsed;

	public void setPreviewCollapsed(boolean collapsed) {
		previewCollapsed = collapsed;
	}

	public boolean isPreviewCollapsed() {
		return previewCollapsed;
	}

	/** The view's controls: main control first, then the preview. */
	public abstract Control[] getControls();
}
