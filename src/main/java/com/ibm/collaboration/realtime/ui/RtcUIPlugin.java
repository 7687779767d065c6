package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.ui.managedprefs.ManagedPreferenceStore;
import com.ibm.collaboration.realtime.ui.managedprefs.PreferenceStoreMgr;
import com.ibm.collaboration.realtime.util.PluginConfigHelper;

import java.util.Dictionary;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

public abstract class RtcUIPlugin extends AbstractUIPlugin {

    public static final String IMAGE_ICON = "icon";   	    //$NON-NLS-1$

    private static final String PNG_ICON = "icon/icon.png"; //$NON-NLS-1$
    private static final String GIF_ICON = "icon/icon.gif"; //$NON-NLS-1$

    protected static final Logger logger = Logger.getLogger(RtcUIPlugin.class.getPackage().getName());

    private PluginConfigHelper pluginConfigHelper;
    private ResourceBundle pluginProperties;
    

    /**
     * SWT.MOD1 is 262144 where MOD1 is Ctrl; elsewhere the Command symbol is shown.
     */
    public static String MODIFIER_KEY_NAME = SWT.MOD1 == 262144 ? "Ctrl+" : "\u2318"; //$NON-NLS-1$ //$NON-NLS-2$
    
    /**
	 *  Upon start up of the plug-in
	 */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        pluginConfigHelper = getPluginConfigHelper();
        
        // Get the plug-in properties file.
        try {
        	Bundle bundle = getBundle();
        	// A missing properties file leaves pluginProperties null, and the getPluginProperty
        	// methods then return null.
        	pluginProperties = Platform.getResourceBundle(bundle);
        }
        catch (MissingResourceException ex) {
        }
    }

    //  Saves the preferences before stopping.
    @Override
    public void stop(BundleContext context) throws Exception {
        // Saving before super.stop keeps the preference store usable while writing.
        saveConfig();
        super.stop(context);
    }

    /**
     * @return a new config helper for this plugin.
     */
    protected PluginConfigHelper getPluginConfigHelper() {
        // Builds a new helper on each call; this does not set the pluginConfigHelper field, which
        // getProperty reads.
        return new PluginConfigHelper(this);
    }


    /**
     * Saves the plugin's configuration to the plugin's preference store.
     */
    public void saveConfig() {
        savePluginPreferences();
    }


    /**
     * Return an image descriptor for a image in this plugin.
     * 
     * @param imageName
     *            Name of the image.
     * @return Image descriptor for that image.
     */
    public ImageDescriptor getImageDescriptor(String imageName) {
        return imageDescriptorFromPlugin(getId(), imageName);
    }

    /**
     * Initialize the Image registry.
     */
    @Override
    protected void initializeImageRegistry(ImageRegistry reg) {
        super.initializeImageRegistry(reg);
        // PNG is preferred; GIF is tried only when no PNG descriptor is found.
        ImageDescriptor id = imageDescriptorFromPlugin(getBundle().getSymbolicName(), PNG_ICON);

        if (id == null) {
        	id = imageDescriptorFromPlugin(getBundle().getSymbolicName(), GIF_ICON);
        }
        
        if (id != null) {
            reg.put(IMAGE_ICON, id);
        }
    }

    /**
     * Get icon for this plugin.
     * @return icon for this plugin.
     */
    public Image getImageIcon() {
        // The image is created lazily from the registered descriptor and cached so later calls
        // share one Image.
        Image img = getImageRegistry().get(IMAGE_ICON);
        if (img == null) {
            ImageDescriptor id = getImageRegistry().getDescriptor(IMAGE_ICON);
            if(id != null) {
                img = id.createImage();
                getImageRegistry().put(IMAGE_ICON, img);
            }
        }
        
        return img;
    }

    /**
     * Get the id of this plugin.
     * @return this plugin's id.
     */
    public String getId() {
        // Stays "unknown" when no bundle exists yet.
        String id = "unknown"; //$NON-NLS-1$
        Bundle b = getBundle();
        if (b != null) {
            id = b.getSymbolicName();
        }
        return id;
    }

    /**
     * Get the alias of this plugin.
     * @return the display name of this plugin.
     */
    public String getAlias() {
        return getHeader(Constants.BUNDLE_NAME);
    }

    /**
     * Get the version of this plugin.
     * @return version string of the plugin.
     */
    public String getVersion() {
        return getHeader(Constants.BUNDLE_VERSION);
    }

    /**
     * Get the description of this plugin.
     * @return the description of this plugin.
     */
    public String getDescription() {
        return getHeader(Constants.BUNDLE_DESCRIPTION);
    }


    /**
     * Get a header attribute from the bundle (META-INF/MANIFEST.MF) file.
     * @param name the Constants to look for eg. Constants.BUNDLE_NAME.
     * @return the value (String) of the constant.
     */
    protected String getHeader(String name) {
        String value = null;
        Bundle b = getBundle();
        if (b != null) {
            // Throws NullPointerException for a non-String header; a missing header returns null.
            Dictionary headers = b.getHeaders();
            value = (String)headers.get(name);
        }
        return value;
    }

    /**
     * Get a property (managed or unmanaged).
     * @param key the name of the property eg RtcServer.
     * @return the value of the property.
     */
    public String getProperty(String key) {
        // Blank values fall back to the config helper only when one is set; a blank result still
        // becomes null.
        String value = getPref(key);
        if (value != null && "".equals(value.trim()) && pluginConfigHelper != null) { //$NON-NLS-1$
            value = pluginConfigHelper.getProperty(key);
        }
        if (value != null && "".equals(value.trim())) { //$NON-NLS-1$
            value = null;
        }
        return value;
    }

    /**
     * Set a property.
     * @param key the name of the property eg RtcServer.
     * @param value the value to set.
     */
    public void setProperty(String key, String value) {
        // Null is stored as an empty string, which getProperty later reads back as null.
        if (value == null) {
            value = ""; //$NON-NLS-1$
        }
        storePref(key, value);
    }

    /**
     * @return the value of this property (String).
     */
    public String getPref(String name) {
        return getPreferenceStore().getString(name);
    }
    
    public boolean getPrefAsBoolean(String name) {
    	return getPreferenceStore().getBoolean(name);
    }

    public int getPrefAsInt(String name) {
    	return getPreferenceStore().getInt(name);
    }


    public long getPrefAsLong(String name) {
    	return getPreferenceStore().getLong(name);
    }
    
    /**
     * Sets (stores) the value of the property name in the preferences.
     * @param name property name
     * @param value property value 
     */
    public void storePref(String name, String value) {
        if (value == null) {
            value = "";
        }
        getPreferenceStore().setValue(name, value);
    }
    
    public void storePref(String name, boolean value) {
    	getPreferenceStore().setValue(name, value);
    }
    
    public void storePref(String name, int value) {
    	getPreferenceStore().setValue(name, value);
    }


    
    /**
     * Blank or whitespace-only values count as absent.
     */
    public boolean prefExists(String name) {
        boolean exists = false;
        String value = getPref(name);
        if (value == null || "".equals(value.trim())) {
            exists = false;
        } else {
            exists = true;
        }
        return exists;
    }

    /**
     * @return the ID of this plugin(the same as that returned by getId()).
     */
    public String getUID() {
        return getId();
    }

    /**
     * Get the value associated with this key in the plugin properties file.
     * @return plugin property.
     */
    public String getPluginProperty(String key) {
        if (pluginProperties != null) {
            // ResourceBundle.getString throws MissingResourceException for an unknown key instead
            // of returning null.
            return pluginProperties.getString(key);
        }
        return null;
    }

    /**
     * Get the object associated with this key in the plugin properties file.
     * @return plugin object.
     */
    public Object getPluginPropertyObject(String key) {
        if (pluginProperties != null) {
        	return pluginProperties.getObject(key);
        }
        return null;
    }

    /**
     * Get the string array associated with this key in the plugin properties file.
     * @return plugin string array.
     */
    public String[] getPluginPropertyArray(String key) {
        if (pluginProperties != null) {
        	return pluginProperties.getStringArray(key);
        }
        return null;
    }

    /**
     * 
     * @return the preference store for this plugin.
     */
    public ManagedPreferenceStore getManagedPreferenceStore() {
    	return PreferenceStoreMgr.getInstance().getPreferenceStore(getId());
    }

    public boolean isEditable(String key) {
    	return getManagedPreferenceStore().isEditable(key);
    }

    /**
     * All get/store helpers go through the managed store keyed by this plugin's id, not the
     * default store.
     */
    public IPreferenceStore getPreferenceStore() {
       return getManagedPreferenceStore();
    }	
}
