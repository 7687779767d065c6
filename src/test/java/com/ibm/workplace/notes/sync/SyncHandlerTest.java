/*
 * Gives two jobs a sync monitor each, stored under the handler's monitor property, and enters both
 * jobs in the handler's job table by id. Events sent straight to the handler check what it
 * ignores. The last request goes through the dispatcher service, which needs the handler added as
 * a listener for type 146 and removed afterwards.
 */
package com.ibm.workplace.notes.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;

import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;

/** A replicator Stop request, dispatched by the IPC layer, reaches the running plug-in sync job and its progress monitor. */
public class SyncHandlerTest {

	private static IpcEvent event(int type, String xml) {
		IpcEvent e = new IpcEvent();
		e.type = type;
		e.data = xml.getBytes();
		return e;
	}

	private static Job job(String id) {
		return new Job(id) {
			protected IStatus run(IProgressMonitor monitor) {
				return Status.OK_STATUS;
			}
		};
	}

	@Test
	public void stopRequestCancelsTheJobOfItsIdOnly() {
		SyncHandler handler = new SyncHandler();
		Job mail = job("mail");
		Job other = job("other");
		SyncMonitor mailMonitor = new SyncMonitor("mail");
		SyncMonitor otherMonitor = new SyncMonitor("other");
		// The property key and the job table are the handler's own fields, filled here directly
		// instead of by running jobs.
		mail.setProperty(handler.notesMonitor, mailMonitor);
		other.setProperty(handler.notesMonitor, otherMonitor);
		handler.jobs.put("mail", mail);
		handler.jobs.put("other", other);

		// other event types and unknown ids are ignored
		handler.handleEvent(event(147, "<request><Stop id=\"mail\"/></request>"));
		handler.handleEvent(event(146, "<request><Stop id=\"none\"/></request>"));
		assertFalse(mailMonitor.isCanceled());

		NotesDispatcherService.getInstance().addListener(146, handler);
		try {
			// The request is sent through the dispatcher with the element spelled stop in lower
			// case, and only the job with id mail is cancelled.
			NotesDispatcherService.sendEvent(146, null, "<request><stop id=\"mail\"/></request>".getBytes());
		} finally {
			// Removing the listener in finally keeps the dispatcher instance from calling this
			// handler in later tests.
			NotesDispatcherService.getInstance().removeListener(146, handler);
		}
		assertTrue(mailMonitor.isCanceled());
		assertFalse(otherMonitor.isCanceled());
		assertEquals("mail", mailMonitor.getId());
	}
}
