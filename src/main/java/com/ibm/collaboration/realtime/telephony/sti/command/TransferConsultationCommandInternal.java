/*
 * Adds the setter for the consultation call id read by the transfer-consultation command's getter.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>TransferConsultationCommandInternal</code>
 */
public interface TransferConsultationCommandInternal extends TransferConsultationCommand, CallCommandInternal {

    public void setConsultationCallId(String transferToCallId);
}
