/*
 * Builds the JavaScript for one Dojo localization bundle, one variant per requested locale, and
 * caches each variant. The constructor splits the logical name into a module and a bundle;
 * getInputStream and getDebugFileName both go through getEntry, which builds an entry once per
 * locale key with findEntry and keeps it in a map. findEntry reads the root, language and
 * full-locale files through the subclass-supplied getInputStreamForModule, then either wraps them
 * in dojo.provide and mixin statements or concatenates them, depending on the library's syntax.
 * The generated bytes are stored in a CacheManager entry, and Entry subclasses hide where a stream
 * and its debug name come from.
 */
package com.ibm.xsp.minifier;

import com.ibm.commons.Platform;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.ByteStreamCache;
import com.ibm.commons.util.io.StreamUtil;
import com.ibm.xsp.context.DojoLibrary;
import com.ibm.xsp.util.JSUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public abstract class DojoLocaleResource extends DojoResource {
    
    /**
     * A source of content for one locale variant, giving a stream to read it from and a name to
     * show in debug output.
     */
    public static abstract class Entry {
        
        public Entry() {
        }
        
        public abstract InputStream getInputStream() throws IOException;
        
        public abstract String getInputStreamFileName() throws IOException;
    }

    /**
     * Stands for content that could not be generated; its null stream makes
     * getInputStream(optimize) return null.
     */
    public static class EmptyEntry extends Entry {
        public EmptyEntry() {
        }
        public InputStream getInputStream() throws IOException {
            return null;
        }
        public String getInputStreamFileName() throws IOException {
            return "<empty>";
        }
    }

    /**
     * Wraps the CacheManager entry that holds the bytes produced by findEntry, so reads come from
     * the cache rather than from the source files.
     */
    public static class CachedEntry extends Entry {
        private CacheManager.Entry entry;
        public CachedEntry(CacheManager.Entry entry) {
            this.entry = entry;
        }
        public InputStream getInputStream() throws IOException {
            return entry.getInputStream();
        }        
        public String getInputStreamFileName() throws IOException {
            return entry.getInputStreamFileName();
        }
    }
    
    public static class FileEntry extends Entry {
        private File file;
        public FileEntry(File file) {
            this.file = file;
        }
        /**
         * Opens a new stream on each call, so the caller owns and must close it.
         */
        public InputStream getInputStream() throws IOException {
            return new FileInputStream(file);
        }    
        public String getInputStreamFileName() throws IOException {
            return file.getAbsolutePath();
        }    
    }
    
    public static class LibraryEntry extends Entry {
        private DojoLibrary dojoLibrary;
        private String path;
        public LibraryEntry(DojoLibrary dojoLibrary, String path) {
            this.dojoLibrary = dojoLibrary;
            this.path = path;
        }
        public InputStream getInputStream() throws IOException {
            return dojoLibrary.getFileInputStream(path);
        }
        public String getInputStreamFileName() throws IOException {
            return dojoLibrary.getDebugFileName(path);
        }    
    }
    /**
     * Each getInputStream call opens a fresh stream on the URL.
     */
    public static class UrlEntry extends Entry {
        private URL url;
        public UrlEntry(URL url) {
            this.url = url;
        }
        public InputStream getInputStream() throws IOException {
            return url.openStream();
        }    
        public String getInputStreamFileName() throws IOException {
            return url.toString();
        }    
    }
    
    /**
     * One shared instance is returned for every failed build, since it carries no state.
     */
    private static EmptyEntry emptyEntry = new EmptyEntry();    
    private String module;
    private String bundle;
    /**
     * Keyed by the optimize locale string; a null key is accepted because HashMap allows it, and
     * failed builds are kept here too, so they are not retried.
     */
    private HashMap<String,Entry> entries;
    
    public DojoLocaleResource(DojoLibrary dojoLibrary,String logicalName) {
        super(dojoLibrary,logicalName);
        this.entries = new HashMap<String, Entry>();
        // The search starts at index 1, and the module begins at index 1, so the first character
        // of the logical name is always skipped; for "?dojo.cldr!gregorian" module is "dojo.cldr"
        // and bundle is "gregorian". A name with no "!" after its first character is rejected.
        int p = logicalName.indexOf("!",1);
        if(p>0) {
            this.module = logicalName.substring(1,p);
            this.bundle = logicalName.substring(p+1);            
        } else {
            throw new IllegalStateException();
        }
    }

    public String getRequireName() {
        // With module "dojo.cldr" and bundle "gregorian", "dojo.cldr/nls/gregorian" becomes
        // "dojo/cldr/nls/gregorian".
        return StringUtil.replace(getModule()+"/nls/"+getBundle(),'.','/');
    }
    
    public String getModule() {
        return module;
    }
    
    public String getBundle() {
        return bundle;
    }
    
    public InputStream getInputStream(String optimize) throws IOException {
        Entry entry = getEntry(optimize);
        if(entry!=null) {
            return entry.getInputStream();
        }
        return null;
    }
    
    public String getDebugFileName(String optimize) throws IOException {
        Entry entry = getEntry(optimize);
        if(entry!=null) {
            return entry.getInputStreamFileName();
        }
        return null;
    }    
    
    /**
     * Double-checked lookup: both reads happen under the instance lock, and the second read
     * stops two threads from building the same entry twice.
     */
    protected synchronized Entry getEntry(String optimize) throws IOException {
        // Whatever findEntry returns is stored, including the shared empty entry after an error,
        // so later calls with the same key get the same result without rebuilding.
        Entry entry = entries.get(optimize);
        if(entry==null) {
            synchronized (this) {
                entry = entries.get(optimize);
                if(entry==null) {
                    entry = findEntry(optimize);
                    entries.put(optimize, entry);
                }
            }
        }
        return entry;
    }
    
    protected Entry findEntry(String optimize) throws IOException {
        try {
            ByteStreamCache cache = new ByteStreamCache();
            OutputStream os = cache.getOutputStream();
            PrintStream ps = new PrintStream(os,false,"UTF-8");
    
            // We either generate the resource locale files using the dojo.provide syntax
            // or simply by merging them. That depends on the syntax of the library.
            DojoLibrary dojo = getDojoLibrary();
            if(dojo.isSyntaxLegacy()) {
                // The outer provide names the bundle itself, so that code requiring the plain
                // bundle name finds it declared.
                String moduleName = module + ".nls." + bundle;

                // Start by calling the provide
                ps.print("dojo.provide(");
                ps.print(toJSString(moduleName));
                ps.print(");\n");
                
                // Generate the individual code for the locales.
                String[] locales = getLocales(optimize);
                for(int i=0; i<locales.length; i++) {
                    // We generate an assignment or a mixin statement (merging the locale with the root)
                    String moduleNameForLocale = getModuleName(locales[i]);
                    ps.print("dojo.provide(");
                    ps.print(toJSString(moduleNameForLocale));
                    ps.print(");");
                    ps.print(moduleNameForLocale);
                    // mixin from the previous locale
                    if(i>0) {
                        ps.print("=dojo.mixin(");
                        ps.print("dojo.clone(");
                        ps.print(getModuleName(locales[i-1])); // The previous locale.
                        ps.print("),");
                    } else {
                        ps.print("=");
                    }
                    
                    // Read the individual locale data and print it
                    InputStream is = getInputStreamForModule(getModulePath(locales[i]));
                    if(is!=null) {
                        try {
                            ps.flush(); // Make sure that no content is waiting to be written before copying the stream
                            StreamUtil.copyStream(is,os);
                        } finally {
                            StreamUtil.close(is);
                        }
                    } else {
                        // When the file doesn't exist, we generate a empty object
                        ps.print("{}");
                    }
                    
                    // Close the mixin
                    if(i>0) {
                        ps.print(")");
                    }
                    ps.print(";\n");
                }
            } else if(dojo.isSyntaxRequire()) {
                // In this scheme, we just need to merge the files.
                // They will be managed with a require statement
                String[] locales = getLocales(optimize);
                // Each file, present or not, is followed by a newline, so the concatenated files
                // never run together on one line.
                for(int i=0; i<locales.length; i++) {
                    // Read the individual locale data and print it
                    InputStream is = getInputStreamForModule(getModulePath(locales[i]));
                    if(is!=null) {
                        try {
                            ps.flush(); // Make sure that no content is waiting to be written before copying the stream
                            StreamUtil.copyStream(is,os);
                        } finally {
                            StreamUtil.close(is);
                        }
                    }
                    ps.print("\n");
                }
            }

            // Pushes any text still held by the PrintStream into the cache before its bytes are
            // taken.
            ps.flush();

            // All the generated bytes are handed to the CacheManager under this resource's name.
            return new CachedEntry(CacheManager.get().createEntry(getName(), cache.toByteArray()));
        } catch(Exception ex) {
            // Any failure while reading or generating is logged and turned into the empty entry
            // instead of being thrown to the caller.
            Platform.getInstance().log(ex);
            return emptyEntry;
        }
    }
    
    /**
     * Turns a module name into the text printed as the argument of the generated dojo.provide
     * call.
     */
    private String toJSString(String s) {
         StringBuilder sb = new StringBuilder();
         JSUtil.addString(sb, s);
         return sb.toString();
    }
        
    /**
     * "en-us" gives {"", "en", "en-us"}, "fr" gives {"", "fr"}, and null or empty gives only the
     * root {""}; a hyphen at index 0 is not treated as a separator.
     */
    protected String[] getLocales(String optimize) {
        if(StringUtil.isNotEmpty(optimize)) {
            // We have to generate the specialized modules
            String locale1 = optimize;
            int p = optimize.indexOf('-');
            if(p>0) {
                String locale2 = optimize.substring(0,p);
                return new String[]{"",locale2,locale1};
            } else {
                return new String[]{"",locale1};
            }
        } else {
            return new String[]{""};
        }
    }
    
    /**
     * "" gives "dojo.cldr.nls.gregorian" and "en-us" gives "dojo.cldr.nls.en-us.gregorian", with
     * the locale placed between nls and the bundle.
     */
    protected String getModulePath(String optimize) {
        String module1 = null;
        if(StringUtil.isEmpty(optimize)) {
            module1 = module+".nls."+bundle;
        } else {
            // This path may not exist, which case we only consider the ROOT module
            module1 = module+".nls."+optimize+"."+bundle;
        }
        return module1;
    }
    
    protected String getModuleName(String optimize) {
        // The root locale is named ROOT so that it gets its own property next to the other
        // locales.
        if(StringUtil.isEmpty(optimize)) {
            optimize = "ROOT";
        }
        String moduleName = "";
        // Hyphens become underscores because the name is printed as a JavaScript assignment
        // target; "en-us" gives "dojo.cldr.nls.gregorian.en_us".
        String optimize2 = StringUtil.replace(optimize,'-','_');
        moduleName = module+".nls."+bundle+"."+optimize2;
        return moduleName;
    }
    
    protected abstract Entry createEntryByName(String optimize) throws IOException; 
    /**
     * Implementations resolve a dotted module path to its content and may return null when it is
     * absent, which findEntry treats as empty data.
     */
    protected abstract InputStream getInputStreamForModule(String modulePath) throws IOException;
    
    @Override
    protected Resource loadResource(ResourceFactory resourceFactory, String logicalName) throws IOException {
        // The lookup is handed to the factory together with this resource's own Dojo library.
        return resourceFactory.getDojoResource(logicalName, getDojoLibrary());
    }

    @Override
    protected List<String> calculateDirectDependencies() throws IOException {
        return null;
    }    
    
    protected String[] getOptimizedPaths(String logicalName, String optimize) {
        if(StringUtil.isNotEmpty(optimize)) {
            // This path may not exist, which case we only consider the ROOT module
            String module1 = module+".nls."+bundle+"_"+optimize;
            int p = optimize.indexOf('-');
            if(p>0) {
                String module2 = module+".nls."+bundle+"_"+optimize.substring(0,p);
                return new String[]{module1,module2};
            } else {
                return new String[]{module1};
            }
        }
        // With no locale there is no optimized path, only an empty array.
        return StringUtil.EMPTY_STRING_ARRAY;
    }

    protected String[] getResourcesPath(String logicalName, String optimize) {
        // The ROOT module
        String module0 = module+".nls."+bundle;
        if(StringUtil.isNotEmpty(optimize)) {
            // This path may not exist, which case we only consider the ROOT module
            String module1 = module+".nls."+optimize+"."+bundle;
            int p = optimize.indexOf('-');
            if(p>0) {
                String module2 = module+".nls."+optimize.substring(0,p)+"."+bundle;
                // The order matches getLocales, root first: "en-us" gives
                // {"dojo.cldr.nls.gregorian", "dojo.cldr.nls.en.gregorian",
                // "dojo.cldr.nls.en-us.gregorian"}.
                return new String[]{module0,module2,module1};
            } else {
                return new String[]{module0,module1};
            }
        }
        return new String[]{module0};
    }
    

}
