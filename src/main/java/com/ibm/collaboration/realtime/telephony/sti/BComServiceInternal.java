/*
 * Service type numbers kept in one place, so channel and service calls use matching values.
 */
package com.ibm.collaboration.realtime.telephony.sti;

public interface BComServiceInternal
{
    public static final int BCOM_SERVICE = 38203;
    public static final int ADMIN_SERVICE = 38204;
    public static final int TAS_SERVICE = 38205;
}
