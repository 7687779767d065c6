package com.ibm.collaboration.realtime.ui.util;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Images of the client's bundles, loaded once and disposed with the display. A key is an image path
 * in a bundle; paths without a bundle are in the user-interface bundle.
 */
public class ImageCache {

	/** bundle of the images named without a bundle */
	private static final String UI_BUNDLE = "com.ibm.collaboration.realtime.ui"; //$NON-NLS-1$

	/**
	 * Path within the user-interface bundle, for getImage(String).
	 */
	public static final String IMAGE_ST_LOGO_TRAY = "images/ST_Logo_16x16.png"; //$NON-NLS-1$

	public static final String IMAGE_ST_LOGO_OFFLINE = "images/ST_Logo_offline.png"; //$NON-NLS-1$

	public static final String IMAGE_ST_LOGO_ACTIVE = "images/ST_Logo_active.png"; //$NON-NLS-1$

	public static final String IMAGE_ST_LOGO_AWAY = "images/ST_Logo_away.png"; //$NON-NLS-1$

	public static final String IMAGE_ST_LOGO_DND = "images/ST_Logo_dnd.png"; //$NON-NLS-1$

	public static final String IMAGE_ST_LOGO_IN_MTG = "images/ST_Logo_inmeeting.png"; //$NON-NLS-1$

	public static final String IMAGE_ST_LOGO_CONNECTING = "images/ST_Logo_connecting.png"; //$NON-NLS-1$

	public static final String IMAGE_STATUS_ACTIVE = "images/status_active.png"; //$NON-NLS-1$

	/**
	 * Created on first use. Access goes through synchronized methods because ImageRegistry.put
	 * rejects a key that is already present.
	 */
	private static ImageRegistry registry;

	private ImageCache() {
	}

	private static synchronized ImageRegistry getRegistry() {
		if (registry == null) {
			registry = new ImageRegistry(SwtUtils.getDisplay());
		}
		return registry;
	}

	public static Image getImage(String path) {
		return getImage(UI_BUNDLE, path);
	}

	public static Image getImage(Plugin plugin, String path) {
		return getImage(plugin.getBundle().getSymbolicName(), path);
	}

	/** The image, scaled for high-contrast display when asked to. */
	public static synchronized Image getImage(Plugin plugin, String path, boolean highContrast) {
		if (!highContrast) {
			return getImage(plugin, path);
		}
		// The "#highContrast" suffix keeps the scaled image apart from the unscaled one of the
		// same path.
		String key = plugin.getBundle().getSymbolicName() + '/' + path + "#highContrast"; //$NON-NLS-1$
		Image image = getRegistry().get(key);
		// The descriptor is only looked up on a cache miss. If the bundle lacks the image, null is
		// returned and nothing is cached.
		ImageDescriptor descriptor = image == null ? getImageDescriptor(plugin, path) : null;
		if (descriptor != null) {
			// The scaled descriptor is stored; the registry creates the Image from it on get.
			getRegistry().put(key, SwtUtils.getScaledImageDescriptor(descriptor));
			image = getRegistry().get(key);
		}
		return image;
	}

	/**
	 * @return the image, or null when the bundle has no image at that path
	 */
	public static synchronized Image getImage(String bundleId, String path) {
		// A null path returns null before the registry is touched.
		if (path == null) {
			return null;
		}
		// The bundle is part of the key so the same path in two bundles doesn't collide, e.g.
		// "com.ibm.collaboration.realtime.ui/images/status_active.png".
		String key = bundleId + '/' + path;
		Image image = getRegistry().get(key);
		if (image == null) {
			ImageDescriptor descriptor = getImageDescriptor(bundleId, path);
			if (descriptor != null) {
				// Only found images are stored, so a missing path is looked up again on every
				// call.
				getRegistry().put(key, descriptor);
				image = getRegistry().get(key);
			}
		}
		return image;
	}

	public static ImageDescriptor getImageDescriptor(Plugin plugin, String path) {
		return getImageDescriptor(plugin.getBundle().getSymbolicName(), path);
	}

	/**
	 * @return the descriptor of the image, or null when the bundle has no image at that path
	 */
	public static ImageDescriptor getImageDescriptor(String bundleId, String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(bundleId, path);
	}
}
