package com.ibm.xsp.library;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.page.file.PageFileSystem;
import com.ibm.xsp.registry.FacesLibraryFragment;
import com.ibm.xsp.registry.FacesProjectImpl;
import com.ibm.xsp.registry.FacesSharableRegistry;
import com.ibm.xsp.registry.SharableRegistryImpl;
import com.ibm.xsp.registry.config.ConfigRegisterer;
import com.ibm.xsp.registry.config.ResourceBundleSource;
import com.ibm.xsp.registry.config.XspRegistryManager;
import com.ibm.xsp.registry.config.XspRegistryProvider;
import com.ibm.xsp.util.NullArgumentException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Maintains a registry being built from XPages configuration resources, keeping it synchronized with
 * changes to the configurations.
 */
public class ConfigFileMaintainerImpl extends ConfigFileMaintainer {

    private final PageFileSystem fileSys;

	private final FacesClassLoader facesLoader;

    private final ConfigProperties props = new ConfigProperties();
	private final ResourceBundleSource bundleSource; // nullable

    private SharableRegistryImpl _privateRegistry; // registry where project's xsp config
    // and library information is loaded. Null until set.
    private FacesProjectImpl _registryProject;// project within _privateRegistry.
    // Null until set.

	public ConfigFileMaintainerImpl(PageLoadingConfiguration configuration) {
        this.fileSys = configuration.getPageFileSystem();
        this.facesLoader = configuration.getFacesClassLoader();
		this.bundleSource = configuration.getConfigBundleSource();
        // The file system and class loader are required; the bundle source may be null and is
        // passed on unchanged to every registration.
        if (null == fileSys) {
            throw new NullArgumentException(PageFileSystem.class);
        }
        if (null == facesLoader) {
            throw new NullArgumentException(FacesClassLoader.class);
        }
    }

    /**
     * Update the private registry in response to a page file or config file being removed.
     * @return true if the removed file is known to be unused now, false if 
     * the file may still be in use or may not be used at all
     */
    public boolean configFileRemoved(String fileToRemove) {
        com.ibm.commons.log.LogMgr logger = CoreLogger.get();
        boolean traceDebug = logger.isTraceDebugEnabled();

        if ( traceDebug ) {
            logger.traceDebugp(this, "configFileRemoved", "Enter. fileToRemove="+fileToRemove //$NON-NLS-1$ //$NON-NLS-2$
                + " pageFileSystem=" + fileSys ); //$NON-NLS-1$
        }
        
        // Returning true before the registry exists lets callers skip refreshReferences. The later
        // build reads the file system as it stands at that time.
        if (getNullOrRegistry() == null) {

            if ( traceDebug ) {
                logger.traceDebugp(this, "configFileRemoved", "Exit. Registry not yet calculated."); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // This removal doesn't apply.  There's no registry yet, so any eventual
            // registry will work with the current file system.
            return true; // removal doesn't apply
        }

		// Only a fragment already registered under this exact path is removed. References are
		// refreshed after the removal.
		FacesLibraryFragment file = _registryProject.getFile(fileToRemove);
        if (file != null) {
			_registryProject.remove(file);
			_privateRegistry.refreshReferences();

            if ( traceDebug) {
                logger.traceDebugp(this, "configFileRemoved", "Exit. Removed file "+fileToRemove+"."); //$NON-NLS-1$ //$NON-NLS-2$
            }
            return true;
        } else {
            // Nothing was registered for the file, maybe because it was removed previously.
            if (traceDebug) {
                logger.traceDebugp(this, "configFileRemoved", "Exit. Could not remove file "+fileToRemove+"."); //$NON-NLS-1$ //$NON-NLS-2$
            }
            return false;
        }
    }

    /**
     * Update the private registry in response to a page file or config file being added,
     * or after a removal, to reflect the file being again available.
	 * After invoking this, clients should call {@link #refreshReferences()}.
	 * That call is not needed in the case where
     *  {@link #configFileRemoved(String)} returned true.
     */
    public void configFileAdded(String fileToAdd) {
        com.ibm.commons.log.LogMgr logger = CoreLogger.get();
        boolean traceDebug = logger.isTraceDebugEnabled();

        if ( traceDebug ) {
            logger.traceDebugp(this, "configFileAdded", "Enter. fileToAdd="+fileToAdd //$NON-NLS-1$ //$NON-NLS-2$
                    + " pageFileSystem=" + fileSys ); //$NON-NLS-1$
        }
        
		if (getNullOrRegistry() == null) {
            // no registry yet, it'll get built as needed

            if ( traceDebug ) {
                logger.traceDebugp(this, "configFileAdded", "Exit. Registry not yet calculated."); //$NON-NLS-1$ //$NON-NLS-2$
            }
            return; // addition doesn't apply
        }

        // A null result means the file produced nothing to register. In either case the registry's
        // references stay stale until refreshReferences is called.
        FacesLibraryFragment newFile = ConfigRegisterer.getInstance().registerProjectConfig(
            _registryProject, facesLoader, bundleSource, fileToAdd, fileSys );

        if ( traceDebug) {

            if (newFile != null) {
                logger.traceDebugp(this, "configFileAdded", "Exit. Added file "+fileToAdd+"."); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                logger.traceDebugp(this, "configFileAdded", "Exit. Nothing in file "+fileToAdd+"."); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    /**
     * Update the private registry in response to a page file being updated.
	 * The caller must call {@link #refreshReferences()} afterward.
     * @return true if the registry is not yet loaded or an existing registration was replaced,
     * false if nothing was registered for the file and it was added now
     */
    public boolean configFileChanged(String fileChanged) {
        com.ibm.commons.log.LogMgr logger = CoreLogger.get();
        boolean traceDebug = logger.isTraceDebugEnabled();
        if (traceDebug) {
            logger.traceDebugp(this, "configFileChanged", "Enter. fileChanged="+fileChanged //$NON-NLS-1$ //$NON-NLS-2$
                + " pageFileSystem=" + fileSys); //$NON-NLS-1$
        }
        
		if (getNullOrRegistry() == null) {
            // no registry yet, it'll get built as needed
            if ( traceDebug ) {
                logger.traceDebugp(this, "configFileChanged", "Exit. Registry not yet calculated."); //$NON-NLS-1$ //$NON-NLS-2$
            }
            return true; // modification doesn't apply, at this time.
        }
        FacesLibraryFragment existing = _registryProject.getFile(fileChanged);

		// if we have an existing model for it, remove and replace.
        if (existing != null) {
			// The old fragment is removed before re-registering. If the new content yields
			// nothing, the path is left with no fragment at all.
			_registryProject.remove(existing);

            if (traceDebug) {
                logger.traceDebugp(this, "configFileChanged", "Removed existing with filePath="+fileChanged); //$NON-NLS-1$ //$NON-NLS-2$
            }
            FacesLibraryFragment newFile = ConfigRegisterer.getInstance().registerProjectConfig(
                _registryProject, facesLoader, bundleSource, fileChanged, fileSys );

            if ( traceDebug) {

                if (newFile != null) {
                    logger.traceDebugp(this, "configFileAdded", "Exit. Replaced existing file "+fileChanged+"."); //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    logger.traceDebugp(this, "configFileAdded", "Exit. Nothing replacing file "+fileChanged+"."); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
			
		} else {
            if (traceDebug) {
				logger.traceDebugp(this, "configFileChanged", //$NON-NLS-1$
					"Calling configFileAdded with filePath="+fileChanged); //$NON-NLS-1$
            }
			// An unregistered path is handled as an addition. The false result tells the caller no
			// earlier registration existed.
			configFileAdded(fileChanged);
			// Nothing was registered for the file yet
            return false;
        }
		return true;
    }

	/**
	 * Called only from getRegistry, under its lock. It sets _registryProject as a side effect
	 * before the registry is assigned, so _registryProject is non-null whenever _privateRegistry
	 * is.
	 */
	private SharableRegistryImpl createPrivateRegistry() {
        String identifier = getIdentifier();
        SharableRegistryImpl privateRegistry = new SharableRegistryImpl(identifier);
        privateRegistry.setRegistryType( 3 );

        // create the Project that is associated with the page file system.
        this._registryProject = privateRegistry.createProject(identifier);

        XspRegistryManager sysManager = XspRegistryManager.getManager();

        // Add dependencies
        for (String dependId : getProps().getDependIds()) {
            XspRegistryProvider dependProvider = sysManager.getRegistryProvider(dependId);
            if (dependProvider == null) {
                logCannotFindDepend(identifier, dependId);
                continue;
            }
            FacesSharableRegistry registry = dependProvider.getRegistry();
            privateRegistry.addDepend(registry);
        }

        String[] configFilePaths;
        try {
            configFilePaths = fileSys.getConfigFilePaths();
        } catch (IOException ex) {
            // If the config paths cannot be listed, the registry is still built with its
            // dependencies but with no project files.
            logCouldNotGetConfigPaths( ex);
            configFilePaths = StringUtil.EMPTY_STRING_ARRAY;
        }
		ConfigRegisterer registerer = ConfigRegisterer.getInstance();
        for ( int i = 0; i < configFilePaths.length; i++) {
            String configFilePath = configFilePaths[i];
			registerer.registerProjectConfig( _registryProject, facesLoader, bundleSource, configFilePath,
                    fileSys );
        }

        // References are refreshed once, after every config file has been registered.
        privateRegistry.refreshReferences();

		return privateRegistry;
    }

	/**
	 * Applies a change of dependency ids to an already-built registry. It first drops ids no
	 * longer listed, then inserts new ids in the order of newDepends. Before the registry is built
	 * it does nothing, since createPrivateRegistry reads the current ids.
	 */
	private void dependsChanged(String[] oldDepends, String[] newDepends) {
		SharableRegistryImpl registry = _privateRegistry;
        if (registry == null) {
            // registry unbuilt, it will be constructed with correct dependencies later.
            return;
        }

		XspRegistryManager sysManager = XspRegistryManager.getManager();

		// remove old dependencies that were removed
        for (String remove : oldDepends) {
            if (StringUtil.isContainedWithin(remove, newDepends)) {
                // still a dependency now
                continue;
            }

			// A resolvable id is removed by its registry; otherwise removal is tried by the id
			// alone.
			XspRegistryProvider dependProvider = sysManager.getRegistryProvider(remove);
			if ( dependProvider != null ) {
				registry.removeDepend(dependProvider.getRegistry());
			} else if (!registry.removeDepend(remove)) {
				// The dependency doesn't resolve and couldn't be removed by its id
				if (CoreLogger.get().isTraceDebugEnabled()) {
					CoreLogger.get().traceDebugp(this,
							"dependsChanged", //$NON-NLS-1$
							"Couldn't remove dependency on the id " + remove //$NON-NLS-1$
									+ " because the dependency didn't resolve."); //$NON-NLS-1$
				}
            }
        }

		// add dependencies not previously associated
        // This processing is a merge, walking the existing registries
        // alongside the new ids so that each new dependency is added
		// before the next existing one.
			
		List<FacesSharableRegistry> oldRegs = registry.getDepends();
		// The snapshot is taken after the removals, so the cursor only sees dependencies that were
		// kept. Walking a copied array keeps the additions below from disturbing the walk.
		FacesSharableRegistry[] oldRegsArray = oldRegs.toArray(new FacesSharableRegistry[oldRegs.size()]);
			
		int oldRegsIdx = 0;
		// oldReg is a cursor over the existing dependencies. It starts at the first one, or is
		// null when none remain.
		FacesSharableRegistry oldReg = oldRegsIdx < oldRegsArray.length ?
			oldRegsArray[oldRegsIdx++] : null;
			
        for (String add : newDepends) {
            if (StringUtil.isContainedWithin(add, oldDepends)) {

				// the dependency relationships have already been set up
				// check the match in the listing
				if (oldReg != null) {
					String oldRegId = oldReg.getId();
					// The cursor advances only when the retained id matches it. Example: existing
					// [A, C] and newDepends [A, B, C]. A matches, so the cursor moves to C; B is
					// new and goes before C; C matches, so the cursor becomes null.
					if (add.equals(oldRegId)) {
						oldReg = oldRegsIdx < oldRegsArray.length ?
							oldRegsArray[oldRegsIdx++] : null;						
					}
				}
				continue; // already a dependency, so it is in the right relationships.
            }
			
			XspRegistryProvider dependProvider = sysManager.getRegistryProvider(add);
			if ( dependProvider != null ) {
				// Each new dependency is inserted before the cursor. With a null cursor, the call
				// receives null as the position.
				registry.addDependBefore(dependProvider.getRegistry(), oldReg);
			} else {
				// An unresolvable new id only produces a warning and is not recorded in the
				// registry.
				if ( CoreLogger.get().isWarnEnabled() ) {
					Object args[] = new Object[] { getIdentifier(), add };
					String message = ResourceHandler.getLoggingString(
							"warn.ApplicationContextImpl.Theregistryfortheapplication0cann.1") ; //$NON-NLS-1$
					CoreLogger.get().warnp(this, "dependenciesChanged", message, args); //$NON-NLS-1$
				}
            }
        }
    }

    private String getIdentifier() {
        return fileSys.getIdentifier();
    }

	/**
	 * Unsynchronized read. Null means the registry has not been built, and every update method
	 * treats that as nothing to do.
	 */
	private FacesSharableRegistry getNullOrRegistry() {
        return _privateRegistry;
    }

    public boolean isRegistryLoaded() {
        if ( _privateRegistry != null) {
            return true;
        } else {
            return false;
        }
    }

	public FacesSharableRegistry getRegistry() {
		if (_privateRegistry != null) {
			return _privateRegistry;
		}

		// The second check under the lock means threads that raced past the first check build the
		// registry only once.
		synchronized (this) {
			if (_privateRegistry != null) {
				return _privateRegistry;
			}

            // Composite is a private registry just for this application
            _privateRegistry = createPrivateRegistry();
        }

        return _privateRegistry;
    }

    private ConfigProperties getProps() {
        return props;
    }

	/**
	 * Initializes the properties for the application, based on those in the filesystem.
	 * 
	 * <p>
	 * This should be called at the time a registry is created for a page file system.
	 * </p>
	 */
    public void init() {
        // Passing true means the read never diffs dependencies against a registry; the registry
        // built later uses the fresh ids.
        readFromProperties(true);
    }

	public void destroy() {

    }

	private void logCannotFindDepend(String identifier, String dependId) {
        if (CoreLogger.get().isWarnEnabled()) {
            Object args[] = new Object[] { identifier, dependId };
            String message = ResourceHandler.getLoggingString(
				"warn.ApplicationContextImpl.Theregistryfortheapplication0cann"); //$NON-NLS-1$
            CoreLogger.get().warnp(this, "createPrivateRegistry", message, args); //$NON-NLS-1$
        }
    }
    private void logCouldNotGetConfigPaths(IOException ex) {
        if (CoreLogger.get().isWarnEnabled()) {
            Object args[] = new Object[] {
                getIdentifier(),
                ".xsp-config" //$NON-NLS-1$
            };
            String message = ResourceHandler.getLoggingString(
				"warn.ApplicationContextImpl.Theapplication0couldnotsearchforf"); //$NON-NLS-1$
            CoreLogger.get().warnp(this, "createPrivateRegistry", ex, message, args); //$NON-NLS-1$
		}
	}

	/**
	 * Updates the configuration properties for the application, based on changes to the filesystem.
	 * 
	 * <p>
	 * This should be called to reload the configuration properties when the properties file changes.
	 * </p>
	 * @return true if the changes may affect behavior of the associated registry, because other entries must be added or removed.
	 */
	public boolean configPropertiesChanged() {
        return readFromProperties(false);
    }

    protected boolean readFromProperties(boolean init) {
        // Captured before the read, because the read replaces the ids. When none were set, this is
        // the default auto-installed list rather than null.
        String[] preDependIds = props.getDependIds();

        boolean changed = props.readFromPropertiesFile(fileSys, getIdentifier());

        if (!init && changed) {
            // if configuration has not yet been initialized,
            // the registry will be created right after, with the
            // correct configuration
            dependsChanged(preDependIds, props.getDependIds());
        }

        if (CoreLogger.get().isTraceDebugEnabled()) {
            String[] ids = props.getDependIds();
            String tmpl = init ? "Initialized an application with dependsIds={0} pageFileSystem={1}" //$NON-NLS-1$
                    : "Updated an application with dependsIds={0} pageFileSystem={1}"; //$NON-NLS-1$
            String message = StringUtil.format(tmpl, StringUtil.toStringArray(ids, -1, Integer.MAX_VALUE),
                fileSys.getIdentifier());
            CoreLogger.get().traceDebugp(this, "readFromProperties", message); //$NON-NLS-1$
        }

		return changed;
    }
    
    public void refreshReferences() {
        com.ibm.commons.log.LogMgr logger = CoreLogger.get();
        boolean traceDebug = logger.isTraceDebugEnabled();

		FacesSharableRegistry nullOrRegistry = getNullOrRegistry();
        if (nullOrRegistry == null) {
            if (traceDebug) {
                logger.traceDebugp(this, "refreshReferences", //$NON-NLS-1$
                    "Exit. Registry not yet calculated. pageFileSystem=" + fileSys); //$NON-NLS-1$
            }
            // There's no registry yet.
            return;
        }
        nullOrRegistry.refreshReferences();

        if (traceDebug) {
            logger.traceDebugp(this, "refreshReferences", //$NON-NLS-1$
                "Exit. Refreshed references. pageFileSystem=" + fileSys); //$NON-NLS-1$
        }
    }

    public void reloadAllConfigFiles() {
        com.ibm.commons.log.LogMgr logger = CoreLogger.get();
        boolean traceDebug = logger.isTraceDebugEnabled();
        if (traceDebug) {
            logger.traceDebugp(this, "reloadAllConfigFiles", //$NON-NLS-1$
                "Enter. pageFileSystem=" + fileSys); //$NON-NLS-1$
        }

        FacesSharableRegistry nullOrRegistry = getNullOrRegistry();
        if (nullOrRegistry == null) {
            if (traceDebug) {
                logger.traceDebugp(this, "reloadAllConfigFiles", "Exit. Registry not yet calculated."); //$NON-NLS-1$ //$NON-NLS-2$
            }

            return;
        }

        boolean filesReloaded = false;
        {
			List<FacesLibraryFragment> files = _registryProject.getFiles();

            if (!files.isEmpty()) {
                // Iterates over a copy, since the loop removes each fragment from the project and
                // then registers its path again.
                List<FacesLibraryFragment> filesCopy = new ArrayList<FacesLibraryFragment>(files);
                int itemIndex = 0;
                ConfigRegisterer registerer = ConfigRegisterer.getInstance();
				for (FacesLibraryFragment file: filesCopy) {
					_registryProject.remove(file);

                    String fileName = file.getFilePath();

					// Re-registered by path. A file that now yields nothing stays removed.
					registerer.registerProjectConfig(
						_registryProject, facesLoader, bundleSource, fileName, fileSys);

                    if (traceDebug) {
                        logger.traceDebugp(this, "reloadAllConfigFiles", //$NON-NLS-1$
                                "Reloaded file=" + fileName + " pageFileSystem=" + fileSys); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
                filesReloaded = true;
            }
        }

        // only refresh references if the registry/project has been updated
        if (filesReloaded) {
			nullOrRegistry.refreshReferences();
		}

        if (traceDebug) {
            logger.traceDebugp(this, "reloadAllConfigFiles", "Exit. filesReloaded=" + filesReloaded //$NON-NLS-1$ //$NON-NLS-2$
                + " pageFileSystem=" + fileSys); //$NON-NLS-1$
        }
    }

}
