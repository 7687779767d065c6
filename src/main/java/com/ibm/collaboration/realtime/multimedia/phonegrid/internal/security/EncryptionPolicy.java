/*
 * Bundles one set of SRTP encryption settings so they can be passed around as a single value. The
 * constructor fills every field at once and always marks the policy as SRTP; the getters only read
 * those fields back. toString prints every setting except the key bytes. A static helper renders a
 * byte array as hexadecimal text.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security;

import java.math.BigInteger;

/**
 * Contains the encryption Policy that is passed around.
 * Only really needed for SRTP. Add to be generic enough 
 * for other encryption types in the future
 */
public class EncryptionPolicy
{

    
    /**
     * Codes for getEncryptionType; the constructor here only ever assigns SRTP, so the two Secure
     * Tunnel codes are never set by this class itself.
     */
    public static final int ST_FIPS     = 0;         // Secure Tunnel FIPS encryption type
    public static final int ST_RC2      = 1;         // Secure Tunnel RC2 encryption type
    public static final int SRTP        = 2;         // SRTP encryption type
    
    
    //The RTC encryption policy
    int srtpCipherType              = -1;
    int srtpCipherKeyLength         = -1;
    
    int srtpAuthType                = -1;
    int srtpAuthKeyLength           = -1;
    int srtpAuthTagLength           = -1;
    
    int srtpSecurity                = -1;
    
    /**
     * The constructor stores the caller's array as is and getSRTPKey returns that same reference,
     * so changing the array outside also changes this policy's key.
     */
    byte[] srtpKey                  = null;
    int encryptionType              = -1;
    
    /**
     * Initialize the encryption policy with SRTP
     * @param type
     * @param keyLength
     * @param authType
     * @param authKeyLength
     * @param authTagLength
     * @param srtpSecurity
     * @param srtpKey
     */
    public EncryptionPolicy(int type, int keyLength, int authType,
                            int authKeyLength, int authTagLength,
                            int srtpSecurity, byte[] srtpKey)
    {
        
        srtpCipherType      = type;
        srtpCipherKeyLength = keyLength;
        
        srtpAuthType        = authType;
        srtpAuthKeyLength   = authKeyLength;
        srtpAuthTagLength   = authTagLength;
        
        this.srtpSecurity   = srtpSecurity;
        this.srtpKey        = srtpKey;
        
        
        // Set whatever values the parameters carry; no parameter selects the encryption type.
        encryptionType = SRTP;
    }
    
    public int getSRTPCipherType()
    {
        return srtpCipherType;
    }
    
    public int getSRTPCipherKeyLength()
    {
        return srtpCipherKeyLength;
    }
    
    public int getSRTPAuthType()
    {
        return srtpAuthType;
    }
    
    public int getSRTPAuthKeyLength()
    {
        return srtpAuthKeyLength;
    }
    
    /**
     * Returns the SRTP authentication tag length.
     * @return
     */
    public int getSRTPAuthTagLength()
    {
        return srtpAuthTagLength;
    }
    
    /**
     * Returns the SRTP security type.
     * @return
     */
    public int getSRTPSecurityType()
    {
        return srtpSecurity;
    }
    
    /**
     * Returns the SRTP Key.
     * @return
     */
    public byte[] getSRTPKey()
    {
        return srtpKey;
    }

    /**
     * Returns the encryption type.
     * @return
     */
    public int getEncryptionType()
    {
        return encryptionType;
    }
    
    /**
     * Returns a string representation of the encryption policy.
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();    
        
        buffer.append("EncryptionPolicy(");
        buffer.append("cipherType=" + srtpCipherType + ",");
        buffer.append("cipherKeyLength=" + srtpCipherKeyLength + ",");
        buffer.append("authType=" + srtpAuthType + ",");
        buffer.append("authKeyLength=" + srtpAuthKeyLength + ",");
        buffer.append("authTagLength=" + srtpAuthTagLength + ",");
        buffer.append("srtpSecurity=" + srtpSecurity + ",");

        // Only whether a key is present is shown, never its bytes, so logging a policy does not
        // print key material.
        buffer.append("srtpKey=" + (srtpKey == null ? "null" : "[hidden]") + ",");
        buffer.append("encryptionType=" + encryptionType + ")");

        
        return buffer.toString();
    }

    
    /**
     * Utility method to return the value of an octet string as a human 
     * readable hexidecimal string.
     * 
     * @parm  byteArray the byte[] to render as a string  
     * @return the String representation of the array 
     **/
    public static String byteArrayToString(byte[] byteArray) {
        // BigInteger reads the bytes as a signed big-endian number. For example, {0x01,
        // (byte)0xFF} is 511 and becomes "1ff", {0x00, 0x0A} loses its leading zero and becomes
        // "a", and {(byte)0xFF} is -1 and becomes "-1". A zero-length array makes the BigInteger
        // constructor throw NumberFormatException.
        BigInteger bi = new BigInteger(byteArray);
        return bi.toString(16);
    }//byteArrayToString()
    
    
}//class
