package com.ibm.designer.domino.scripting;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plug-in activator that keeps a static reference to itself for getDefault() and loads a resource
 * bundle and images.
 */
public class LWPDScriptingPlugin extends AbstractUIPlugin {

    // Static reference back to the LWPDScriptingPlugin object.
    private static LWPDScriptingPlugin plugin;

    // Resource bundle is intended here as a place to store the textual
    // resources (LWPDScriptingPluginResources.properties)
    //
    private ResourceBundle resourceBundle;

    // The LWPDScriptingPlugin ID.
    public static final String PLUGIN_ID = "com.ibm.designer.domino.scripting"; //$NON-NLS-1$

    // LWPDScriptingPlugin initializeDefaultPreferences.
    protected void initializeDefaultPreferences(IPreferenceStore store) {
        // do nothing
    }

    // LWPDScriptingPlugin constructor.
    public LWPDScriptingPlugin() {
        super();
        // Set in the constructor, so getDefault() returns null until the platform has created the
        // plug-in.
        plugin = this;
        try {
            resourceBundle = ResourceBundle.getBundle( "com.ibm.designer.domino.scripting.LWPDScriptingPluginResources" ); //$NON-NLS-1$
        } catch (MissingResourceException x) {
            // A missing properties file leaves the bundle null instead of failing activation, so
            // callers must check getResourceBundle() for null.
            resourceBundle = null;
        }
    }

    // Start the LWPDScriptingPlugin
    public void start(BundleContext context) throws Exception {
        super.start(context);
    }

    // Stop the LWPDScriptingPlugin
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
    }

    // Returns the shared instance.
    public static LWPDScriptingPlugin getDefault() {
        return plugin;
    }

    // Returns the resource bundle.
    public ResourceBundle getResourceBundle() {
        return resourceBundle;
    }

    // get an Image
    public static Image getImage(String icon) {
        // Images are created once and cached by path in the plug-in registry, which disposes them,
        // so callers must not dispose the image themselves.
        Image image = getDefault().getImageRegistry().get(icon);
        if (image == null) {
            ImageDescriptor imageDescriptor = getImageDescriptor(icon);
            if (imageDescriptor != null) {
                image = imageDescriptor.createImage();
                getDefault().getImageRegistry().put(icon, image);
            }
        }
        // Returns null when the icon path cannot be found in this plug-in.
        return image;
    }

    // get an Image Descriptor
    public static ImageDescriptor getImageDescriptor(String icon) {
        return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, icon);
    }

    // The image for an Editor Scripting.
    public static final String EDIT_SCRIPT_IMAGE_LOCATION = "icons/editScript.gif"; //$NON-NLS-1$

}
