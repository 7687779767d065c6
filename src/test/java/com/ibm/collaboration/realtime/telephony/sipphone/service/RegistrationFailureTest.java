/*
 * Calls FirstPartySIPCallServiceProvider's unregistration handlers directly with property sets. It
 * records the event types seen by a listener on the global FPCCServiceEventDispatcher and by a
 * call listener on the provider. A failure whose user name differs from the requested config
 * reports nothing. One that matches it and carries RegistrationFailure reports a single
 * sipRegistrationFailure. handleOwnUnregistration makes the service unavailable and sends one
 * serviceUnavailable call event.
 */
package com.ibm.collaboration.realtime.telephony.sipphone.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.collaboration.realtime.telephony.sipphone.service.event.FPCCServiceEventDispatcher;
import com.ibm.collaboration.realtime.telephony.sipphone.service.event.FPCCServiceListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * The SIP soft phone's provider reports a refused registration to the soft phone's
 * listeners (the settings page, the failure dialog) only when it is the registration it asked for;
 * the end of its own registration makes the phone unavailable to the call listeners.
 */
public class RegistrationFailureTest {
	@Test
	public void refusedRegistrationOfTheRequestedAccountIsReported() throws Exception {
		FirstPartySIPCallServiceProvider provider = new FirstPartySIPCallServiceProvider();
		final List<String> reported = new ArrayList<String>();
		FPCCServiceListener listener = event -> reported.add(event.getEventType());
		// The dispatcher is a shared singleton, so this listener is removed in finally, or it
		// would keep recording in later tests.
		FPCCServiceEventDispatcher.getInstance().addListener(listener);
		final List<String> callEvents = new ArrayList<String>();
		provider.addListener(event -> callEvents.add(event.getEventType()));
		try {
			Properties requested = new Properties();
			requested.setProperty("sip.user.name", "sip:alice@localhost");
			requested.setProperty("sip.proxy.address", "sip:localhost:5060;transport=TCP");
			provider.setRequestedConfig(requested);

			Properties other = new Properties();
			// The copy keeps the requested proxy and changes only the user name, so the user name
			// alone decides that this failure is not the provider's.
			other.putAll(requested);
			other.setProperty("sip.user.name", "sip:bob@localhost");
			other.setProperty("RegistrationFailure", "true");
			provider.handleUnregistered("c1", other);
			assertEquals("another account's failure is not ours", 0, reported.size());

			Properties refused = new Properties();
			refused.putAll(requested);
			refused.setProperty("RegistrationFailure", "true");
			provider.handleUnregistered("c1", refused);
			assertEquals("[sipRegistrationFailure]", reported.toString());

			// The requested properties are passed without the failure flag; the only call event
			// expected is serviceUnavailable.
			provider.handleOwnUnregistration("c1", requested);
			assertFalse(provider.isServiceAvailable());
			assertEquals("[serviceUnavailable]", callEvents.toString());
		} finally {
			FPCCServiceEventDispatcher.getInstance().removeListener(listener);
			// the failure dialog the provider queued needs a workbench, which this test has not:
			// run it out here so that it does not fail in a later test that reads the display
			Display display = Display.getDefault();
			// Up to ten passes: each drains the queue with readAndDispatch, and an SWTException
			// thrown by queued work is swallowed so the next pass carries on with what is left; a
			// pass that empties the queue without throwing ends the loop.
			for (int i = 0; i < 10; i++) {
				try {
					while (display.readAndDispatch()) {
					}
					break;
				} catch (SWTException noWorkbench) {
				}
			}
		}
	}
}
