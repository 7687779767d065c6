/*
 * Call participant type for the UI, adding nothing to ParticipantInternal.
 */
package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;

public interface ICallParticipant extends ParticipantInternal {

}
