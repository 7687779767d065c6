package com.ibm.collaboration.realtime.telephony.ui.internal;

/**
 * Grid video renderer for N-way calls, based on the table renderer.
 */
public class NwayGridVideoParticipantsRendererEx extends TableParticipantsRendererEx
{
	/**
	 * All behavior comes from TableParticipantsRendererEx.
	 */
	public NwayGridVideoParticipantsRendererEx(CallParticipantsViewerEx parent)
    {
        super(parent);
	}
}
