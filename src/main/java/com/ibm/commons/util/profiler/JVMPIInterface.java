package com.ibm.commons.util.profiler;

/**
 * The JVM profiling agent, when one is attached (named by the "com.ibm.commons.jvmpi" system
 * property); none is attached by default.
 */
public class JVMPIInterface {

    /** The instrumentation object of the attached agent, or null. */
    public static Object getInstrumentation() {
        // Reads the property table directly, so whatever object was stored under the key is
        // returned, not only strings.
        return System.getProperties().get("com.ibm.commons.jvmpi");
    }
}
