/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.ibm.collaboration.realtime.telephony.sipphone.customutills;

public class LiveTextChat {

}
