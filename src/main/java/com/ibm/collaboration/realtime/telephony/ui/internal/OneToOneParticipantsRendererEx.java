/*
 * Chooses and hosts a single per-participant renderer for a call with one remote party, and hands
 * painting, sizing and layout to it. The constructor and participantAdded pass the remote
 * participant to setParticipant, which creates the renderer once and afterwards only retargets it.
 * The inner layout reads the shared _renderer field and falls back to a fixed size while it is
 * still null. dispose releases the renderer and drops the viewer and layout, so methods that reach
 * the viewer should not be called after it.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class OneToOneParticipantsRendererEx implements ICallParticipantsRenderer {
    
    protected CallParticipantsViewerEx _viewer;
    protected CallParticipantRendererEx _renderer;
    protected InternalLayout _layout;
    protected ParticipantInternal _participant;
    
    /**
     * Leaves every field null, so a subclass using this constructor must set _viewer and _layout
     * itself before it calls setParticipant.
     */
    public OneToOneParticipantsRendererEx() {
    }
    
    public OneToOneParticipantsRendererEx(CallParticipantsViewerEx viewer) {
        _viewer = viewer;
        _layout = new InternalLayout();
        
        // The renderer is created here only when the helper already knows the other party;
        // otherwise creation waits for participantAdded.
        ParticipantInternal participant = _viewer.getCallWindow().getHelper().getOtherParticipant();
        if (participant != null) {
            setParticipant(participant);
        }
    }
    
    /**
     * Selection is not tracked in this view, so callers always get null.
     */
    public ParticipantInternal getSelectedParticipant() {
        return null;
    }

    public Layout getLayout() {
        return _layout;
    }

    public void paint(GC gc) {
        if (_renderer != null) {
            _renderer.paint(gc);
        }
    }
    
    public void participantAdded(ParticipantInternal participant) {
        // Notifications about the local user are ignored, so the renderer keeps showing the remote
        // party.
        if(!participant.isLocalUser()){
            setParticipant(participant);
        }
    }
    
    public void dispose() {
        if (_renderer != null) {
            _renderer.dispose();
            _renderer = null;
        }
        _viewer = null;
        _layout = null;
    }
    
    public boolean isSupported(ParticipantInternal[] participants) {
        boolean isSupported = false;

        // Verify the call is not a conference call and the participants array is known and contains up to 2 participants
        if ( (!_viewer.getCallWindow().getHelper().isConferenceCall()) && ((participants != null) && (participants.length <= 2)) )
            isSupported = true;

        return isSupported;
    }
    
    public boolean isSupportedOnGoingCall() {
        return false;
    }

    public CallParticipantCanvas getParticipantCanvas(String participantId) {
        // Participant ids are compared without regard to case; any other id, or having no renderer
        // yet, yields null.
        if (_renderer != null && _renderer.getParticipant().getId().equalsIgnoreCase(participantId)) {
            return (CallParticipantCanvas) _renderer.getCanvas();
        }
        return null;
    }
    
    public String getAccessibleText() {
        return _renderer.getFocusAccessibleText();
    }

    protected void setParticipant(ParticipantInternal participant) {
        // The check compares references, so passing the same participant object again does nothing
        // and repeated participantAdded calls rebuild nothing.
        if (participant != _participant) {
            _participant = participant;
            boolean isIncomingCall = _viewer.getCallWindow().isIncomingCall();
            
            // An existing renderer is reused and just pointed at the new participant, so the
            // renderer class chosen on the first call stays fixed.
            if (_renderer != null) {
                _renderer.setParticipant(participant);
            }
            else {    
                int numParticipants = _viewer.getCallWindow().getHelper().getParticipantCount() - 1;  // the count includes the local user so subtract 1
                boolean isConferenceCall = _viewer.getCallWindow().getHelper().isConferenceCall();
                // For example, a count of 2 leaves 1 remote party, so a two-party call gets the
                // standard renderer. An incoming call with a count of 4 (3 remote) gets the
                // incoming conference renderer. Outgoing calls always get the standard renderer.
                if((numParticipants <= 1 && !isConferenceCall) || !isIncomingCall)
                    _renderer = new CallParticipantRendererEx(_viewer, participant, isIncomingCall, false);
                else 
                    _renderer = new ConfCallIncomingRendererEx(_viewer, participant);
                
                _renderer.setFocusedFloorControls(false);
                _renderer.setFocusedLivenames(true);
            }
        }
    }

    public void preserveVideoCanvasesOnDispose(boolean b) {
        // nothing to preserve for a non-video renderer
    }

    /**
     * Size and layout requests go to whichever renderer exists; 393 by 168 is used only before one
     * is created.
     */
    protected class InternalLayout extends Layout implements PositionConstants {
        protected Point computeSize(Composite composite, int wHint, int hHint, boolean changed) {
          if (_renderer != null) {
            return _renderer.computeSize(wHint, hHint, changed);
          }
          else {
            return new Point(393, 168);
          }
        }
    
        protected void layout(Composite composite, boolean changed) {
          if (_renderer != null) {
            Rectangle r = composite.getClientArea();
            // For example, a 400 by 200 client area becomes a rectangle at (14, 10) of 398 by 199,
            // since MARGIN_LEFT plus MARGIN_RIGHT is 2.
            r.x += 14;
            r.y += 10;
            r.width -= MARGIN_LEFT + MARGIN_RIGHT;
            r.height -= 1;
            _renderer.layout(r, changed);
          }
        }
    
        protected boolean flushCache(Control control) {
          if (_renderer != null) {
            return _renderer.flushCache();
          }
          else {
            // With no renderer there is no cache to flush, and true is reported.
            return true;
          }
        }
    }

	/**
	 * Returns null before any participant has arrived and after dispose.
	 */
	public CallParticipantRendererEx getRenderer() {
		return _renderer;
		}
}
