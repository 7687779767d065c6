package com.ibm.jit.crypto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Assume;
import org.junit.Test;

/** Hardware AES is offered only on mainframe hardware, and only to the JVM's own crypto classes. */
public class JITFullHardwareCryptTest {

    @Test
    public void noHardwareOffOfMainframeAndNoInstanceForApplicationCode() {
        // On s390 hardware the answers differ, so there the test is skipped, not failed.
        Assume.assumeFalse(System.getProperty("os.arch").startsWith("s390"));
        assertFalse(JITFullHardwareCrypt.isSupportedByHardware("AES", "CBC"));
        assertFalse(JITFullHardwareCrypt.isSupportedByHardware("AES", "CFB8"));
        try {
            // This test runs as application code, so the request must end in SecurityException.
            JITFullHardwareCrypt.getCrypto("AES", "CBC", 128);
            fail("application classes may not obtain a hardware cipher");
        } catch (SecurityException expected) {
        }
    }
}
