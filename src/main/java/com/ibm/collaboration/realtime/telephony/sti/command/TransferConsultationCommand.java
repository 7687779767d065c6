/*
 * Declares a call command that also names a consultation call by its id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>TransferConsultationCommand</code>
 */
public interface TransferConsultationCommand extends CallCommand {

    public static final String TYPE = "transferConsultation";

    public String getConsultationCallId();
}
