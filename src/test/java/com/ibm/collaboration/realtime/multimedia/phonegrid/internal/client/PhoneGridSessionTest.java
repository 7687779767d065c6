package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.multimedia.phonegrid.connection.LocalSession;
import com.ibm.collaboration.realtime.multimedia.phonegrid.connection.Msg;

import org.junit.Test;

/**
 * The mixer side of a phone-grid session answers requests over a local message session: a caller
 * must authenticate with a community token first, and malformed or unknown requests are refused.
 */
public class PhoneGridSessionTest {

	private String request(LocalSession session, String text) throws Exception {
		Msg msg = new Msg();
		msg.setType(0);
		msg.setOutgoing(text.getBytes("UTF8"));
		return new String(session.sendData(msg).getIncoming(), "UTF8");
	}

	@Test
	public void callerWithoutValidTokenIsRefused() throws Exception {
		LocalSession session = new LocalSession();
		new PhoneGridSession(session, null, "bob");

		// a token the community did not give out is refused (code 27: bad token)
		assertEquals("ERROR 27", request(session, "AUTH_ST forged-token bob community.host 8.5"));
		// too few arguments and unknown commands are errors, not answers
		assertTrue(request(session, "AUTH_ST forged-token").startsWith("ERROR "));
		assertTrue(request(session, "NO_SUCH_COMMAND").startsWith("ERROR "));
	}
}
