package com.ibm.collaboration.realtime.telephony.internal;

import com.ibm.collaboration.realtime.telephony.ParticipantStatus;

/**
 * A marker that adds nothing to the public ParticipantStatus.
 */
public interface ParticipantStatusInternal extends ParticipantStatus {
}
