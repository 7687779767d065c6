/*
 * Declares no methods, so it serves only as a type to refer to.
 */
package com.ibm.collaboration.realtime.telephony.device;

public interface VideoChatDeviceController {
}
