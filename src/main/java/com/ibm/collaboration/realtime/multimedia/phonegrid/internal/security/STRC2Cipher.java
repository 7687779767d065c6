package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security;

import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The media cipher used when FIPS mode is off: RC2 in CBC mode with PKCS#5 padding, keyed with
 * up to 1024 bits of the session key.
 */
public class STRC2Cipher extends STJceCipher
{
    private static final Logger _logger = Logger.getLogger(STRC2Cipher.class.getPackage().getName());

    /**
     * RC2 works on 8-byte blocks; this is also the length of the zero IV.
     */
    private static final int BLOCK_SIZE = 8;
    /**
     * 128 bytes is 1024 bits, RC2's longest key; longer session keys are cut to their first 128
     * bytes.
     */
    private static final int MAX_KEY_BYTES = 128;

    private SecretKeySpec _key = null;
    private int _effectiveBits;

    public STRC2Cipher()
    {
        super("RC2/CBC/PKCS5Padding");  //$NON-NLS-1$
    }

    public int getBlockSize()
    {
        return BLOCK_SIZE;
    }

    public void init(int mode, byte[] key)
    {
        int length = Math.min(key.length, MAX_KEY_BYTES);
        _key = new SecretKeySpec(key, 0, length, "RC2");  //$NON-NLS-1$
        // The effective key bits follow the used length, e.g. a 16-byte key gives 128.
        _effectiveBits = length * 8;
        // both directions start from a zero IV, which the whole-packet (old-style) stream needs
        // since it carries no IV; the per-packet style sends its IV and the receiver sets it
        try
        {
            _cipher.init(mode == STCipher.ENCRYPT_MODE ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, _key,
                new RC2ParameterSpec(_effectiveBits, new byte[BLOCK_SIZE]));
        }
        catch (Exception e)
        {
            _logger.severe("cipher error: " + e.getLocalizedMessage()); //$NON-NLS-1$
        }
    }

    public int getOutputSize(int inputLength)
    {
        // PKCS#5 always adds 1 to 8 bytes of padding: 13 bytes give 8 + 8 = 16, and 16 bytes give
        // 16 + 8 = 24.
        return (inputLength & ~(BLOCK_SIZE - 1)) + BLOCK_SIZE;
    }

    public void setIV(byte[] iv)
    {
        try
        {
            // Always sets up decryption with the same key and effective bits; only the receiving
            // side sets an IV.
            _cipher.init(Cipher.DECRYPT_MODE, _key, new RC2ParameterSpec(_effectiveBits, iv));
        }
        catch (Exception e)
        {
            _logger.severe("cipher error: " + e.getLocalizedMessage()); //$NON-NLS-1$
        }
    }
}
