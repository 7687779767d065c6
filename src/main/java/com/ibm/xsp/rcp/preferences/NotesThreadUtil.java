package com.ibm.xsp.rcp.preferences;

import lotus.notes.NotesThread;

/**
 * Utility class for managing a Notes thread.
 */
public class NotesThreadUtil {
    
    /**
     * Static helpers only, so no instances.
     */
    private NotesThreadUtil() {}
    
    /**
     * Init a Notes thread
     */
    public static void initThread() {
        // Each thread that calls Notes must call this first and pair it with termThread.
        NotesThread.sinitThread();
    }

    /**
     * Terminate a Notes thread
     */
    public static void termThread() {
        NotesThread.stermThread();
    }
}
