/*
 * A video version of the one-to-one host: it puts in a video participant renderer and a layout
 * that insets the video only when names and status are shown. Unlike the parent, it throws away
 * and rebuilds the renderer on every participant change. It also resizes the participant canvas to
 * the call's video resolution whenever a caller looks the canvas up. The name-and-status flag is
 * read once from the plugin preferences when the object is built.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.device.VideoResolution;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class OneToOneVideoParticipantsRendererEx extends OneToOneParticipantsRendererEx {
    /**
     * Hides the inherited _participant, so the change check in this class's setParticipant
     * compares against this field only.
     */
    private ParticipantInternal _participant;
    boolean _hideNameStatus = true;

    public OneToOneVideoParticipantsRendererEx(CallParticipantsViewerEx viewer) {
        // A false "showNameStatus" preference means hide; the field's default of true is always
        // overwritten here.
        _hideNameStatus = TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean("showNameStatus") == false;
        _viewer = viewer;
        // Set before setParticipant runs, so the video layout is in place when the renderer is
        // built.
        _layout = new InternalVideoLayout();
        ParticipantInternal participant = _viewer.getCallWindow().getHelper().getOtherParticipant();
        if (participant != null) {
            setParticipant(participant);
        }
    }
    
    public CallParticipantCanvas getParticipantCanvas(String participantId) {
        if (_renderer != null && _renderer.getParticipant().getId().equalsIgnoreCase(participantId)) {
        	CallParticipantCanvas canvas = (CallParticipantCanvas) _renderer.getCanvas();
        	if(canvas != null) {
        		// make sure the canvas is also sized
                VideoResolution vr = TelephonyUtil.getVideoResolution(_viewer.getCallWindow().getCallID());
                // Resizing is skipped when the call has no known resolution or the canvas is
                // already disposed; the canvas is returned either way.
                if (vr != null && !canvas.isDisposed()) { 
                    canvas.setSize(vr.getWidth(), vr.getHeight());
                }
        	}
            
            return (canvas);
        }
        return null;
    }
    
    protected void setParticipant(ParticipantInternal participant) {
        if (participant != _participant) {
            _participant = participant;
            boolean isIncomingCall = _viewer.getCallWindow().isIncomingCall();
            
            if (_renderer != null) {
                // The old renderer is disposed before it is replaced, so its widgets do not
                // outlive the switch.
                _renderer.dispose();
            }
            
            _renderer = new CallParticipantVideoRendererEx(_viewer, participant, isIncomingCall, false);
            _renderer.setFocusedFloorControls(false);
            _renderer.setFocusedLivenames(true);
        }
    }

    public void preserveVideoCanvasesOnDispose(boolean preserve) {
        // The cast holds because setParticipant in this class only ever assigns a
        // CallParticipantVideoRendererEx.
        if (_renderer != null) { 
            ((CallParticipantVideoRendererEx)_renderer).preserveVideoCanvasesOnDispose(preserve);
        }
    }

    private class InternalVideoLayout extends InternalLayout {
        protected Point computeSize(Composite composite, int wHint, int hHint, boolean changed) {
          if (_renderer != null) {
            return _renderer.computeSize(wHint, hHint, changed);
          }
          else {
            // Fallback size, used only until a renderer exists.
            return new Point(352, 288);   
          }
        }
    
        protected void layout(Composite composite, boolean changed) {
          if (_renderer != null) {
            Rectangle r = composite.getClientArea();
            // adjust the layout if the name and status are visible
            if (!_hideNameStatus) {
                r.x += 14;
                r.y += 10;
                r.width -= MARGIN_LEFT + MARGIN_RIGHT;
                r.height -= 1;
            }
            // With names hidden, the renderer gets the whole client area unchanged.
            _renderer.layout(r, changed);
          }
        }
    
        protected boolean flushCache(Control control) {
          if (_renderer != null) {
            return _renderer.flushCache();
          }
          else {
            return true;
          }
        }
    }
}
