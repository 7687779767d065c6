/*
 * Drives a call manager through a stub provider whose events stand in for a telephony service,
 * asserting both the manager's view and the operations the provider was asked to perform. The
 * provider's fire method dispatches events to the manager, and its ops list records, in call
 * order, the outgoing requests the manager made. The first test publishes provider properties,
 * looks the provider up by id and community, answers an announced incoming call, and then moves
 * that call through participant, pause and termination events. The second test checks that
 * unannounced, rejected or unsupported requests throw.
 */
package com.ibm.collaboration.realtime.telephony.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.service.AbstractCallServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.service.CallId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/**
 * The call manager follows a call service provider: its published properties make it a known
 * service, an incoming call is answered through it, its events keep the call's state and
 * participants, and calls it does not know are refused.
 */
public class CallManagerTest {
	/** A provider that answers what it is asked and records the operations. */
	static class Provider extends AbstractCallServiceProvider {
		/**
		 * Only start, connect, reject, end, pause and mute append here, so the expected strings at
		 * the end of each test list exactly those requests in order.
		 */
		final List<String> ops = new ArrayList<String>();

		void fire(CallEvent event) {
			// Pushing events through the listener manager inherited from the base provider is how
			// the call manager hears of calls without any real service behind it.
			_listenerManager.dispatchEvent(event);
		}

		public void initialize() {}
		public void destroy() {}
		public String getServiceVersion() { return "1"; }
		public boolean isServiceAvailable() { return true; }
		public int getMaximumUsers() { return 2; }
		public boolean isCapabilitySupported(String capability) { return "telephony".equals(capability); }
		public List getEndpoints() { return Collections.EMPTY_LIST; }
		public CallId startCall(List addresses, CallOptions options) { ops.add("start"); return new CallId("out1", null); }
		/**
		 * The returned id carries the provider data "data", which is read back from the answered
		 * call in the first test.
		 */
		public CallId connectIncomingCall(String callId, CallOptions options) { ops.add("connect " + callId); return new CallId(callId, "data"); }
		public void rejectIncomingCall(String callId) { ops.add("reject " + callId); }
		public void endCall(CallId callId) { ops.add("end " + callId.getId()); }
		public void leaveCall(CallId callId) {}
		public void pauseCall(CallId callId) { ops.add("pause " + callId.getId()); }
		public void resumeCall(CallId callId) {}
		public void transferCall(CallId callId, com.ibm.collaboration.realtime.telephony.Address address) {}
		public void addParticipants(CallId callId, List addresses) {}
		public void addModerator(CallId callId, String participantId) {}
		public void muteParticipant(CallId callId, String participantId) { ops.add("mute " + participantId); }
		public void unmuteParticipant(CallId callId, String participantId) {}
	}

	/**
	 * Only type and call id are set; a participant id stays unset unless the caller adds one
	 * afterwards.
	 */
	private static CallEvent event(String type, String callId) {
		CallEvent e = CallEventFactory.getInstance().createCallEvent();
		e.setEventType(type);
		e.setCallId(callId);
		return e;
	}

	@Test
	public void incomingCallAnsweredFollowedAndEnded() throws Exception {
		Provider provider = new Provider();
		CallManagerInternal manager = (CallManagerInternal) CallFactory.getInstance().createCallManager();
		final List<String> seen = new ArrayList<String>();
		manager.addListener(e -> seen.add(e.getEventType()));

		Properties props = new Properties();
		props.setProperty("ServiceProviderId", "test.provider");
		props.setProperty("communityId", "c1");
		props.setProperty("MaximumAudioConferenceUsers", "6");
		// The id and community set here are the key the lookup below uses;
		// "MaximumAudioConferenceUsers" of 6 is what the looked-up provider reports, not the
		// stub's getMaximumUsers of 2.
		provider.fire(CallEventFactory.getInstance().createProviderPropertiesEvent(props, Collections.singleton("telephony")));
		ServiceProvider sp = ProviderFactory.getInstance().createServiceProviderManager().getProvider("test.provider", "c1");
		assertEquals(6, sp.getMaximumAudioParticipants());
		assertTrue(sp.isTelUriSupported());

		IncomingCallEvent incoming = CallEventFactory.getInstance().createIncomingCallEvent();
		incoming.setCallId("in1");
		provider.fire(incoming);
		Call call = manager.connectIncomingCall("in1", CallFactory.getInstance().createCallOptions(), null);
		assertEquals("data", call.getProviderData());
		// Answering does not connect the call; connection comes only from the participant events
		// that follow.
		assertFalse(call.isConnected());

		ParticipantAddedEvent added = CallEventFactory.getInstance().createParticipantAddedEvent();
		added.setCallId("in1");
		added.setParticipantId("bob");
		added.setDisplayName("Bob");
		provider.fire(added);
		// One participantConnected event names no participant and a second names bob; the
		// connected and active checks are made only after both.
		provider.fire(event("participantConnected", "in1"));
		CallEvent connected = event("participantConnected", "in1");
		connected.setParticipantId("bob");
		provider.fire(connected);
		assertTrue(call.isConnected());
		assertSame(call, manager.getActiveCall());
		assertTrue(((ParticipantInternal) call.getParticipant("bob")).isConnected());

		call.getParticipant("bob").muteAudio();
		call.pauseCall();
		// The pause request alone reaches the provider as an op, and the active call is cleared
		// only once the callPaused event arrives.
		provider.fire(event("callPaused", "in1"));
		assertNull(manager.getActiveCall());
		provider.fire(event("callTerminated", "in1"));
		assertTrue(call.isEnded());
		assertNull(manager.getCall("in1"));
		// No "end" entry appears, because the call ended through the callTerminated event, not
		// through a request to the provider.
		assertEquals("[connect in1, mute bob, pause in1]", provider.ops.toString());
		assertTrue(seen.contains("participantAdded") && seen.contains("callTerminated"));
	}

	@Test
	public void unknownOrUnsupportedCallsAreRefused() throws Exception {
		Provider provider = new Provider();
		CallManagerInternal manager = (CallManagerInternal) CallFactory.getInstance().createCallManager();
		try {
			// An id that no incoming-call event ever announced is refused before anything reaches
			// the provider.
			manager.rejectIncomingCall("never-announced");
			fail();
		} catch (TelephonyServiceException expected) {
		}
		IncomingCallEvent incoming = CallEventFactory.getInstance().createIncomingCallEvent();
		incoming.setCallId("in2");
		provider.fire(incoming);
		manager.rejectIncomingCall("in2");
		assertEquals("[reject in2]", provider.ops.toString());
		try {
			// Once rejected, the same id can no longer be answered.
			manager.connectIncomingCall("in2", CallFactory.getInstance().createCallOptions(), null);
			fail("a rejected call cannot be answered");
		} catch (TelephonyServiceException expected) {
		}
		try {
			// Provider does not override lockCall, so it is the base class's version that throws
			// UnsupportedCapabilityException here.
			provider.lockCall(new CallId("x", null));
			fail();
		} catch (UnsupportedCapabilityException expected) {
		}
	}
}
