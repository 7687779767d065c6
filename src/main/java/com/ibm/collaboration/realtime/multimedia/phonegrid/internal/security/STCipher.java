/*
 * Abstract block cipher for encrypting and decrypting byte arrays, with a static factory that
 * picks the implementation from a FIPS flag: true yields the JCE-backed AES cipher, false the RC2
 * cipher. Callers pass ENCRYPT_MODE or DECRYPT_MODE and a key to init, exchange the IV through
 * getIV and setIV, then run doFinal on the data.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Secure Tunnel Cipher.
 * <p>
 * Implements secure encryption of SIP endpoints. Supports FIPS/RC2
 **/
public abstract class STCipher
{
    
    // Standard log infrastructure.
    private static final Logger s_logger = Logger.getLogger(STCipher.class.getPackage().getName());

    protected STCipher()
    {
    }

    /**
     * Encrypt-mode.
     **/
    public static final int ENCRYPT_MODE = 0;

    /**
     * Decrypt-mode.
     **/
    public static final int DECRYPT_MODE = 1;


    /**
     * Instantiate a Secure Tunnel Cipher object.
     *
     * @return STCipher
     **/
    public static STCipher getInstance(boolean fipsEnabled)
    {
        if (fipsEnabled)
        {
            
            if (s_logger.isLoggable(Level.FINE))
            {
                s_logger.log(Level.FINE, "Using FIPS compatible encryption");  //$NON-NLS-1$
            }
            return new STJceCipher();
        }
        else 
        {
            return new STRC2Cipher();
        }
        
    }


    abstract public int getBlockSize();

    /**
     * The mode is one of this class's own ENCRYPT_MODE or DECRYPT_MODE values, not the
     * javax.crypto.Cipher constants.
     */
    abstract public void init(int mode, byte[] key);

    abstract public byte[] getIV();

    abstract public int getOutputSize(int inputLength);

    abstract public void setIV(byte[] iv);

    abstract public byte[] doFinal(byte[] input, int offset, int length);

    /**
     * Processes the whole array from offset 0, so a null input throws NullPointerException here.
     */
    public byte[] doFinal(byte[] input)
    {
        return doFinal(input, 0, input.length);
    }

}
