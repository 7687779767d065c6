/*
 * Abstract base for call participants that adds no members to ParticipantInternal.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;

public abstract class CallParticipantImpl implements ParticipantInternal {
	 
	public CallParticipantImpl() {
	}
	  
}
