package com.ibm.xsp.library;

import com.ibm.xsp.registry.FacesSharableRegistry;

/**
 * Keeps the registry of an application in step with its config files (.xsp-config and
 * xsp.properties) as they are added, changed or removed.
 */
public abstract class ConfigFileMaintainer {

    /**
     * Each call makes a new maintainer for the configuration; nothing is shared between calls.
     */
    public static ConfigFileMaintainer create(PageLoadingConfiguration configuration) {
        return new ConfigFileMaintainerImpl(configuration);
    }

    public abstract void init();

    public abstract void destroy();

    public abstract FacesSharableRegistry getRegistry();

    public abstract boolean isRegistryLoaded();

    public abstract void configFileAdded(String file);

    public abstract boolean configFileChanged(String file);

    public abstract boolean configFileRemoved(String file);

    public abstract boolean configPropertiesChanged();

    public abstract void refreshReferences();

    public abstract void reloadAllConfigFiles();
}
