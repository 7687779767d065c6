/*
 * Renders a participant for video by passing the parent and participant to CallParticipantRenderer
 * with both boolean flags false, and creates its canvas exactly as the parent class does.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;

import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class CallParticipantVideoRenderer extends CallParticipantRenderer {

	public CallParticipantVideoRenderer(Composite parent,
            ParticipantInternal p) {
        super(parent, p, false, false);
    }
	
	@Override
	protected Canvas createParticipantCanvas(Composite parent, ParticipantInternal _p) {
		return super.createParticipantCanvas(parent, _p);
	}
}
