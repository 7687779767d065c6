/*
 * Checks whether the local user's published telephony status agrees with the calls actually
 * connected, then shows, grades and logs the result. isOffHook compares the person's status data
 * with "2", and isCallActive and countActiveCalls consider only connected calls whose provider
 * data is CallData. The same four-way comparison drives getDiagnosticState, dump and updateText.
 * The "clearStatus" link resets communications, drops calls and sets _droppedCalls. The next empty
 * callInfo while still off hook then asks whether to force the status reset, which clears the
 * awareness attribute and re-checks one second later.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.sti.STIService;
import com.ibm.collaboration.realtime.telephony.sti.event.CallInfoEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.STIEvent;
import com.ibm.collaboration.realtime.telephony.sti.service.CallData;
import com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STExtendedAttribute;

import java.util.List;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;

public class TelephonyStatusDiagnostic extends BaseCallDiagnostic {

	/**
	 * Null until createContents runs; updateText does nothing while it is null or disposed.
	 */
	private FormText _formText;
	/**
	 * Set to true by notifySTIEvent when an empty call list arrives while off hook; from then on
	 * getDiagnosticState returns 3 instead of 2 for that mismatch.
	 */
	private boolean _stuckOffHook;
	/**
	 * One-shot flag: set by resetCommunications and cleared by the first empty callInfo that
	 * arrives while off hook, so the reset prompt appears once per link click.
	 */
	private boolean _droppedCalls;

    private static final int TELEPHONE_STATUS_BUSY = 2;
	private static final int TELEPHONY_STATUS_KEY = 0x190;
	private static final String STATUS_DATA_KEY = "com.ibm.collaboration.realtime.telephony.status/status";
	/**
	 * Holds "2", because the status data is compared as a string and not as a number.
	 */
	private static final String TELEPHONE_BUSY = Integer.toString(TELEPHONE_STATUS_BUSY);

    @Override
    public void createContents(CallDiagnosticsHandler handler) {
		super.createContents(handler);
		
		//Create the content composite
		Composite area = handler.getParent();
		Composite advanced = new Composite(area, SWT.NONE);
		GridLayout grid = new GridLayout(1, false);
		advanced.setLayout(grid);
		advanced.setBackground(area.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		
		_formText = createFormText(advanced, handler);
		// Fills the text immediately so the panel shows the current state before any refresh.
		updateText();
	}
	
	@Override
	public int getDiagnosticState() {
		// Cases: off hook with no CallData calls gives 2, or 3 once stuck is recorded; on hook
		// with calls gives 3; any matching pair gives 1.
		boolean offHook = isOffHook();
		boolean activeCall = isCallActive();
		
		if ((offHook == true) && (activeCall == false)) {
			// request the current call list
			_handler.getService().getCalls();
			if (isStuckOffHook()) {
				return 3;
			}
			else {
			    return 2;
			}
		}
		else if ((offHook == false) && (activeCall == true)) {
			return 3;
		}
		
		return 1;
	}

	@Override
	public void dump(Logger logger) {
		StringBuilder sb = new StringBuilder();
		boolean offHook = isOffHook();
		boolean activeCall = isCallActive();
		
		if ((offHook == true) && (activeCall == false)) {
			sb.append("Telephony status is showing as \"on the phone\" but there are no active calls.")
				.append(lineSeparator);
		}
		else if ((offHook == false) && (activeCall == true)) {
			sb.append("Telephony status is showing as \"off the phone\" but there are active calls.")
				.append(lineSeparator);
		}
		else {
			// In this branch off hook means at least one CallData call is connected, so the count
			// is always 1 or more here.
			if (offHook) {
				sb.append("Telephony status is correct, ").append(countActiveCalls()).append(" active call(s).").append(lineSeparator);
			}
			else {
				sb.append("Telephony status is correct, no active calls.").append(lineSeparator);
			}
		}

		dump(logger, "Telephony Status", sb.toString());
	}
	
	@Override
	public void refresh() {
		// The form text is rebuilt before the superclass refresh runs.
		updateText();
		super.refresh();
	}

	@Override
	public void notifySTIEvent(STIEvent event) {
		if ("callInfo".equals(event.getType())) {
			// Only empty call lists matter. The cast assumes every "callInfo" event is a
			// CallInfoEvent.
			if (((CallInfoEvent)event).getCalls().size() == 0) {
				// Checking the parent's disposal keeps the dialog and refresh from running after
				// the view is closed.
				if (isOffHook() && _handler != null && ! _handler.getParent().isDisposed() ) {
					if (_droppedCalls) {
						// Cleared before the dialog is queued, so further empty callInfo events do
						// not open a second prompt.
						_droppedCalls = false;
						_handler.getParent().getDisplay().asyncExec(new Runnable() {
							public void run() {
								if (MessageDialog.openQuestion(_handler.getParent().getShell(), Messages.titleResetStatus, Messages.msgForceResetStatus)) {
									resetTelephonyStatus();
								}
							}
						});
					}
					_stuckOffHook = true;
					doRefresh();
				}
			}
		}
	}
	
	
	@Override
	public void notifyCallEvent(CallEvent event) {
		String eventType = event.getEventType();
		
		// Only these two event types trigger a refresh. The refresh runs in a Job one second
		// later, off the caller's thread.
		if ("participantConnected".equals(eventType) || "callTerminated".equals(eventType)) {
	    	Job refreshJob = new Job("RefreshTelephonyStatusDiagnostic") {
				protected IStatus run(IProgressMonitor monitor) {
			    	doRefresh();
					return Status.OK_STATUS;
				}
	    	};
			// we will wait 1 sec before refreshing the diagnostic
			refreshJob.schedule(1000); 
		}
	}

	@Override
	protected void handleLinkActivated(HyperlinkEvent event) {
		Object href = event.getHref();

		// Any other link href is ignored.
		if ("clearStatus".equals(href)) {
			resetCommunications();
		}
	}

	private void updateText() {
		if (_formText == null || _formText.isDisposed()) {
			return;
		}
		
		StringBuilder msg = new StringBuilder();
		msg.append("<form>");
		boolean offHook = isOffHook();
		boolean activeCall = isCallActive();
		
		if ((offHook == true) && (activeCall == false)) {
			msg.append(Messages.htmlStuckOffHook);
		}
		else if ((offHook == false) && (activeCall == true)) {
			msg.append(Messages.htmlStuckOnHook);
		}
		else {
			if (offHook) {
				msg.append(NLS.bind(Messages.htmlOffHook, Integer.valueOf(countActiveCalls())));
			}
			else {
				msg.append(Messages.htmlOnHook);
			}
		}

		msg.append("</form>");
		// parseTags is true so the form markup is rendered; expandURLs is false so bare URLs stay
		// plain text.
		_formText.setText(msg.toString(), true, false);
	}

	/**
	 * @return the _stuckOffHook
	 */
	private boolean isStuckOffHook() {
		return _stuckOffHook;
	}
	
	private boolean isOffHook() {
        PersonInternal me = getLocalTelephonyPerson();
        // Without a local telephony person the status counts as on hook, so only active calls can
        // produce a mismatch.
        if (me == null) {
        	return false;
        }
		String busyString = (String)me.getData(STATUS_DATA_KEY);
		return TELEPHONE_BUSY.equals(busyString);
	}

	private boolean isCallActive() {
		// Calls whose provider data is not CallData are skipped, so they never count as active.
		for (Call call : (List<Call>) (List) CallHandler.getConnectedCalls()) {
			if (call.getProviderData() instanceof CallData) {
				return true;
			}
		}
		return false;
	}

	private int countActiveCalls() {
		int count = 0;
		
		for (Call call : (List<Call>) (List) CallHandler.getConnectedCalls()) {
			if (call.getProviderData() instanceof CallData) {
				count += 1;
			}
		}
		return count;
	}

	private void resetCommunications() {
		// The order matters: communications are reset, calls are dropped, then the flag is set
		// before getCalls, so the reply to that request finds _droppedCalls true.
		STIService service = Activator.getDefault().getService();
		service.resetComm();
		
		// Drop any remaining phone connections that we are still aware of...
		service.dropAllCalls();
		_droppedCalls = true;
		
		// This will send a list of new calls
		service.getCalls();
	}

	private void resetTelephonyStatus() {
		PersonInternal me = getLocalTelephonyPerson();
		AwarenessService as = (AwarenessService) ((STSession)
				CommunityUtil.getProtocolSession(me.getCommunityId()))
	    		.getCompApi("com.lotus.sametime.awareness.AwarenessComp");
		// Publishes the telephony status attribute with a false value through the community's
		// awareness service.
		as.changeMyAttr(new STExtendedAttribute(TELEPHONY_STATUS_KEY, false));
    	Job refreshJob = new Job("RefreshTelephonyStatusDiagnostic") {
			protected IStatus run(IProgressMonitor monitor) {
				// the job runs outside the UI thread, so use the default display
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						refresh();
						// If the status still reads as off hook after the refresh, the failure
						// message is shown; a null parent shell is passed because this runs
						// outside the view.
						if (isOffHook()) {
							MessageDialog.openInformation(null, Messages.titleResetStatus, Messages.msgResetStatusFailed);
						}
					}
		    	});
				return Status.OK_STATUS;
			}
    	};
		// we will wait 1 sec before refreshing the diagnostic
		refreshJob.schedule(1000); 
	}
}
