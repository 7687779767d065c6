package com.ibm.jit.crypto;

/**
 * Stand-in for the vendor JVM's hardware digest: the GHASH step of the mainframe's KIMD
 * instruction, which only that JVM provides natively (called only on s390/s390x).
 */
final class JITFullHardwareDigest {

    private JITFullHardwareDigest() {
    }

    static native void z_kimd(byte[] in, int length, int offset, byte[] parameterBlock, int functionCode);
}
