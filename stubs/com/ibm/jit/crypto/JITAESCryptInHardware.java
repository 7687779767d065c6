package com.ibm.jit.crypto;

/**
 * Stand-in for the vendor JVM's AES hardware switch: the machine architecture, and whether hardware
 * acceleration is turned off (system property "com.ibm.crypto.provider.doAESInHardware=false").
 */
final class JITAESCryptInHardware {

    static final String osArch = System.getProperty("os.arch");

    static final boolean disableHardwareAcceleration =
        "false".equalsIgnoreCase(System.getProperty("com.ibm.crypto.provider.doAESInHardware"));

    private JITAESCryptInHardware() {
    }
}
