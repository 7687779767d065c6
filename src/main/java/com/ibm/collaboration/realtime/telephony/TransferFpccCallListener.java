package com.ibm.collaboration.realtime.telephony;

/** Listens to the consultation call of a first-party SIP transfer. */
public interface TransferFpccCallListener extends CallListener {
}
