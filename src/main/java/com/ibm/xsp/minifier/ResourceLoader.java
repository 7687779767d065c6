/*
 * Abstract source of Dojo and CSS resources for the minifier. ResourceFactory asks its loaders in
 * order and returns the first non-null result from getDojoResource or getCSSResource, so a loader
 * should return null for names it does not serve. When a factory is built, it calls
 * loadDojoShortcuts and loadCSSShortcuts on every loader with the same alias and prefix maps.
 * Those two methods do nothing here. The nested classes are ready-made resources that read content
 * from a local file or a URL, and locale resources that map dotted module names to files under a
 * base directory or to URLs built by a subclass.
 */
package com.ibm.xsp.minifier;

import com.ibm.commons.util.DoubleMap;
import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.context.DojoLibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Dependency loaders.
 * This class allows the download of resources (layers) - the ones in the themes for instance -
 * or if the minification occurs on things external to the server (a configuration server for instance).
 */
public abstract class ResourceLoader {
    
    /**
     * The dojo file name.
     */
    public static final String              DOJO_JS                 = "dojo.js";
    
    /**
     * Creates a new layer resolver.
     */
    public ResourceLoader() {
    }
    
    /**
     * Returns the layer resource associated with the given name.
     * @param name the layer name.
     * @param dojoLibrary
     * @return the resource, or null if not found.
     */
    public abstract DojoResource getDojoResource(String name, DojoLibrary dojoLibrary) throws IOException;

    /**
     * Returns the layer resource associated with the given name and dojo library.
     * @param name the layer name.
     * @param dojoLibrary
     * @return the resource, or null if not found.
     */
    public abstract CSSResource getCSSResource(String name, DojoLibrary dojoLibrary) throws IOException;
    
    /**
     * Load the local shortcuts for the dojo files.
     */
    public void loadDojoShortcuts(DoubleMap<String,String> aliases, DoubleMap<String,String> prefixes) {
    }
    
    /**
     * Load the local shortcuts for the css files.
     */
    public void loadCSSShortcuts(DoubleMap<String,String> aliases, DoubleMap<String,String> prefixes) {
    }

    ///////////////////////////////////////////////////////////////////////
    
    public static class  FileDojoResource extends DojoResource {
        private File file;
        public FileDojoResource(DojoLibrary dojoLibrary, String name, File file) {
            super(dojoLibrary,name);
            this.file = file;
        }
        public File getFile() {
            return file;
        }
        /**
         * Opens a new stream on each call, and the caller must close it; the encoding argument is
         * not used because the bytes are returned as stored.
         */
        public InputStream getInputStream(String encoding) throws IOException {
            return new FileInputStream(file);
        }
        public String getDebugFileName(String encoding) throws IOException {
            // The absolute path is the debug name, so messages point at the file on disk.
            return file.getAbsolutePath();
        }
    }

    /**
     * Same as FileDojoResource, but it holds CSS content.
     */
    public static class  FileCSSResource extends CSSResource {
        private File file;
        public FileCSSResource(DojoLibrary dojoLibrary, String name, File file) {
            super(dojoLibrary,name);
            this.file = file;
        }
        public File getFile() {
            return file;
        }
        public InputStream getInputStream(String encoding) throws IOException {
            return new FileInputStream(file);
        }
        public String getDebugFileName(String encoding) throws IOException {
            return file.getAbsolutePath();
        }
    }

    public static class  UrlDojoResource extends DojoResource {
        URL url;
        public UrlDojoResource(DojoLibrary dojoLibrary, String name, URL url) {
            super(dojoLibrary,name);
            this.url = url;
        }
        public URL getUrl() {
            return url;
        }
        public InputStream getInputStream(String encoding) throws IOException {
            // Each call opens a new stream through URL.openStream; the encoding is not applied
            // here.
            return url.openStream();
        }
        public String getDebugFileName(String encoding) throws IOException {
            // The URL text is the debug name.
            return url.toString();
        }
    }
    
    public static class  UrlCSSResource extends CSSResource {
        URL url;
        public UrlCSSResource(DojoLibrary dojoLibrary, String name, URL url) {
            super(dojoLibrary,name);
            this.url = url;
        }
        public URL getUrl() {
            return url;
        }
        public InputStream getInputStream(String encoding) throws IOException {
            return url.openStream();
        }
        public String getDebugFileName(String encoding) throws IOException {
            return url.toString();
        }
    }

    /**
     * Locale resource whose modules are .js files under baseDirectory.
     */
    public static class  FileDojoLocaleResource extends DojoLocaleResource {
        private File baseDirectory;
        public FileDojoLocaleResource(DojoLibrary dojoLibrary, String name, File baseDirectory) {
            super(dojoLibrary,name);
            this.baseDirectory = baseDirectory;
        }
        public File getBaseDirectory() {
            return baseDirectory;
        }
        @Override
        protected Entry createEntryByName(String entryName) throws IOException {
        	// Returns null when the mapped file is missing, so an absent entry is reported without
        	// an exception.
        	File file = getResourceFile(entryName);
        	if(file.exists()) {
        		return new FileEntry(file);
        	}
        	return null;
        }
        @Override
        protected InputStream getInputStreamForModule(String moduleName) throws IOException {
        	// Same existence check as createEntryByName: a missing module file gives null rather
        	// than an exception.
        	File file = getResourceFile(moduleName);
        	if(file.exists()) {
        		return new FileInputStream(file);
        	}
        	return null;
        }
        protected File getResourceFile(String moduleName) throws IOException {
        	// Dots become the platform separator and .js is appended: module dojo.nls.fr under
        	// base /lib maps to /lib/dojo/nls/fr.js on a system using '/'.
        	moduleName = StringUtil.replace(moduleName, '.', File.separatorChar);
            return new File(baseDirectory,moduleName+".js");
        }
    }

    /**
     * Leaves URL construction to subclasses through getResourceURL; both lookup methods treat a
     * null URL from it as not found.
     */
    public static abstract class  UrlDojoLocaleResource extends DojoLocaleResource {
        String baseUrl;
        public UrlDojoLocaleResource(DojoLibrary dojoLibrary, String name, String baseUrl) {
            super(dojoLibrary,name);
            this.baseUrl = baseUrl;
        }
        public String getBaseUrl() {
            return baseUrl;
        }
        @Override
        protected Entry createEntryByName(String entryName) throws IOException {
        	URL url = getResourceURL(baseUrl,entryName);
        	if(url!=null) {
        		return new UrlEntry(url);
        	}
        	return null;
        }
        @Override
        protected InputStream getInputStreamForModule(String moduleName) throws IOException {
        	URL url = getResourceURL(baseUrl,moduleName);
        	if(url!=null) {
        		// Unlike the file version, nothing checks first that the target exists: a non-null
        		// URL is opened directly, so a missing target may surface as an IOException from
        		// openStream.
        		return url.openStream();
        	}
        	return null;
        }
        /**
         * Receives the stored base URL and the entry or module name, and should return null when
         * no URL can be formed.
         */
        protected abstract URL getResourceURL(String baseUrl, String name) throws IOException;
    }

}
