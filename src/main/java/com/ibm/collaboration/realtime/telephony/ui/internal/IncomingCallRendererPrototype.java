/*
 * Builds a fixed-size panel for an incoming call: the caller's canvas on the left and, beside it,
 * a column with the caller name above the accept and decline style call actions. All of it is
 * drawn from the parent viewer's call window. As a renderer it reports itself unsupported for any
 * participant list and for ongoing calls, has no selection, and returns its single canvas for any
 * participant id. update reloads the call actions.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.ui.widgets.IncomingCallActions;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.FontCache;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Renders an incoming call with the caller's canvas, name and call actions.
 */
public class IncomingCallRendererPrototype extends Composite implements ICallParticipantsRenderer {

    private Composite _callInformationContainer;

    private IncomingCallActions _incomingCallActions;

    private Label _callerNameLabel;

    private ParticipantInternal _participant;

    private CallParticipantCanvas _callParticipantCanvas;

    public IncomingCallRendererPrototype(CallParticipantsViewerEx callParticipantsViewerEx) {
        super(callParticipantsViewerEx, SWT.NONE);
        // The participant shown is the other party from the call window's helper, read once here.
        // Later changes are not reflected.
        _participant = callParticipantsViewerEx.getCallWindow().getHelper().getOtherParticipant();

        setBackground(ColorCache.getCachedColor("PARTICIPANT_GRADIENT_BOTTOM"));
        // Two columns: the canvas in one, the name-and-actions container in the other.
        GridLayout callLayout = new GridLayout(2, false);
        callLayout.marginTop = 14;
        callLayout.marginLeft = 14;
        setLayout(callLayout);

        _callParticipantCanvas = new CallParticipantCanvas(this, SWT.NONE, _participant);
        GridData canvasGridData = new GridData(SWT.CENTER, SWT.BEGINNING, false, false);
        _callParticipantCanvas.setLayoutData(canvasGridData);

        // Container for the caller name and the call actions.
        _callInformationContainer = new Composite(this, SWT.NONE);
        _callInformationContainer.setBackground(ColorCache.getCachedColor("PARTICIPANT_GRADIENT_BOTTOM"));
        GridData callInformationContainerGridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
        _callInformationContainer.setLayoutData(callInformationContainerGridData);

        // A single column, so the caller name stacks above the action widget.
        GridLayout callInfoLayout = new GridLayout(1, false);
        callInfoLayout.marginLeft = 5;
        callInfoLayout.verticalSpacing = 3;
        _callInformationContainer.setLayout(callInfoLayout);

        // SWT.WRAP lets a long caller name wrap within the container instead of widening it.
        _callerNameLabel = new Label(_callInformationContainer, SWT.WRAP | SWT.LEFT);
        _callerNameLabel.setBackground(ColorCache.getCachedColor("PARTICIPANT_GRADIENT_BOTTOM"));
        _callerNameLabel.setFont(FontCache.getCachedFont("TITLE_CALLER_NAME_FONT"));
        _callerNameLabel.setForeground(ColorCache.getCachedColor("FONT_COLOR"));
        _callerNameLabel.setText(callParticipantsViewerEx.getCallWindow().getCallerName());

        _incomingCallActions = new IncomingCallActions(_callInformationContainer, callParticipantsViewerEx.getCallWindow());

        // Asks the parent to lay out again now that all children exist, so the new panel gets
        // placed and sized.
        this.getParent().layout(true);

    }

    /**
     * Ignores both hints and the changed flag: the preferred size is always 390 by 180.
     */
    public Point computeSize(int hint, int hint2, boolean changed) {
        return new Point(390, 180);
    }

    public String getAccessibleText() {
        return null;
    }

    /**
     * Returns the caller's canvas whatever id is passed, since this renderer shows only one
     * participant.
     */
    public CallParticipantCanvas getParticipantCanvas(String participantId) {
        return _callParticipantCanvas;
    }

    public ParticipantInternal getSelectedParticipant() {
        return null;
	}

    public void update() {
        super.update();

        // The actions are reloaded only while the widget is alive. After disposal, update only
        // runs the base behaviour.
        if ((_incomingCallActions != null) && (!_incomingCallActions.isDisposed())) {
            _incomingCallActions.loadCallActions();
        }
    }

    /**
     * Called to determine if a viewer supports the UI represented by the viewer
     * 
     * @param participants the participants array to check
     * @return true if supported
     */
    public boolean isSupported(ParticipantInternal[] participants) {
        // Returns false for every input, so a participant-list check never selects this renderer.
        return false;
    }
    
    public boolean isSupportedOnGoingCall() {
		return false;
	}


    public void paint(GC gc) {
    }

    /**
	 * called when a participant joins the call
	 * @param participant the participant who joined.
	 */
    public void participantAdded(ParticipantInternal participant) {
	}

	@Override
	public void preserveVideoCanvasesOnDispose(boolean preserve) {
	}
}
