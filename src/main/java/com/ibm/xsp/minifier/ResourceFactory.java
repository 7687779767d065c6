package com.ibm.xsp.minifier;

import com.ibm.commons.extension.ExtensionManager;
import com.ibm.commons.util.DoubleMap;
import com.ibm.xsp.context.DojoLibrary;

import java.io.IOException;
import java.util.List;

/**
 * Resolves resources by asking each ResourceLoader in array order.
 */
public class ResourceFactory {
    
    /**
     * Shared instance, built when the class loads from the loaders found as extensions.
     */
    private static ResourceFactory factory = new ResourceFactory();
    
    public static final ResourceFactory get() {
        return factory;
    }
    
    ///////////////////////////////////////////////////////////////////////
    
    /**
     * The id of the resource loader extension.
     */
    public static final String      LOADER_EXTENSION_NAME  = "com.ibm.xsp.minifier.loader";

    private ResourceLoader[] loaders;
    
    private DoubleMap<String,String> dojoAliases;
    private DoubleMap<String,String> dojoPrefixes;
    private DoubleMap<String,String> cssAliases;
    private DoubleMap<String,String> cssPrefixes;

    // Create a new builder that uses the extension loaders available 
    public ResourceFactory() {
        // Loaders are looked up under LOADER_EXTENSION_NAME using this class's class loader.
        List<ResourceLoader> exts = ExtensionManager.findServices(null,ResourceFactory.class.getClassLoader(),LOADER_EXTENSION_NAME,ResourceLoader.class);
        this.loaders = exts.toArray(new ResourceLoader[exts.size()]);
        initShortcuts();
        initDojo();
    }
    
    // Create a new builder for a set of given loaders
    public ResourceFactory(ResourceLoader[] loaders) {
        // The array is kept as given; it must not be null, because initShortcuts reads its length.
        this.loaders = loaders;
        initShortcuts();
        initDojo();
    }
    
    private void initShortcuts() {
        this.dojoAliases= new DoubleMap<String,String>();
        this.dojoPrefixes = new DoubleMap<String,String>();
        this.cssAliases = new DoubleMap<String,String>();
        this.cssPrefixes = new DoubleMap<String,String>();
        // Every loader fills the same four maps, in array order.
        for(int i=0, len=loaders.length; i<len; i++) {
            loaders[i].loadDojoShortcuts(dojoAliases, dojoPrefixes);
            loaders[i].loadCSSShortcuts(cssAliases, cssPrefixes);
        }
    }
    
    private void initDojo() {
    }
    
    public DoubleMap<String,String> getDojoAliases() {
        return dojoAliases;
    }
    public DoubleMap<String,String> getDojoPrefixes() {
        return dojoPrefixes;
    }
    public DoubleMap<String,String> getCSSAliases() {
        return cssAliases;
    }
    public DoubleMap<String,String> getCSSPrefixes() {
        return cssPrefixes;
    }
    
    /**
     * Returns the layer resource associated with the given name.
     * @param name the layer name.
     * @param dojoLibrary
     * @return the resource, or null if no loader provides it.
     */
    public DojoResource getDojoResource(String name, DojoLibrary dojoLibrary) throws IOException {
        // The first loader to return a non-null resource wins, so array order sets priority.
        for(int i=0,j=loaders.length; i<j; i++) {
            DojoResource ret = loaders[i].getDojoResource(name, dojoLibrary);
            if(ret!=null) {
                return ret;
            }
        }
        return null;
    }

    /**
     * Returns the layer resource associated with the given name and dojo library.
     * @param name the layer name.
     * @param dojoLibrary
     * @return the resource, or null if no loader provides it.
     */
    public CSSResource getCSSResource(String name, DojoLibrary dojoLibrary) throws IOException {
        // Same first-match rule as getDojoResource.
        for(int i=0,j=loaders.length; i<j; i++) {
            CSSResource ret = loaders[i].getCSSResource(name, dojoLibrary);
            if(ret!=null) {
                return ret;
            }
        }
        return null;
    }

    
}
