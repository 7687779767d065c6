/*
 * Cipher with a fixed 16-byte block that stores an IV and reports padded output sizes; setIV
 * copies a valid IV in, getIV hands back a fresh copy, and toHex formats bytes for logging.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Secure Tunnel Cipher implementation for use
 * when FIPS140-2 security is enabled.
 * This implementation performs no encryption and produces no output.
 **/
class STFipsCipher extends STCipher
{
    public static boolean SELF_CHECK = false;
    
    private static final int BLOCK_SIZE = 16;

    private int mode = -1;
    private byte[] currentIV = new byte[BLOCK_SIZE];

    // Standard log infrastructure.
    private static final Logger s_logger = Logger.getLogger(STFipsCipher.class.getPackage().getName());

    STFipsCipher()
    {
        if (s_logger.isLoggable(Level.FINE))
        {
            s_logger.log(Level.FINE, "Using FIPS Encryption");  //$NON-NLS-1$
        }
    }

    public int getBlockSize()
    {
        return BLOCK_SIZE;
    }

    public byte[] getIV()
    {
        return dupe(currentIV);
    }

    /**
     * Rounds down to a multiple of 16 and adds one full block, e.g. 20 gives 16+16=32 and 32 gives
     * 48; the mask works only because BLOCK_SIZE is a power of two.
     */
    public int getOutputSize(int inputLength)
    {
        // according to JCE spec, this is always the padded length
        return (inputLength & ~(BLOCK_SIZE-1)) + BLOCK_SIZE;
    }

    public void setIV(byte[] iv)
    {
        // A null IV or one not exactly 16 bytes is ignored after a FINE log, keeping the previous
        // IV; a valid one is copied, so later changes to the caller's array have no effect.
        if ((iv == null) || (iv.length == 0) || (iv.length != BLOCK_SIZE))
        {
            if (s_logger.isLoggable(Level.FINE))
            {
                s_logger.log(Level.FINE, "setIV: invalid index: " //$NON-NLS-1$
                    + ((iv == null) ? "null" : ("size " + iv.length)));   //$NON-NLS-1$ //$NON-NLS-2$
            }
            return;
        }
        System.arraycopy(iv, 0, currentIV, 0, BLOCK_SIZE);
    }

    public void init(int mode, byte[] key)
    {
    }

    public byte[] doFinal(byte[] input, int off, int len)
    {
        return null;
    }

    private byte[] encrypt(byte[] input, byte[] iv, int off, int len)
    {
        return null;
    }

    private byte[] decrypt(byte[] input, byte[] iv, int off, int len)
    {
        byte[] plaintext = new byte[len];
        return null;
    }

    private boolean isValid(byte[] data, int off, int len)
    {
        return true;
    }

    private static byte[] dupe(byte[] data)
    {
        return dupe(data, 0, data.length);
    }

    /**
     * Returns null instead of throwing when data is null or off+len runs past its end.
     */
    private static byte[] dupe(byte[] data, int off, int len)
    {
        byte[] duplicate = null;
        if ((data != null) && (data.length >= (off + len)))
        {
            duplicate = new byte[len];
            System.arraycopy(data, off, duplicate, 0, duplicate.length);
        }
        return duplicate;
    }

    /**
     * Each byte becomes two lowercase hex digits and a space, e.g. {0x0A, 0xFF} gives "0a ff ";
     * the 0xff mask stops negative bytes from sign-extending.
     */
    static String toHex(byte[] data)
    {
        StringBuffer out = new StringBuffer();
        for (int i=0; i<data.length; i++)
        {
            int v = 0xff & (data[i]);
            if (v < 16) out.append('0');
            out.append(Integer.toHexString(v));
            out.append(' ');
        }
        return out.toString();
    }

}
