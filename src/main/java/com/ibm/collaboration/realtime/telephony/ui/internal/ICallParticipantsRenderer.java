package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Layout;

/**
 * A layout and painting strategy for the participants area of a call window.
 */
public interface ICallParticipantsRenderer {

	public abstract ParticipantInternal getSelectedParticipant();

	public abstract Layout getLayout();

	public abstract void paint(GC gc);

	public abstract boolean isSupported(ParticipantInternal[] participants);

	/* 
	 * Whether this renderer supports an ongoing call.
	 */
	public abstract boolean isSupportedOnGoingCall();

	public abstract void dispose();

	public abstract void participantAdded(ParticipantInternal participant);
	
	/**
	 * An implementation may ignore the id; the incoming-call renderer always returns its single
	 * canvas.
	 */
	public abstract CallParticipantCanvas getParticipantCanvas(String participantId);
	
	public abstract String getAccessibleText();
	
	/**
	 * If set, call {@link #dispose()} must not dispose the video canvas objects.
	 */
	public abstract void preserveVideoCanvasesOnDispose(boolean preserve);

}
