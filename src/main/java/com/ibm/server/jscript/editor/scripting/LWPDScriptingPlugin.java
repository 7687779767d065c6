/*
 * Eclipse UI plug-in activator that stores its own instance in a static field when constructed, so
 * the static helpers can reach it, and loads an optional resource bundle. getImage looks an image
 * up in the plug-in's image registry. On a miss it creates the image from a descriptor resolved
 * against PLUGIN_ID and stores it, so each image name is created once per registry. getDefault
 * returns null until the framework has constructed the plug-in.
 */
package com.ibm.server.jscript.editor.scripting;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class LWPDScriptingPlugin extends AbstractUIPlugin {
	/** The shared instance */
	private static LWPDScriptingPlugin plugin;
	private ResourceBundle resourceBundle;
	/** The ID of this plugin */
	public static final String PLUGIN_ID = "com.ibm.designer.lcd.scripting";
	/* Images */
	public static final String EDIT_SCRIPT_IMAGE_LOCATION = "icons/editScript.gif";

	/**
	 * Sets the default values of the preferences.
	 */
	protected void initializeDefaultPreferences(IPreferenceStore store) {
	}

	/**
	 * The constructor
	 */
	public LWPDScriptingPlugin() {
		// Set first so that getDefault and the static image helpers work as soon as the instance
		// exists.
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.ibm.workplace.designer.ide.scripting.LWPDScriptingPluginResources");
		} catch (MissingResourceException x) {
			// A missing bundle is not treated as an error; getResourceBundle then returns null, so
			// callers must check for it.
			resourceBundle = null;
		}
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared plugin instance
	 */
	public static LWPDScriptingPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the Resource Bundle for locale specific messages.
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	public static Image getImage(String imageName) {
		Image image = getDefault().getImageRegistry().get(imageName);
		if (image == null) {
			// Created only on a registry miss; the registry then owns the image and disposes of
			// it, so callers must not dispose of it themselves.
			image = getImageDescriptor(imageName).createImage();
			getDefault().getImageRegistry().put(imageName, image);
		}
		return image;
	}

	public static ImageDescriptor getImageDescriptor(String imageName) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, imageName);
	}
}
