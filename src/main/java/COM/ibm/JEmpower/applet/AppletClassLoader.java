package COM.ibm.JEmpower.applet;

import java.awt.Window;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Vector;

public class AppletClassLoader extends ClassLoader {

    static boolean debug = false;

    /**
     * Static, so class loading in every AppletClassLoader instance runs one at a time.
     */
    static Object lock;

    Vector archives;

    static {
        lock = new Object();
    }
    static boolean verboseClassLoading = false;

    URL base;
    Window embedder;

    AppletResourceLoader resources;
    AppletThreadGroup threadGroup;

    // This collection of raw classes is used during class loading to keep
    // track of classes from JAR files we have found during loadCode, but
    // not yet defined.

    protected Hashtable rawClasses = new Hashtable();

    protected AppletClassLoader(URL url) {
        archives = new Vector();
        base = url;
        resources = new AppletResourceLoader(this);
    }

    protected AppletClassLoader(URL url, Window embedder) {
        archives = new Vector();
        base = url;
        this.embedder = embedder;
        resources = new AppletResourceLoader(this);
    }

    protected AppletClassLoader(URL url, AppletResourceLoader appletresourceloader) {
        archives = new Vector();
        base = url;
        resources = appletresourceloader;
    }

    /**
     * getResource, loadCode and dumpState dereference these fields, so they must not be called
     * after cleanup.
     */
    protected void cleanup() {
        resources = null;
        base = null;
        embedder = null;
        archives = null;
        rawClasses = null;
        if (debug) {
            System.out.println("AppletClassLoader cleanup done");
        }
    }

    protected URL getCodeBase() {
        return base;
    }

    protected Window getEmbedder() {
        return embedder;
    }

    private Class loadClass(String name, URL url) throws IOException {
        InputStream is = null;
        // The synchronized is used to protect the super.defineClass()
        // being called a second time with the same name.
        synchronized (lock) {
            try {
                Class loadedClass;
                URLConnection urlconnection = url.openConnection();
                urlconnection.setAllowUserInteraction(false);
                is = urlconnection.getInputStream();
                // getContentLength is negative when the length is unknown; -1 marks that case
                // below.
                int contentLength = urlconnection.getContentLength();
                if (contentLength < 0) {
                    contentLength = -1;
                }
                // Starts at no more than 4096 bytes and grows only when full.
                byte buffer[] = new byte[contentLength == -1 ? 4096 : Math.min(contentLength, 4096)];
                int bytesRead = 0;
                Thread thread = Thread.currentThread();
                int count;
                while ((count = is.read(buffer, bytesRead, buffer.length - bytesRead)) >= 0) {
                    if (thread.isInterrupted()) {
                        break;
                    }
                    bytesRead += count;
                    if (bytesRead == buffer.length) {
                        if (contentLength < 0 || bytesRead < contentLength) {
                            // Doubles without a known length (4096, 8192, 16384...). With a length
                            // of 10000 it grows 4096, 8192, then 10000, and the read stops once
                            // bytesRead reaches that length.
                            byte larger[] = new byte[contentLength < 0 ? bytesRead * 2 : Math.min(bytesRead * 2, contentLength)];
                            System.arraycopy(buffer, 0, larger, 0, bytesRead);
                            buffer = larger;
                        } else {
                            break;
                        }
                    }
                }
                // Raise exception if we were interrupted.
                if (thread.isInterrupted()) {
                    // An interrupt discards the bytes read so far instead of defining a partial
                    // class.
                    throw new AppletIOException("loadclass.throw.interrupted", url);
                } else {
                    loadedClass = defineClass(name, buffer, 0, bytesRead);
                    return loadedClass;
                }
            } catch (IOException ioexception) {
                if (debug) {
                    ioexception.printStackTrace();
                }
                throw ioexception;
            } catch (Throwable throwable) {
                // Any other failure, including a ClassFormatError from defineClass, is printed and
                // reported as not loaded for this URL.
                throwable.printStackTrace();
                throw new AppletIOException("loadclass.throw.notloaded", url);
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        }
    }

    public Class loadClass(String name) throws ClassNotFoundException {
        return loadClass(name, false);
    }

    /**
     * System classes come first, so applet code cannot replace them. findClassJ returns null on
     * failure, which becomes the ClassNotFoundException below.
     */
    protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Class loadedClass = findLoadedClass(name);
        if (loadedClass == null) {
            try {
                return findSystemClass(name);
            } catch (ClassNotFoundException classnotfoundexception) {
                loadedClass = findClassJ(name);
            }
        }
        if (loadedClass == null) {
            throw new ClassNotFoundException(name);
        } else {
            if (resolve) {
                resolveClass(loadedClass);
            }
            return loadedClass;
        }
    }

    /**
     * fileName is the path without extension, extension the extension and className the class
     * name. Returns null after printing a message for most failures; only IOException and
     * ThreadDeath propagate.
     */
    private Class loadCode(String fileName, String extension, String className) throws ClassNotFoundException, IOException {
        Class loadedClass;
        // The synchronized is used to protect the findLoadedClass()
        // being called before the super.defineClass().
        synchronized (lock) {
            loadedClass = findLoadedClass(className);
            if (loadedClass != null) {
                return loadedClass;
            }

            // Use a raw class already read from a JAR file, if there is one.

            AppletClassEntry ce = (AppletClassEntry)rawClasses.get(className);

            if (ce != null) {
                try {
                    // The name is not passed, so the class takes the name recorded in its own
                    // bytes.
                    loadedClass = super.defineClass(ce.classBuf, ce.start, ce.len);
                    if (ce.signers != null) {
                        setSigners(loadedClass, ce.signers);
                    }
                    return loadedClass;
                }  finally {
                    // Removed even when defineClass throws, so a bad entry is not tried again.
                    rawClasses.remove(className);
                }
            }

            SecurityManager securitymanager = System.getSecurityManager();
            if (securitymanager != null) {
                // Classes in the default package have no package to check.
                int i = className.lastIndexOf('.');
                if (i >= 0) {
                    securitymanager.checkPackageAccess(className.substring(0, i));
                }
            }

            try {
                return findSystemClass(className);
            } catch (ClassNotFoundException classnotfoundexception) {
                try {
                    URL url = new URL(base, fileName + extension);
                    if (verboseClassLoading) {
                        verbose(amh.getMessage("loadcode.verbose", url.toString(), className));
                    }
                    loadedClass = loadClass(className, url);
                } catch (FileNotFoundException filenotfoundexception) {
                    errorMsg("filenotfound", className);
                } catch (ClassFormatError classformaterror) {
                    errorMsg("fileformat", className);
                } catch (IOException ioexception) {
                    throw ioexception;
                } catch (Exception exception) {
                    errorMsg("fileexception", exception.toString(), className);
                } catch (ThreadDeath threaddeath) {
                    errorMsg("filedeath", threaddeath.toString(), className);
                    throw threaddeath;
                } catch (Error error) {
                    errorMsg("fileerror", error.toString(), className);
                }
            }

            if (loadedClass != null) {
                // Linking here means callers always receive a resolved class.
                resolveClass(loadedClass);
            }
            return loadedClass;
        }
    }

    Class loadCode(String name) throws ClassNotFoundException {

        debug("AppletClassLoader(" + base.toString() + ").loadCode(" + name + ")");
        int bisect = 0;
        String classExtString = ".class";
        String extString = "";
        String javaExtString = ".java";

        // This extracts the file extension from the incoming name as
        // the substring starting at the last '.' so
        // "sun.applet.applet.class" produces ".class".

        bisect = name.lastIndexOf('.');
        if (bisect != -1) {
            extString = name.substring(bisect);
        }
        // A path such as "pkg/Foo.class" gives file "pkg/Foo", extension ".class" and class
        // "pkg.Foo".
        if (bisect != -1 && name.indexOf('/') != -1) {
            String fileNameString = name.substring(0, bisect);
            String classNameString = fileNameString.replace('/', '.');
            try {
                return loadCode(fileNameString, extString, classNameString);
            } catch (IOException e) {
                throw new ClassNotFoundException(classNameString);
            }

        } else if(extString.equals(javaExtString) ||
                  extString.equals(classExtString)) {


            // We're only loading .class files when we pass the
            // queried name in.

            String fileNameString = name.substring(0, bisect);
            String cEStr = ".class";

            // Replace all the .'s with /'s.

            fileNameString = fileNameString.replace('.', '/');
            String classNameString = fileNameString.replace('/', '.');
            try {
                return loadCode(fileNameString, cEStr, classNameString);
            } catch (IOException e) {
                throw new ClassNotFoundException(classNameString);
            }
        } else {


            // There are 3 types of classes possible at this point:
            //
            // 1. classes that are unnamed (a '.' that is inside a file
            //    name instead of being a package extension
            //    delimiter). We try to avoid these if at all
            //    possible.
            // 2. A full class name which contains a class name at
            //    the end of the package name instead of a file name.
            // 3. A standalone class with no package name. Maybe like
            //    "MyClass.class"
            //

            // Try first with class name as fully-qualified class name,
            // using all the '.'s as supplied...
            String fileNameStr = (name.replace('.', '/'));
            String extStr = ".class";
            String classNameStr = fileNameStr.replace('/', '.');

            try {
                // A null result is returned as is; only an exception leads to the next attempt.
                // For "pkg.Foo" this first tries "pkg/Foo.class".
                return loadCode(fileNameStr, extStr, classNameStr);
            } catch (IOException | ClassNotFoundException ex) {

                if(bisect < 0) {
                    // With no '.', the whole name is the file and the extension is empty, so "Foo"
                    // is next tried as "Foo".
                    bisect = name.length();
                }

                // Try it as a inner class
                fileNameStr = (name.substring(0,bisect).replace('.','/'));
                extStr = name.substring(bisect);
                classNameStr = fileNameStr.replace('/', '.');
                try {
                    return loadCode(fileNameStr, extStr, classNameStr);
                } catch (IOException ex2) {
                    // try the last attempt next...
                } catch (ClassNotFoundException ex2) {
                    // name is fully qualified class name, and is wrong
                }

                fileNameStr = (name.substring(0,bisect).replace('.', '/'));
                extStr = name.substring(bisect);
                // Same URL as the previous attempt, but with the full name "pkg.Foo" as the class
                // name.
                classNameStr = name.replace('/', '.');

                try {
                    return loadCode(fileNameStr, extStr, classNameStr);
                } catch (IOException ex3) {
                    throw new ClassNotFoundException(classNameStr);
                }

            }
        }
    }

    /**
     * Define a class from a byte array obtained externally.  This simply
     * saves the parameters for later definition by loadCode() or
     * findClassJ().
     */
    AppletClassEntry defineClassFromBytes(String name, byte b[], int off, int len) {

        SecurityManager securitymanager = System.getSecurityManager();
        String packageName = "";
        int dotIndex = name.lastIndexOf('.');
        // A name with no '.' is checked against the empty package.
        if (dotIndex >= 0) {
            packageName = name.substring(0, dotIndex);
        }
        if (securitymanager != null) {
            securitymanager.checkPackageDefinition(packageName);
        }

        AppletClassEntry retval = new AppletClassEntry(b, off, len, name);

        // Stored under the entry and under the name; loadCode and findClassJ look it up and remove
        // it by name only.
        rawClasses.put(retval, retval);
        rawClasses.put(name, retval);
        return (retval);
    }

    void errorMsg(String key, String arg1) {
        System.err.println(amh.getMessage(key, arg1));
    }

    void errorMsg(String key, String arg1, String arg2) {
        System.err.println(amh.getMessage(key, arg1, arg2));
    }

    private Class findClassJ(String name) {
        Class loadedClass = null;
        synchronized (lock) {
            loadedClass = findLoadedClass(name);
            if (loadedClass != null) {
                return loadedClass;
            }

            // Use a raw class already read from a JAR file, if there is one.

            AppletClassEntry ce = (AppletClassEntry)rawClasses.get(name);

            // Same raw-class path as in loadCode, so bytes supplied through defineClassFromBytes
            // take priority over the network.
            if (ce != null) {
                try {
                    loadedClass = super.defineClass(ce.classBuf, ce.start, ce.len);
                    if (ce.signers != null) {
                        setSigners(loadedClass, ce.signers);
                    }
                    return loadedClass;
                }  finally {
                    rawClasses.remove(name);
                }
            }

            if (verboseClassLoading) { 
                verbose(amh.getMessage("findclass.verbose.findclass",
                                Thread.currentThread().getName(), name)); 
            }
            SecurityManager securitymanager = System.getSecurityManager();
            if (securitymanager != null) {
                int i = name.lastIndexOf('.');
                if (i >= 0) {
                    securitymanager.checkPackageDefinition(name.substring(0, i));
                }
            }

            // For "pkg.Foo" the resource is "pkg/Foo.class", resolved against the code base.
            String resoureNameString = name.replace('.','/') + ".class";

            try {
                URL url = new URL(base, resoureNameString);
                if (verboseClassLoading) { 
                    verbose(amh.getMessage("findclass.verbose.openstream",
                                    url.toString(), name)); 
                }
                loadedClass = loadClass(name, url);
            } catch (FileNotFoundException filenotfoundexception) {
                errorMsg("filenotfound", name);
            } catch (ClassFormatError classformaterror) {
                errorMsg("fileformat", name);
            } catch (IOException ioexception) {
                errorMsg("fileioexception", name);
            } catch (Exception exception) {
                errorMsg("fileexception", exception.toString(), name);
            } catch (ThreadDeath threaddeath) {
                // ThreadDeath is rethrown so a stopped thread still terminates; every other
                // failure leaves loadedClass null.
                errorMsg("filedeath", threaddeath.toString(), name);
                throw threaddeath;
            } catch (Error error) {
                errorMsg("fileerror", error.toString(), name);
            }
        }
        return loadedClass;
    }

    // Gives access to the embedded resource loader.

    public AppletResourceLoader getResourceLoader() {
        return (resources);
    }

    private boolean resourceExists(URL url)
    {
        boolean exists = true;
        URLConnection urlcon;
        try {
            // resource exists case 1
            urlcon = url.openConnection();
            if (!(urlcon instanceof HttpURLConnection)) {
                // not HTTP: opening the stream shows the resource exists
                url.openStream().close();
                return exists;
            }
            // Redirects and other codes below 400 count as existing; 400 and above, or any
            // exception, mean it is missing.
            int rsCode =((HttpURLConnection) urlcon).getResponseCode();
            if (rsCode == HttpURLConnection.HTTP_OK) {
                return exists;
            }
            // resource might exists case 2
            if (rsCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                return exists;
            }
            // resource does not exist
            exists = false;

        } catch (Exception ex) {

            // resource does not exists case 2
            exists = false;

        }
        return exists;
    }

    public URL getResource(String name) {

        if (verboseClassLoading) {
            verbose(amh.getMessage("getresource.verbose.forname", name));
        }

        // Check the system class loader first.

        URL retval = getSystemResource ( name );
        if ( retval != null ) {
            if (verboseClassLoading) {
                verbose (amh.getMessage("getresource.verbose.found", name));
            }

            return ( retval );
        }

        // Check the local resources of this applet class loader.

        String u = resources.getResourceAsName(name);
        try {
            retval = new URL(u);
            // Only return the URL if the resource exists.

            if (!resourceExists(retval)) {
                retval = null;
            }

        } catch (Exception e) {

            retval = null;
        }
        return ( retval );
    }

    public InputStream getResourceAsStream(String name) {

        if (verboseClassLoading) {
            verbose ("AppletClassLoader.getResourceAsStream for name: " + name);
        }

        // Check the system class loader first.

        InputStream retval = getSystemResourceAsStream (name);
        if ( retval != null ) {
            if (verboseClassLoading) {
                verbose (amh.getMessage ("getresourceasstream.verbose", name));
            }

            return ( retval );
        }

        // Check the local resources of this applet class loader.

        return ( resources.getResourceAsStream ( name ) );
    }

    protected synchronized ThreadGroup getThreadGroup() {
        // A daemon group is destroyed once its last thread ends, so a new one is built here in
        // that case.
        if (threadGroup == null || threadGroup.isDestroyed()) {
            // If for whatever reason we're null, start all over again
            threadGroup = new AppletThreadGroup(base + "-threadGroup");
            threadGroup.setDaemon(true); // make it disappear when empty
            // Applet threads run at priority 4 at most.
            threadGroup.setMaxPriority(Thread.MIN_PRIORITY + 3);
        }
        return threadGroup;
    }

     private void debug(String message) {
        if (debug) {
            System.err.println(message);
        }
    }

    private void verbose(String message) {
        if (verboseClassLoading) {
            System.out.println(message);
        }
    }




    private static AppletMessageHandler amh =
        new AppletMessageHandler("appletclassloader");


    public void dumpState(PrintStream ps, int indent) {
        AppletGroup.dumpLine(ps, indent, toString());
        indent++;
        AppletGroup.dumpLine(ps, indent, "url = " + base);
        AppletGroup.dumpLine(ps, indent, "threadgroup = " + threadGroup);
        resources.dumpState(ps, indent);
    }
}
