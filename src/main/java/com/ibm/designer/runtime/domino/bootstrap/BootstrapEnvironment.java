package com.ibm.designer.runtime.domino.bootstrap;

import java.io.File;

/**
 * What the server's HTTP task tells the runtime when it starts: the program and data directories
 * (system properties "notes.program" and "lotus.domino.data", as the back end reads them), the
 * class loader of the shared libraries and the request handler it serves the runtime's URLs with.
 */
public class BootstrapEnvironment {

    /**
     * Created eagerly, so every caller gets the same object.
     */
    private static final BootstrapEnvironment instance = new BootstrapEnvironment();

    /**
     * Null until LCDEnvironment.createInstance sets it.
     */
    private LCDRequestHandler requestHandler;
    private ClassLoader libClassLoader;

    public static BootstrapEnvironment getInstance() {
        return instance;
    }

    public String getNotesProgramDir() {
        // Falls back to the JDK's home directory when the property is unset.
        return System.getProperty("notes.program", new File(System.getProperty("java.home")).getPath());
    }

    public String getNotesDataDir() {
        // Falls back to "notesdata" in the user's home, for example /home/u/notesdata.
        return System.getProperty("lotus.domino.data", new File(System.getProperty("user.home"), "notesdata").getPath());
    }

    public LCDRequestHandler getLCDRequestHandler() {
        return requestHandler;
    }

    public void setLCDRequestHandler(LCDRequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }

    /** The parent loader of the modules' class loaders: the one that loaded the runtime unless set. */
    public ClassLoader getLibClassLoader() {
        return libClassLoader != null ? libClassLoader : BootstrapEnvironment.class.getClassLoader();
    }

    public void setLibClassLoader(ClassLoader libClassLoader) {
        this.libClassLoader = libClassLoader;
    }
}
