package com.ibm.commons.log;

/**
 * Base of the loggers of each module: subclasses hold their named LogMgr instances.
 */
public class Log {

    /** The log manager of this name (a java.util.logging logger of the same name). */
    public static LogMgr load(String name) {
        // Each call makes a new LogMgr, but Logger.getLogger returns the same shared logger for
        // the same name.
        return new LogMgr(name);
    }

    /** As load(name); the class is the logger's owner and plays no part in logging. */
    public static LogMgr load(String name, Class<?> owner) {
        return load(name);
    }

    /** The log manager named after a class. */
    public static LogMgr get(Class<?> owner) {
        // The logger is named after the fully qualified class name, such as
        // "com.ibm.commons.swt.SWTUtils".
        return load(owner.getName(), owner);
    }
}
