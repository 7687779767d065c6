/*
 * Runnable contract for floor-control actions. Setters receive the selection, call id, participant
 * id and an ICallActionControl, and the action reports its own label and enabled state.
 */
package com.ibm.collaboration.realtime.telephony.ui.menu.extension;

import com.ibm.collaboration.realtime.telephony.ui.extension.ICallActionControl;

import org.eclipse.jface.viewers.ISelection;

public abstract interface FloorControlsMenuActionRunnable extends Runnable
{
	public abstract void setSelection(ISelection selection);

	public abstract String getLabel();

	public abstract void setCallID(String id);

	public abstract void setParticipantID(String id);

	public abstract void setCallActionControl(ICallActionControl ICallActionControl);

	public abstract boolean isEnabled();
}
