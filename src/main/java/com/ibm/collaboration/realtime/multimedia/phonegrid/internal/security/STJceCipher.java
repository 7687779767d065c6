/*
 * Wraps a javax.crypto.Cipher, by default AES in CBC mode with PKCS5 padding, behind the STCipher
 * interface. init stores the key but readies only encryption; decryption starts when setIV
 * supplies the IV, so decrypting needs init, then setIV, then doFinal. Failures are logged at
 * SEVERE and swallowed, leaving doFinal to return null.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security;

import java.security.Key;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This STJceCipher provides JCE (Java Cryptography Extension) services.
 *
 **/
class STJceCipher extends STCipher
{
    private static final Logger _logger = Logger.getLogger(STJceCipher.class.getPackage().getName());

    Cipher _cipher = null;
    private Key    _key = null;

    STJceCipher()
    {
        this("AES/CBC/PKCS5Padding");  //$NON-NLS-1$
    }

    STJceCipher(String transformation)
    {
        _logger.fine("JCE/FIPS cipher");  //$NON-NLS-1$
        try
        {
            _cipher = Cipher.getInstance(transformation);
        }
        catch(Exception e)
        {
            _logger.severe("cipher error: " + e.getLocalizedMessage()); //$NON-NLS-1$
        }
    }

    /**
     * Returns null when the JCE call throws, e.g. on bad padding or a cipher never initialised, so
     * callers must check the result.
     */
    public byte[] doFinal(byte[] input, int offset, int length)
    {
        byte[] output = null;
        try
        {
            output = _cipher.doFinal(input, offset, length);
        }
        catch (Exception e)
        {
            _logger.severe("cipher error: " + e.getLocalizedMessage()); //$NON-NLS-1$
        }
        return output;
    }

    public int getBlockSize()
    {
        return _cipher.getBlockSize();
    }

    public byte[] getIV()
    {
        return _cipher.getIV();
    }

    public int getOutputSize(int inputLength)
    {
        return _cipher.getOutputSize(inputLength);
    }

    public void init(int mode, byte[] key)
    {
        try
        {
            _key = new SecretKeySpec(key, "AES");  //$NON-NLS-1$
            // With no IV given, JCE picks one for CBC encryption and getIV then returns it for the
            // peer; DECRYPT_MODE only keeps the key here.
            if (mode == STCipher.ENCRYPT_MODE)
            {
                _cipher.init(Cipher.ENCRYPT_MODE, _key);
            }
        }
        catch (Exception e)
        {
            _logger.severe("cipher error: " + e.getLocalizedMessage()); //$NON-NLS-1$
        }
    }

    public void setIV(byte[] iv)
    {
        try
        {
            // Always reinitialises for decryption with the key saved by init, so calling this on
            // an encrypting instance switches it to decrypt.
            _cipher.init(Cipher.DECRYPT_MODE, _key, new IvParameterSpec(iv));
        }
        catch (Exception e)
        {
            _logger.severe("cipher error: " + e.getLocalizedMessage()); //$NON-NLS-1$
        }
    }
}
