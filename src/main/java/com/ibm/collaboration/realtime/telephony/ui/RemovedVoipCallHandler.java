/*
 * Declares an empty class with no fields, methods or supertypes.
 */
package com.ibm.collaboration.realtime.telephony.ui;

public class RemovedVoipCallHandler   {
}
