package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.telephony.device.DeviceEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.STIEvent;

import java.util.logging.Logger;

/**
 * This interface defined the contract for a single call diagnostic
 * component of the Call Diagnostics framework.
 */
public interface CallDiagnostic {

	/**
	 * The four STATE_ values are ordered by severity, from no state through OK and warning to
	 * error; callers report one of them from getDiagnosticState.
	 */
	public final int STATE_NONE = 0;
	public final int STATE_OK = 1;
	public final int STATE_WARNING = 2;
	public final int STATE_ERROR = 3;
	
	/**
	 * Returns the diagnostic state for this call diagnostic.
	 * 
	 * @return The diagnostic state for this call diagnostic.
	 */
	public int getDiagnosticState();

	/**
	 * Returns whether this diagnostic is visible.
	 * 
	 * @return Whether this diagnostic is visible.
	 */
	public boolean isVisible();
		
	/**
	 * Builds the UI for this call diagnostic.
	 * 
	 * @param handler A handler wrapper around the form that contains this diagnostic.
	 */
	public void createContents(CallDiagnosticsHandler handler );
	
	/**
	 * Dumps the content of this diagnostic.
	 * 
	 * @param logger The logger in which to write the content out to.
	 */
	public void dump(Logger logger);
	
	/**
	 * Resets the contents of this diagnostic.
	 */
	public void reset();
	
	/**
	 * Refresh the content of this diagnostic.
	 */
	public void refresh();
	
	/**
	 * Called by the handler when a CallEvent is sent to the STIService.
	 * 
	 * @param event The CallEvent that was sent to the STIService.
	 */
	public void notifyCallEvent(CallEvent event);
	
	/**
	 * Called by the handler when a DeviceEvent is sent to the STIService.
	 * 
	 * @param event The DeviceEvent that was sent to the STIService.
	 */
	public void notifyDeviceEvent(DeviceEvent event);
	
	/**
	 * Called by the handler when a STIEvent is sent to the STIService.
	 * 
	 * @param event The STIEvent that was sent to the STIService.
	 */
	public void notifySTIEvent(STIEvent event);
	
	/**
	 * Called by the handler when a CommunityLoginEvent is sent to the STIService.
	 * 
	 * @param event The CommunityLoginEvent that was sent to the STIService.
	 */
	public void notifyCommunityLoginEvent(CommunityLoginEvent event);
}
