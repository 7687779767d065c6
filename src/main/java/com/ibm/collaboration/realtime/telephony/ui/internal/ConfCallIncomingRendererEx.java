package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class ConfCallIncomingRendererEx extends CallParticipantRendererEx {

	@SuppressWarnings("unused")
	protected CallParticipantsViewerEx _viewer;

	protected Rectangle _participantsRect;
	
	protected static int hNameFontsize;
	protected static int hpartsFontsize;
	private static int _bottomInviteFontHeight = 0;
	
	static {
		
		// Two samples, one with capitals and one with digits and hyphens; the taller of their
		// extents becomes the line height.
		final String SAMPLE1 = "AbcdeTF"; //$NON-NLS-1$
		final String SAMPLE2 = "1-2-3-4"; //$NON-NLS-1$
		
		// Filled first, since every font lookup below reads from these caches.
		FontColorUtils.populateAllCaches();
		
		// A GC on the default display used only for measuring, disposed at the end of this block.
		GC _gc = new GC(Display.getDefault());
		
		_gc.setFont(FontCache.getCachedFont("CONF_INCOMING_NAME_FONT")); //$NON-NLS-1$
		int h1, h2;
		h1 = _gc.textExtent(SAMPLE1).y;
		h2 = _gc.textExtent(SAMPLE2).y;

		hNameFontsize = Math.max(h1, h2);
		
		_gc.setFont(FontCache.getCachedFont("CONF_INCOMING_NAME_FONT")); //$NON-NLS-1$
        Point p = _gc.textExtent(SAMPLE1);
        int nH = p.y;
        p = _gc.textExtent(SAMPLE2);
        hpartsFontsize = Math.max(nH, p.y);
        
        // Outside high contrast this height stays 0, so computeSize adds nothing; for a text
        // extent of 15 it becomes 25.
        if (SwtUtils.usingHighContrast()) {
        	_gc.setFont(FontCache.getCachedFont("CONF_INCOMING_NUMBER_PARTICIPANTS_FONT")); //$NON-NLS-1$
        	_bottomInviteFontHeight = _gc.textExtent(SAMPLE1).y + 10; // Extra height for the bottom row: text height plus 10px
        }
		
		_gc.dispose();
		_gc = null;
	}


	public ConfCallIncomingRendererEx(CallParticipantsViewerEx aParentViewer, ParticipantInternal aParticipant) {
		super(aParentViewer, aParticipant, true, true);

		// Kept as its own field so paintNumberParticipants can reach the call window without
		// casting _parent.
		_viewer = aParentViewer;
		
		_debug = false;
	}

	@Override
	public void paint(GC gc) {
		
		drawRedRect(gc, _bounds);

		if (_canvas != null && !_canvas.isDisposed()) {
			drawRedRect(gc, _canvas.getBounds());
		}

		// Draw name
		drawRedRect(gc, _nameRect);
		paintName(gc);

		// Draw num participants
		drawRedRect(gc, _participantsRect);
		paintNumberParticipants(gc);
	}

	/**
	 * Empty on purpose, so no live-name support is added for this renderer.
	 */
	@Override
	protected void addLiveNameSupport() {
	}

	@Override
	protected void paintName(GC gc) {
		
		if (_nameRect == null) return ;
		
		int x, y;

		x = _nameRect.x;
		y = _nameRect.y;

		Font save = gc.getFont();
		Color savec = gc.getForeground();

		gc.setFont(FontCache.getCachedFont("CONF_INCOMING_NAME_FONT")); //$NON-NLS-1$
		gc.setForeground(ColorCache.getCachedColor("FONT_COLOR")); //$NON-NLS-1$
		gc.drawString(getDisplayName(gc, 0), x, y, true);

		gc.setFont(save);
		gc.setForeground(savec);
	}

	@Override
	protected String getDisplayName(GC gc, int maxWidth) {
		// Ignores both arguments and returns the whole display name without fitting it to a width;
		// paintName passes 0.
		return _participant.getPerson().getDisplayName();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		
		int computedHeight;
		
		// The width hint, height hint and changed flag are ignored; in high contrast with a
		// 25-pixel extra row the result is 393 by 193.
		computedHeight = 168; // fixed height of the visible area
		if (SwtUtils.usingHighContrast()) {
			computedHeight += _bottomInviteFontHeight; 
		}

		return new Point(393, computedHeight);
	}

	protected void paintNumberParticipants(GC gc) {

		if (_participantsRect == null) return ;
		
		int x, y;

		x = _participantsRect.x;
		y = _participantsRect.y;

		Font save = gc.getFont();
		Color savec = gc.getForeground();

		gc.setFont(FontCache.getCachedFont("CONF_INCOMING_NUMBER_PARTICIPANTS_FONT")); //$NON-NLS-1$
		gc.setForeground(ColorCache.getCachedColor("FONT_COLOR")); //$NON-NLS-1$
		
		String text = null;
		
		// Missed-call label, or the default incoming conference text
		if (((CallParticipantsViewerEx) _parent).getCallWindow().isMissedCall()) {
			text= Messages.incoming_conf_call_missed;
		} else {			
			text = Messages.incoming_conf_call_and_no_number_participants;
		}
		if (!_viewer.getCallWindow().isCallAccepted())	{
			gc.drawString(text, x, y, true);
		}

		gc.setFont(save);
		gc.setForeground(savec);
	}

	@Override
	public void layout(Rectangle bounds, boolean init) {
		
		_bounds = bounds;

		if (_canvas != null && !_canvas.isDisposed()) {

			// The canvas rectangle is only rebuilt on init or first use, so later layouts with
			// moved bounds keep the canvas where it was.
			if (init || _canvasRect == null) {
				_canvasRect = new Rectangle(bounds.x, bounds.y, 106, 106);
			}

			_canvas.setBounds(_canvasRect);

		} else {
			// Without a live canvas a zero rectangle is used, so the name starts at bounds.y + 8.
			_canvasRect = new Rectangle(0, 0, 0, 0);
		}

		// With bounds at (0,0), a 106 canvas and a name height of 16, the name is at y 114 and the
		// status line at 114 + 16 + 3 = 133.
		if (init || _nameRect == null) {
			_nameRect = new Rectangle(bounds.x, bounds.y
					+ _canvasRect.height + 8, 106, ConfCallIncomingRendererEx.hNameFontsize);
			
            _participantsRect  = new Rectangle(bounds.x, _nameRect.y + _nameRect.height + 3, 106, ConfCallIncomingRendererEx.hpartsFontsize);
		}
	}

}
