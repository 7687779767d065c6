/*
 * Wraps one floor-control menu extension element as a menu action. It reads id, displayName,
 * enabled and a single "image" attribute, and instantiates the "class" attribute as a
 * FloorControlsMenuActionRunnable delegate; no theme lookup is done.
 */
package com.ibm.collaboration.realtime.telephony.ui.menu.extension;

import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.graphics.Image;

public class FloorControlsMenuAction {
	private final String id;
	private final String label;
	private Image image;
	private boolean enabled;
	private final IConfigurationElement element;
	private FloorControlsMenuActionRunnable delegate;
	private static final Logger logger = Logger.getLogger(FloorControlsMenuAction.class.getName());

	public FloorControlsMenuAction(String bundleId, IConfigurationElement element) {
		this.element = element;
		this.id = element.getAttribute("id");
		this.label = element.getAttribute("displayName");

		if (element.getAttribute("image") != null) {
			setImage(ImageCache.getImage(bundleId, element.getAttribute("image")));
		}

		String enabledValue = element.getAttribute("enabled");

		// Only the exact, case-sensitive "true" enables the action; a missing attribute leaves it
		// disabled.
		if ((enabledValue != null) && ("true".equals(enabledValue))) {
			this.enabled = true;
		} else {
			this.enabled = false;
		}

		try {
			// A failed creation or cast is logged and leaves the delegate null, so getRunnable may
			// return null.
			this.delegate = ((FloorControlsMenuActionRunnable) element.createExecutableExtension("class"));
		} catch (Exception e) {
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

	public FloorControlsMenuActionRunnable getRunnable() {
		return this.delegate;
	}

	public String getId() {
		return this.id;
	}

	public String getLabel() {
		String delegateLabel = null;
		if (this.delegate != null)
			delegateLabel = this.delegate.getLabel();
		// The delegate's label takes precedence when non-null; otherwise the displayName attribute
		// is used.
		return delegateLabel != null ? delegateLabel : this.label;
	}

	public Image getImage() {
		return this.image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
