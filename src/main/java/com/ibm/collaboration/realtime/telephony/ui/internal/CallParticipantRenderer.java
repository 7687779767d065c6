package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/** An SWT custom widget that renders a call participant.
 *
 * The widget contains a canvas and two labels; one gives the name of the call
 * participant and the other gives the participant's connection status.
 *
 */

public class CallParticipantRenderer extends Composite
{

    private Canvas _canvas;
    private AbstractCallParticipantLabel _name, _status;
    private final ParticipantInternal _participant;
    private final boolean _conference, _moderator;

    /** Whether the participant is shown as connected; selects the background color.
     */
    private boolean _connected;

    /**
     * Layout margins and gaps.
     */
    public static final int
                          MARGIN_WIDTH = 10,
                          MARGIN_HEIGHT = 10,
                          VERT_GAP_BIG = 8, // Between canvas and name labels.
                          VERT_GAP_SMALL = 4, // Between the two labels.
                          HORZ_GAP = 10; // Between canvas and the two labels.

    /** Populate the font and color caches once, before the first participant widget is created.
     */
    static
    {
        FontColorUtils.populateAllCaches();
    }

    public CallParticipantRenderer (Composite parent, ParticipantInternal participant, boolean conference,
        boolean moderator)
    {
        // The style is SWT.NONE; the fields read by createContents are assigned before it runs,
        // since the factory methods and computeBackground depend on them.
        super (parent, SWT.NONE);
        _participant = participant;
        _conference = conference;
        _moderator = moderator;
        // Runs once per instance; _connected is still false here, so the first background is the
        // disconnected color until setConnected is called.
        createContents();
    }

    /** Set whether widget should indicate that corresponding call participant is connected.
     */
    public void setConnected (boolean connected)
    {
        // The field must be set before computeBackground, which reads it.
        _connected = connected;
        setBackground (computeBackground());
        // The labels are created in createContents, so this must not be called before construction
        // completes.
        _name.setConnected (connected);
        _status.setConnected (connected);
    }

    protected void createContents()
    {
        FormLayout layout = new FormLayout();
        layout.marginWidth = MARGIN_WIDTH;
        layout.marginHeight = MARGIN_HEIGHT;
        setLayout (layout);

        // The widget and the canvas start off with the same background color.
        Color color = computeBackground();
        setBackground (color);

        // Next, lay out the left most canvas component in the rendering.
        _canvas = createParticipantCanvas (this, _participant);
        FormData canvasData = new FormData();
        // The canvas is offset from the left edge by the moderator icon width, so every row keeps
        // the canvas in the same column whether or not an icon is drawn.
        canvasData.left = new FormAttachment( 0,AbstractCallParticipantLabel.s_wModeratorIcon);
        canvasData.top = new FormAttachment( 0,0);
        _canvas.setLayoutData (canvasData);
        _canvas.setBackground (color);

        // Then prepare the name label, right of the canvas, or below it in a conference.
        _name = createNameLabel (this, _participant, _conference, _moderator);
        FormData nameData = new FormData();
        // In a conference the labels stack under the canvas at the left margin; otherwise they sit
        // HORZ_GAP pixels to the right of it, top-aligned with it.
        nameData.left = _conference ? new FormAttachment(0, 0) : new FormAttachment (_canvas, HORZ_GAP);
        nameData.top = _conference ? new FormAttachment (_canvas, VERT_GAP_BIG) : new FormAttachment (0, 0);
        _name.setLayoutData (nameData);

        // And the status label, below the name label.
        _status = createStatusLabel (this, _participant, _conference, _moderator);
        FormData statusData = new FormData();
        statusData.left = _conference ? new FormAttachment(0, 0) : new FormAttachment (_canvas, HORZ_GAP);
        // The status always hangs below the name, so the name label must be created and laid out
        // first.
        statusData.top = new FormAttachment (_name,VERT_GAP_SMALL);
        _status.setLayoutData (statusData);
    }

    // The following 3 create methods can be overridden in a subclass.

    protected Canvas createParticipantCanvas( Composite parent, ParticipantInternal participant )
    {
        // Subclasses may return any Canvas; getCanvas exposes whatever is returned here.
        return new CallParticipantCanvas (parent, SWT.NONE, participant);
    }

    protected AbstractCallParticipantLabel createNameLabel (Composite parent, ParticipantInternal participant,
        boolean conference, boolean moderator)
    {
        return new CallParticipantName (parent, participant, conference, moderator);
    }

    protected AbstractCallParticipantLabel createStatusLabel( Composite parent, ParticipantInternal participant,
        boolean conference, boolean moderator )
    {
        return new CallParticipantStatus (parent, participant, conference, moderator);
    }

    private Color computeBackground()
    {
        // Connected rows use the view background; disconnected rows use the gradient top color,
        // the same rule the status label applies.
        return _connected
        ? ColorCache.getCachedColor ("PARTICIPANT_VIEW_BACKGROUND")
        : ColorCache.getCachedColor ("PARTICIPANT_GRADIENT_TOP");
    }

    public ParticipantInternal getParticipant()
    {
        return _participant;
    }

    public Canvas getCanvas()
    {
        return _canvas;
    }
}
