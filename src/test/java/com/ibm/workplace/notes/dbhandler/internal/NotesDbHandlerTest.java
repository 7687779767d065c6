/*
 * Feeds hand-built IPC events into the handler and records what reaches a database-lifecycle
 * listener registered on the service. Only type 90 events whose payload is bytes of well-formed
 * XML are dispatched, and each one is recorded as a server!!name string.
 */
package com.ibm.workplace.notes.dbhandler.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.ibm.workplace.notes.dbhandler.IDbLifecycleListener;
import com.ibm.workplace.notes.ipc.listener.IpcEvent;

/** An IPC message from the mail client is parsed and dispatched to the database-lifecycle listeners. */
public class NotesDbHandlerTest {

	private final List<String> seen = new ArrayList<String>();
	private final IDbLifecycleListener listener = new IDbLifecycleListener() {
		public void dbReplicated(URI env, String server, String name) {
			seen.add(server + "!!" + name);
		}
	};

	@After
	public void tearDown() {
		// Each test registers its own listener on the service returned by getService; removing it
		// here stops it from seeing later tests' events.
		DbLifecycleService.getService().removeListener(listener);
	}

	private static IpcEvent event(int type, Object data) {
		IpcEvent e = new IpcEvent();
		e.type = type;
		e.data = data;
		return e;
	}

	@Test
	public void replicationMessageReachesListener() {
		DbLifecycleService.getService().addListener(listener);
		new NotesDbHandler().handleEvent(event(90, "<response servername=\"CN=Srv/O=Org\" dbname=\"mail\\jdoe.nsf\"/>".getBytes()));
		assertEquals(1, seen.size());
		assertEquals("CN=Srv/O=Org!!mail\\jdoe.nsf", seen.get(0));
	}

	@Test
	public void missingServerBecomesEmptyAndOtherTypesOrBadXmlAreDropped() {
		DbLifecycleService.getService().addListener(listener);
		NotesDbHandler h = new NotesDbHandler();
		// With no servername attribute, the server arrives as an empty string.
		h.handleEvent(event(90, "<response dbname=\"names.nsf\"/>".getBytes()));
		h.handleEvent(event(91, "<response dbname=\"x.nsf\"/>".getBytes()));
		h.handleEvent(event(90, "<response dbname=".getBytes()));
		// A String payload instead of bytes is dropped, like the truncated XML before it.
		h.handleEvent(event(90, "not bytes"));
		assertEquals(1, seen.size());
		assertTrue(seen.get(0).equals("!!names.nsf"));
	}
}
