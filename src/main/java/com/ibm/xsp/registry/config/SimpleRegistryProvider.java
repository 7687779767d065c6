package com.ibm.xsp.registry.config;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.library.ClasspathResourceBundleSource;
import com.ibm.xsp.library.FacesClassLoader;
import com.ibm.xsp.library.LibraryServiceLoader;
import com.ibm.xsp.library.LibraryWrapper;
import com.ibm.xsp.registry.FacesClassLoaderImpl;
import com.ibm.xsp.registry.FacesProject;
import com.ibm.xsp.registry.FacesSharableRegistry;
import com.ibm.xsp.registry.SharableRegistryImpl;

import java.net.URL;

/**
 * Extension library registry provider.
 * <p>
 * This class implements the {@link XspRegistryProvider} to create the registry
 * for an extension library.
 * </p>
 * <p>
 * During the initialization step, the provider is provided with an instance of 
 * {@link LibraryWrapper} that encapsulates the library information.
 * </p>
 */
public class SimpleRegistryProvider implements XspRegistryProvider {
    
    // Used as a flag to detect registery dependency loops
    private static final FacesSharableRegistry EMPTY_REGISTRY = new SharableRegistryImpl("loop-detect-registry");

    
    /**
     * All of the fields below are set in init; no other method can be used before init has been
     * called.
     */
    private ClassLoader resourceLoader;
    private FacesClassLoader facesClassLoader;
    private ResourceBundleSource bundleSource;
    private IconUrlSource iconSource;
    
    private String id;
    private String[] depends;
    private String[] configs;
    
    private FacesSharableRegistry registry;
    
    public SimpleRegistryProvider() {
    }

    public void init(LibraryWrapper lb) {
        this.resourceLoader = lb.getClassLoader();
        this.facesClassLoader =  new FacesClassLoaderImpl(resourceLoader);
        this.bundleSource = new ClasspathResourceBundleSource(resourceLoader);
        this.iconSource =  new ClasspathIconUrlSource();
        
        this.id = lb.getLibraryId();
        this.depends = lb.getDependencies();
        // Null lists from the library are replaced with empty arrays, so later loops never need a
        // null check.
        if(this.depends==null) {
            this.depends = StringUtil.EMPTY_STRING_ARRAY;
        }
        this.configs = lb.getXspConfigFiles();
        if(this.configs==null) {
            this.configs = StringUtil.EMPTY_STRING_ARRAY;
        }
    }
    
    public String[] getDependIds() {
        return depends;
    }

    public String getId() {
        return id;
    }

    /**
     * The registry is built lazily and only once; later calls return the cached instance, and this
     * method is not synchronized.
     */
    public FacesSharableRegistry getRegistry() {
        if(registry!=null) {
            return registry;
        }
        // Do a register cycle
        SharableRegistryImpl registry = new SharableRegistryImpl(id);
        if(LibraryServiceLoader.isXPagesRuntimeLibrary(id)){
            registry.setRegistryType(2);
        } else {
            registry.setRegistryType(1);
        }
        // Initialize the EMPTY_REGISTRY so that we can detect loops
        // meaning that adding a registry is a no-op as long as it returns this instance.
        this.registry = EMPTY_REGISTRY;
        
        // Add the dependencies first
        this.addDepends(registry);
        // Set the definition as the final registry
        this.registry = registry;
        // Configs are registered only after the real registry replaces the sentinel, so that
        // lookups made during registration see this registry.
        this.registerConfigsFromResourceLoader(registry.createProject(id));
        
        // Notify the depending registries that the registry has been updated.
        registry.refreshReferences();
        return registry;
    }
    
    private void registerConfigsFromResourceLoader(FacesProject project) {
        if(configs.length==0) {
            return;
        }
        ConfigRegisterer reg = ConfigRegisterer.getInstance();
        for (String path : configs) {
            URL url = resourceLoader.getResource(path);
            if (url == null) {
                if (CoreLogger.get().isWarnEnabled()) {
                    String msg = ResourceHandler.getLoggingString("warn.SimpleRegistryProvider.Couldnotfindthereferenceconfigura");
                    // The method name passed here is the one that appears in the log output, and
                    // it differs from this method's actual name.
                    CoreLogger.get().warnp(this,"registerConfigsFromClassPath",msg,path);
                }
                continue;
            }
            reg.registerProjectConfig(
                project, 
                facesClassLoader,
                bundleSource,
                iconSource,
                path, 
                url,
                null, 
                null);
        }
    }
    
    private final class ClasspathIconUrlSource implements IconUrlSource {
        public URL getIconUrl(String path) {
            // A missing icon is only logged; the null URL is still returned to the caller.
            URL iconUrl = resourceLoader.getResource(path);
            if (iconUrl == null) {
                if (CoreLogger.CONFIG.isWarnEnabled()) {
                    String msg = ResourceHandler.getLoggingString("warn.SimpleRegistryProvider.CannotFindTheIcon");
                    CoreLogger.CONFIG.warnp(this, "getIconUrl", msg, path, ".xsp-config", id);
                }
            }
            return iconUrl;
        }
    }
    
    private void addDepends(SharableRegistryImpl registry) {
        if(depends==null) {
            return;
        }
        XspRegistryManager mgr = XspRegistryManager.getManager();
        for(String depId:depends) {
            XspRegistryProvider provider = mgr.getRegistryProvider(depId);
            if(provider==null) {
                logCannotFindDepend(this.id, depId);
            } else {
                FacesSharableRegistry depRegistry = provider.getRegistry();
                // Identity comparison with the sentinel marks a dependency cycle; that dependency
                // is silently left out.
                if(depRegistry==EMPTY_REGISTRY) {
                    // This is a dependency loop, we don't add the dependency
                } else {
                    // Add to the list of dependencies
                    registry.addDepend(depRegistry);
                }
            }
        }
    }
    
    private void logCannotFindDepend(String id, String depId) {
        if(CoreLogger.get().isWarnEnabled()) {
            String msg = ResourceHandler.getLoggingString("warn.SimpleRegistryProvider.Theregistryforthelibrary0cann");
            CoreLogger.get().warnp(SimpleRegistryProvider.class,"logCannotFindDepend",msg,id,depId);
        }
    }    
}
