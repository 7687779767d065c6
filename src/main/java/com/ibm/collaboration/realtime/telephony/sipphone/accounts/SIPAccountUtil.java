/*
 * Overwrites a password character array with NUL characters so the secret no longer remains in it;
 * null input is ignored.
 */
package com.ibm.collaboration.realtime.telephony.sipphone.accounts;

import com.ibm.collaboration.realtime.util.Tested;

import java.util.Arrays;

public class SIPAccountUtil
{
    private SIPAccountUtil()
    {
    }

    @Tested
    public static void zeroMemory(char[] buffer)
    {
        if (buffer != null)
        {
            Arrays.fill(buffer, '\0');
            buffer = null;
        }
    }
}
