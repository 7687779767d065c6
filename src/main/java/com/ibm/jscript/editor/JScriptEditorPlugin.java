package com.ibm.jscript.editor;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * 
 * Entry point class for the Script editor plugin itself.
 *
 */
public class JScriptEditorPlugin extends AbstractUIPlugin 
{
    
    
    private static final String PLUGIN_ID = "com.ibm.jscript.editor"; //$NON-NLS-1$

    //The shared instance.
    private static JScriptEditorPlugin plugin;

    //Resource bundle.
    private ResourceBundle resourceBundle;

    
    /**
     * The constructor.
     */
    public JScriptEditorPlugin() {

        super();
        // Published before start() runs, so getDefault() and getImage() return this instance from
        // construction onward.
        plugin = this;
        try 
        {
            resourceBundle = ResourceBundle
                    .getBundle("com.ibm.jscript.editor.JScriptEditorPluginResources"); //$NON-NLS-1$
        } 
        catch (MissingResourceException x) 
        {
            // A missing bundle leaves the field null, so getResourceBundle() callers must handle
            // null.
            resourceBundle = null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception 
    {
        super.start(context);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception 
    {
        super.stop(context);
    }

    /**
     * @return the shared instance.
     */
    public static JScriptEditorPlugin getDefault() 
    {
        return plugin;
    }

    /**
     * @return Returns the resource bundle.
     */
    public ResourceBundle getResourceBundle() 
    {
        return resourceBundle;
    }

    
    /**
     * Returns the image with the given key in this plugin's image registry.
     * 
     * @param key the key of the image in the registry
     * @return the image managed under the given key
     */
    public static Image getImage(String key) 
    {
        Image i = getDefault().getImageRegistry().get(key);
        // A disposed image is treated like a missing one and is replaced by a fresh image from the
        // icons folder.
        if (i == null || (i != null && i.isDisposed())) 
        {
            // no usable image in the registry, load it from the icons folder
            ImageDescriptor id = getImageDescriptor(key);
            if (id != null) 
            {
                // The stale entry is removed first because the registry will not take a put for a
                // key it already holds.
                if (i != null)
                    getDefault().getImageRegistry().remove(key);
                i = id.createImage();
                getDefault().getImageRegistry().put(key, i);
            }
        }
        // May return a disposed image or null only if getImageDescriptor returned null, which it
        // never does here.
        return i;
    }

    /**
     * Returns the image associated with this plugin.
     * 
     * @param imageName The name of the image file.
     * @return ImageDescriptor An ImageDescriptor, or the missing image descriptor if none was found.
     */
    public static ImageDescriptor getImageDescriptor(String imageName) 
    {
        // Image keys are file paths relative to the icons folder, for example "x.gif" resolves to
        // "icons/x.gif".
        ImageDescriptor id = imageDescriptorFromPlugin(PLUGIN_ID, "icons/" + imageName); //$NON-NLS-1$
        if (null == id)
            id = ImageDescriptor.getMissingImageDescriptor();
        return id;
    }
    
}
