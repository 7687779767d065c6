/*
 * A label with no text, no accessible name, description or help, and no context menu, whose look
 * follows the call state. Its background depends on isConnected, while its font and foreground
 * depend on isConference. Accessible label change notifications are dropped by an empty override.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.FontCache;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;

public class ConferenceStatus extends AbstractCallParticipantLabel {

	public ConferenceStatus(Composite parent, int style) {
		// The style argument is ignored; the superclass gets a null second argument and fixed
		// flags, and init runs only after that constructor returns.
		super(parent, null, true, false,false,false);
		init();
	}

	@Override
	protected Color computeBackground() {
		return isConnected() ? ColorCache.getCachedColor("PARTICIPANT_VIEW_BACKGROUND") //$NON-NLS-1$
				: ColorCache.getCachedColor("PARTICIPANT_GRADIENT_TOP"); //$NON-NLS-1$
	}

	@Override
	protected Font computeFont() {
		return isConference() ? FontCache.getCachedFont("PARTICIPANT_STATUS_FONT") //$NON-NLS-1$
				: FontCache.getCachedFont("PARTICIPANT_STATUS_FONT_SINGLE"); //$NON-NLS-1$
	}

	@Override
	protected Color computeForeground() {
		return isConference() ? ColorCache.getCachedColor("PARTICIPANT_STATUS_FONT_COLOR") //$NON-NLS-1$
				: ColorCache.getCachedColor("PARTICIPANT_NAME_FONT_COLOR"); //$NON-NLS-1$
	}

	@Override
	protected String getAccessibleDescription() {
		return null;
	}

	@Override
	protected String getAccessibleHelp() {
		return null;
	}

	@Override
	protected String getAccessibleName() {
		return null;
	}

	@Override
	protected String getText() {
		return null;
	}

	@Override
	protected void setContextMenu() {
		// Do nothing
	}

	@Override
	protected void notifyAccessibleLabelChangeEvent() {
	}

}
