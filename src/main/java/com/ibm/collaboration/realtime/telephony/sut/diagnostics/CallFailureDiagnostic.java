/*
 * Tracks a per-call history of telephony events and reports whether any tracked call has ended up
 * in an error state. Client CallEvents and STI server events are both routed to SUTCall records
 * keyed by call id. STI events are matched to a call id through the call manager's id table, which
 * is read by reflection once a ServiceEvent reports the service available. Events that fail a call
 * mark its record, and getDiagnosticState, updateText and dump summarize the records. While the
 * diagnostic is disabled, every notify method returns at once, so the id table is captured only
 * while it is enabled.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.service.CallId;
import com.ibm.collaboration.realtime.telephony.sti.event.CallFailedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.CallStartedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceJoinedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceLockedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceStartedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceStoppedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceUnlockedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.FailedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.STIEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.TerminatedEvent;
import com.ibm.collaboration.realtime.telephony.sti.service.CallData;
import com.ibm.collaboration.realtime.telephony.sti.service.STICallServiceProvider;
import com.ibm.collaboration.realtime.telephony.sti.service.STIUtil;
import com.ibm.collaboration.realtime.telephony.sti.service.SUTCallManager;
import com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormText;

public class CallFailureDiagnostic extends BaseCallDiagnostic {

	/**
	 * Set only through setEnabled. When false, both notify methods do nothing and
	 * getDiagnosticState returns 0.
	 */
	private boolean _enableDiagnostic;
	/**
	 * Keyed by call id. Entries are created by getSUTCall and removed only by reset or by a
	 * callTerminated event on a call whose state is still 0.
	 */
	private Map<String, SUTCall> _sutCalls = new HashMap<String, SUTCall>();
	/**
	 * The call manager's own table, obtained by reflection, so it reflects that manager's later
	 * changes. It stays null until an available ServiceEvent arrives and is cleared when the
	 * service becomes unavailable; getCallId resolves nothing while it is null.
	 */
	private Hashtable<String, CallId> _callIds;
	private FormText _formText;
	private SUTCallViewer _callViewer;

	/** our class name for logging purposes */
	private static final String sourceClass = CallFailureDiagnostic.class
			.getName();

	/** our logger */
	private static final Logger logger = Logger.getLogger(sourceClass);

	/**
	 * Passes save=false so reading the preference at construction does not write it back.
	 */
	public CallFailureDiagnostic() {
		boolean enable = Activator.getDefault().getPrefAsBoolean(
				"enableCallFailureDiagnostic");
		setEnabled(enable, false);
	}

	@Override
	public void createContents(final CallDiagnosticsHandler handler) {
		super.createContents(handler);
		Composite parent = handler.getParent();
		GridLayout layout;
		GridData data;

		Composite composite = new Composite(parent, SWT.NONE);
		layout = new GridLayout(1, false);
		composite.setLayout(layout);
		composite.setBackground(parent.getDisplay().getSystemColor(
				SWT.COLOR_INFO_BACKGROUND));

		// The form text must be assigned before updateText, which returns early while it is null.
		_formText = createFormText(composite, handler);
		updateText();
		final Button btnEnable = new Button(composite, SWT.CHECK);
		btnEnable.setBackground(composite.getBackground());
		btnEnable.setText(Messages.enableCallFailureDiagnostic);
		data = new GridData(GridData.FILL_HORIZONTAL);
		btnEnable.setLayoutData(data);
		// The check box starts from the current flag, and toggling it persists the new value with
		// save=true.
		btnEnable.setSelection(_enableDiagnostic);
		btnEnable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean enabled = btnEnable.getSelection();
				setEnabled(enabled, true);
			}
		});
		// The viewer exists only in advanced mode, which is why refresh checks it for null.
		if (Activator.isShowAdvancedDiagnostics()) {
			_callViewer = new SUTCallViewer(composite, this);
			data = new GridData(GridData.FILL_HORIZONTAL);
			_callViewer.getComposite().setLayoutData(data);
		}
	}

	@Override
	public int getDiagnosticState() {
		// Returns 0 when disabled, 3 when any tracked call has a non-zero state, and 1 otherwise,
		// including when no calls are tracked.
		if (!_enableDiagnostic) {
			return 0;
		}

		for (SUTCall sc : _sutCalls.values()) {
			if (sc.getCallState() != 0) {
				return 3;
			}
		}
		return 1;
	}

	@Override
	public void dump(Logger logger) {
		// Logs nothing when no calls are tracked. Separators go only between calls, not after the
		// last one.
		if (!_sutCalls.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			Iterator<SUTCall> it = _sutCalls.values().iterator();
			while (it.hasNext()) {
				SUTCall sc = it.next();
				sc.dump(builder);
				if (it.hasNext()) {
					builder.append(lineSeparator);
				}
			}
			dump(logger, "Sametime Unified Telephony Calls", builder.toString());
		}
	}

	@Override
	public void reset() {
		_sutCalls.clear();
	}

	@Override
	public void notifyCallEvent(CallEvent ce) {
		if (!_enableDiagnostic) {
			return;
		}
		String callId = ce.getCallId();
		// Events without a call id are only logged.
		if (callId != null) {
			SUTCall call = getSUTCall(callId);
			call.handleEvent(ce);
			checkCallState(call);
			// Only a call that ended cleanly is dropped on callTerminated. A failed call stays in
			// the map, and keeps counting as an error, until reset.
			if (call.getCallState() == 0
					&& "callTerminated".equals(ce.getEventType())) {
				_sutCalls.remove(callId);
			}
			doRefresh();
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.fine(STIUtil.getDetails(ce));
		}
	}

	@Override
	public void notifySTIEvent(STIEvent se) {
		if (!_enableDiagnostic) {
			return;
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(STIUtil.getDetails(se));
		}
		// The lookup runs before the ServiceEvent branch below, so a ServiceEvent itself is
		// resolved against the table held before it arrived.
		String callId = getCallId(se);
		if (callId != null) {
			SUTCall call = getSUTCall(callId);
			call.handleEvent(se);
			checkCallState(call);
			doRefresh();
		}

		if (se instanceof ServiceEvent) {
			ServiceEvent e = (ServiceEvent) se;
			if (e.isAvailable()) {
				// Use reflection to get the call ids so we can determine the
				// call that an
				// event applies to.
				try {
					// Reads the private _sutCallManager field of the provider singleton, then that
					// manager's private _callIds field. Any failure, such as a renamed field or a
					// wrong type, is logged as SEVERE and leaves _callIds at its previous value.
					STICallServiceProvider sti = STICallServiceProvider
							.getInstance();
					Field f = STICallServiceProvider.class
							.getDeclaredField("_sutCallManager");
					f.setAccessible(true);
					SUTCallManager manager = (SUTCallManager) f.get(sti);
					f = SUTCallManager.class.getDeclaredField("_callIds");
					f.setAccessible(true);
					_callIds = (Hashtable<String, CallId>) f.get(manager);
				} catch (Throwable t) {
					logger.log(Level.SEVERE,
							"Unable to get reference to SUTCallManager", t);
				}
			} else {
				_callIds = null;
			}
		}
	}

	@Override
	public void refresh() {
		// Updates the viewer and the summary text before the base refresh runs.
		if (_callViewer != null) {
			_callViewer.refreshCallViewer();
		}
		updateText();
		super.refresh();
	}

	/**
	 * Returns the map's live values view, not a snapshot, so later additions and removals show
	 * through.
	 */
	public Collection<SUTCall> getCalls() {
		return _sutCalls.values();
	}

	/**
	 * Creates and registers a record on the first event for an id, so every resolved event has a
	 * record to land in.
	 */
	private SUTCall getSUTCall(String callId) {
		if (!_sutCalls.containsKey(callId)) {
			SUTCall call = new SUTCall(callId);
			_sutCalls.put(callId, call);
		}
		return _sutCalls.get(callId);
	}

	private void updateText() {
		if (_formText == null || _formText.isDisposed()) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		int errorCount = 0;
		builder.append("<form>");
		// Counts failed calls. For example, 5 tracked calls with 2 failures produce a call count
		// of 3 and an error message with 2; the error message is added only when the count is
		// non-zero.
		for (SUTCall sc : _sutCalls.values()) {
			if (sc.getCallState() != 0) {
				errorCount++;
			}
		}
		builder.append(NLS.bind(Messages.htmlCallCount, _sutCalls.size()
				- errorCount));

		if (errorCount != 0) {
			builder.append(NLS.bind(Messages.htmlCallErrorsDetected,
					errorCount));
		}
		builder.append("</form>");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(builder.toString());
		}
		// The string is parsed as form markup, which is why it is wrapped in form tags, and URLs
		// are not expanded.
		_formText.setText(builder.toString(), true, false);
	}

	private void setEnabled(boolean enable, boolean save) {
		_enableDiagnostic = enable;
		if (save) {
			savePreference("enableCallFailureDiagnostic", enable);
		}
		// Enabling also tries to turn on core call diagnostics by reflection; any failure is
		// ignored. Disabling makes no such call.
		if (_enableDiagnostic) {
			try {
				Class[] types = new Class[] { Boolean.TYPE };
				Object[] objs = new Object[] { true };
				Method m = TelephonyCoreUtil.class.getMethod(
						"setCallDiagnosticsEnabled", types);
				m.invoke(null, objs);
			} catch (Throwable t) {
				// best effort
			}
		}
	}

	/**
	 * Returns the key of the first table entry that matches, in Hashtable iteration order.
	 * Conference events are matched only by conference id. Other events are matched by STI call
	 * id, or, for CallStarted, CallFailed and ConferenceStarted events, by request id.
	 */
	private String getCallId(STIEvent se) {
		if (_callIds == null) {
			return null;
		}
		String conferenceId = getConferenceId(se);

		Iterator<Map.Entry<String, CallId>> it = _callIds.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, CallId> me = it.next();
			CallData cd = (CallData) me.getValue().getProviderData();
			if (conferenceId != null) {
				if (conferenceId.equals(cd.getConferenceId())) {
					return me.getKey();
				}
			} else {
				if (se instanceof com.ibm.collaboration.realtime.telephony.sti.event.CallEvent) {
					String id = ((com.ibm.collaboration.realtime.telephony.sti.event.CallEvent) se)
							.getCallId();
					if (id.equals(cd.getCallId())) {
						return me.getKey();
					}
				}
				// A ConferenceStartedEvent reaches the request-id check below only when its
				// conference id is null, because a non-null one takes the branch above.
				if (se instanceof CallStartedEvent) {
					if (((CallStartedEvent) se).getRequestId().equals(
							cd.getCallRequestId())) {
						return me.getKey();
					}
				}
				if (se instanceof CallFailedEvent) {
					if (((CallFailedEvent) se).getRequestId().equals(
							cd.getCallRequestId())) {
						return me.getKey();
					}
				}
				if (se instanceof ConferenceStartedEvent) {
					if (((ConferenceStartedEvent) se).getRequestId().equals(
							cd.getCallRequestId())) {
						return me.getKey();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns null for every other event type, which sends getCallId to the call-id and request-id
	 * checks.
	 */
	private String getConferenceId(STIEvent se) {
		if (se instanceof ConferenceUnlockedEvent) {
			return ((ConferenceUnlockedEvent) se).getConferenceId();
		}
		if (se instanceof ConferenceLockedEvent) {
			return ((ConferenceLockedEvent) se).getConferenceId();
		}
		if (se instanceof ConferenceStartedEvent) {
			return ((ConferenceStartedEvent) se).getConferenceId();
		}
		if (se instanceof ConferenceStoppedEvent) {
			return ((ConferenceStoppedEvent) se).getConferenceId();
		}
		if (se instanceof ConferenceJoinedEvent) {
			return ((ConferenceJoinedEvent) se).getConferenceId();
		}
		return null;
	}

	/**
	 * Per-call record whose event list, state and error reason come from BaseCall. The state is
	 * only ever set to 1 here; nothing in this class resets it to 0.
	 */
	class SUTCall extends BaseCallDiagnostic.BaseCall {

		SUTCall(String callId) {
			super(callId);
		}

		void handleEvent(CallEvent ce) {
			String eventType = ce.getEventType();
			// Talking and capability events are not recorded at all. Among the recorded events,
			// only a ServiceErrorEvent fails the call.
			if ("participantBeginTalking".equals(eventType)
					|| "participantEndTalking".equals(eventType)
					|| "capability".equals(eventType)) {
				// ignore
			} else {
				_callEvents.add(new SUTCallEvent(ce));
				if (ce instanceof ServiceErrorEvent) {
					_callState = 1;
					ServiceErrorEvent see = (ServiceErrorEvent) ce;
					_errorReason = "Service error detected, " + see.getReason();
				}
			}
		}

		void handleEvent(STIEvent se) {
			// Every STI event is recorded. The failure checks are tried in order and the first
			// matching type wins. A TerminatedEvent counts as a failure only when its reason is
			// exactly "error".
			_callEvents.add(new SUTCallEvent(se));
			if (se instanceof CallFailedEvent) {
				_callState = 1;
				CallFailedEvent cfe = (CallFailedEvent) se;
				_errorReason = "Call failure detected, " + cfe.getReason();
			} else if (se instanceof FailedEvent) {
				_callState = 1;
				FailedEvent fe = (FailedEvent) se;
				_errorReason = "Call failure detected, " + fe.getReason();
			} else if (se instanceof TerminatedEvent) {
				TerminatedEvent te = (TerminatedEvent) se;
				if ("error".equals(te.getReason())) {
					_callState = 1;
					_errorReason = "Call terminated due to an error";
				}
			}
		}
		
		/**
		 * Returns the id from the earliest recorded STI CallEvent, or null if there is none. It
		 * walks an array snapshot of the list rather than the list itself.
		 */
		String getServerCallId() {
			for (Object obj : _callEvents.toArray()) {
				BaseCallDiagnostic.BaseCallEvent bce = (BaseCallDiagnostic.BaseCallEvent) obj;
				Object evt = bce.getEvent();
				if (evt instanceof com.ibm.collaboration.realtime.telephony.sti.event.CallEvent) {
					return ((com.ibm.collaboration.realtime.telephony.sti.event.CallEvent) evt)
							.getCallId();
				}
			}
			return null;
		}

		void dump(StringBuilder builder) {
			builder.append("  Call Id:    ").append(_callId)
					.append(lineSeparator);
			builder.append("  Call State: ").append(getCallStateStr())
					.append(lineSeparator);
			builder.append("  Server Id:  ")
					.append(getServerCallId())
					.append(lineSeparator);
			// The Call line appears only while the call handler still knows the call.
			Call call = CallHandler.getCall(_callId);
			if (call != null) {
				builder.append("  Call:       ").append(call.toString())
						.append(lineSeparator);
			}

			// Each event is written as its time and then its details. Events that are neither kind
			// fall back to String.valueOf, which prints "null" for a null event.
			Object[] objs = _callEvents.toArray();
			for (Object obj : objs) {
				BaseCallDiagnostic.BaseCallEvent bce = (BaseCallDiagnostic.BaseCallEvent) obj;
				Object evt = bce.getEvent();
				if (evt instanceof CallEvent) {
					builder.append("    ").append(bce.getTime())
							.append(" ");
					builder.append(CallUtil.getDetails((CallEvent) evt))
							.append(lineSeparator);
				} else if (evt instanceof STIEvent) {
					builder.append("    ").append(bce.getTime())
							.append(" ");
					builder.append(CallUtil.getDetails((STIEvent) evt))
							.append(lineSeparator);
				} else {
					builder.append("    ").append(bce.getTime())
							.append(" ");
					builder.append(String.valueOf(evt)).append(lineSeparator);
				}
			}
		}
	}

	private class SUTCallEvent extends BaseCallDiagnostic.BaseCallEvent {
		public SUTCallEvent(Object event) {
			super(event);
		}

		@Override
		String getEventStr() {
			Object evt = getEvent();
			String text = null;
			if (evt instanceof CallEvent) {
				text = CallUtil.getDetails((CallEvent) evt);
			} else if (evt instanceof STIEvent) {
				text = CallUtil.getDetails((STIEvent) evt);
			} else {
				text = super.getEventStr();
			}
			return text;
		}
	}
}
