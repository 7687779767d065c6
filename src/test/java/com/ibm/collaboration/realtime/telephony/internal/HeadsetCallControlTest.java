package com.ibm.collaboration.realtime.telephony.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.device.DeviceEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.ui.headset.HeadsetAdapter;

import java.util.Properties;

import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * P2-16: the headset's buttons, as its notifier hands them to the client's headset adapter, hold
 * and resume the active call and mute the local user; a press with no active call does nothing.
 */
public class HeadsetCallControlTest {
	/** Hands the button to the adapter and runs the display's queue, where the adapter acts. */
	private static void press(HeadsetAdapter adapter, final String button) throws Exception {
		adapter.processDeviceEvent(new DeviceEvent() {
			public String getEventType() { return button; }
			public void setEventType(String eventType) {}
			public String getDetails() { return null; }
			public void setDetails(String details) {}
		});
		Display display = Display.getDefault();
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end;) {
			try {
				if (!display.readAndDispatch())
					break;
			} catch (org.eclipse.swt.SWTException e) {
				// work queued by other parts that need the workbench; the adapter's effect is checked below
			}
		}
	}

	private static CallEvent event(String type, String participantId) {
		CallEvent e = CallEventFactory.getInstance().createCallEvent();
		e.setEventType(type);
		e.setCallId("hs1");
		e.setParticipantId(participantId);
		return e;
	}

	@Test
	public void headsetButtonsHoldAndMuteTheActiveCall() throws Exception {
		CallManagerTest.Provider provider = new CallManagerTest.Provider();
		CallManagerInternal manager = (CallManagerInternal) CallFactory.getInstance().createCallManager();
		HeadsetAdapter adapter = new HeadsetAdapter();
		press(adapter, "headsetHoldPressed");
		assertTrue("no active call: nothing held", provider.ops.isEmpty());

		IncomingCallEvent incoming = CallEventFactory.getInstance().createIncomingCallEvent();
		incoming.setCallId("hs1");
		provider.fire(incoming);
		Call call = manager.connectIncomingCall("hs1", CallFactory.getInstance().createCallOptions(), null);
		ParticipantAddedEvent me = CallEventFactory.getInstance().createParticipantAddedEvent();
		me.setCallId("hs1");
		me.setParticipantId("me");
		Properties local = new Properties();
		local.setProperty("isLocalUser", "true");
		me.setProperties(local);
		provider.fire(me);
		provider.fire(event("participantConnected", "me"));
		assertEquals(call, manager.getActiveCall());

		press(adapter, "headsetHoldPressed");
		press(adapter, "headsetMutePressed");
		assertEquals("[connect hs1, pause hs1, mute me]", provider.ops.toString());
		provider.fire(event("callTerminated", null));
	}
}
