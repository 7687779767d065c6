package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.ui.strings.LogMessages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A branding of the extension point "com.ibm.collaboration.realtime.ui.stbranding": an image
 * (attribute "image") for an area of a size ("width", "height", -1 for any), an alignment
 * ("alignment"), a restriction naming the area ("restriction") and, optionally, the strings of the
 * brand ("messages", an NLS class).
 */
public class STBrandingControl {

	/**
	 * The same logger name is used by every instance.
	 */
	private static final Logger logger = Logger.getLogger(STBrandingControl.class.getName());

	private final String id;

	private final String brandId;

	private final IConfigurationElement element;

	public STBrandingControl(String id, String brandId, IConfigurationElement element) {
		this.id = id;
		this.brandId = brandId;
		this.element = element;
	}

	public String getId() {
		return id;
	}

	public String getBrandId() {
		return brandId;
	}

	/**
	 * An attribute that is missing or not a number gives -1, the same value that means "any" size.
	 * The value is trimmed first, so " 32 " gives 32.
	 */
	private int getInt(String name) {
		String value = element.getAttribute(name);
		try {
			return value == null ? -1 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public int getWidth() {
		return getInt("width"); //$NON-NLS-1$
	}

	public int getHeight() {
		return getInt("height"); //$NON-NLS-1$
	}

	/**
	 * Read through getInt, so it is -1 when there is no alignment attribute or it is not a number.
	 */
	public int getVAlignment() {
		return getInt("alignment"); //$NON-NLS-1$
	}

	public String getRestriction() {
		return element.getAttribute("restriction"); //$NON-NLS-1$
	}

	/**
	 * @return the brand's strings, or null when it has none
	 */
	public NLS getMessages() {
		// Without the attribute, no class load is tried and nothing is logged.
		if (element.getAttribute("messages") == null) { //$NON-NLS-1$
			return null;
		}
		try {
			// A new instance of the messages class is made on every call, so callers should keep
			// the result instead of calling again. A failure is logged and gives null, the same as
			// having no strings.
			return (NLS) element.createExecutableExtension("messages"); //$NON-NLS-1$
		} catch (CoreException e) {
			logger.log(Level.WARNING, LogMessages.warn_STBrandingControl_0, e);
			return null;
		}
	}

	/**
	 * Show the brand's image in the area.
	 */
	public void createControl(Composite parent) {
		// The image path is looked up in the bundle that contributed the branding, not in this
		// plug-in.
		Image image = ImageCache.getImage(element.getContributor().getName(), element.getAttribute("image")); //$NON-NLS-1$
		// The label gets no layout data here; the parent's layout decides its place.
		Label label = new Label(parent, SWT.NONE);
		label.setImage(image);
	}
}
