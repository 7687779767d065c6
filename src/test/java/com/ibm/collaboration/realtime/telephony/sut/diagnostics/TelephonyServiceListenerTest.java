/*
 * Checks that a repeated "service available" event adds the call listener only once. The private
 * _listeners list of the CallManagerImpl singleton is read by reflection. Its size is taken before
 * the two events and compared after all jobs finish, so any listeners already in the list do not
 * affect the result.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import static org.junit.Assert.assertEquals;

import com.ibm.collaboration.realtime.servicehub.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.internal.CallManagerImpl;

import java.lang.reflect.Field;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;

/**
 * Two "service available" events within the listener job's delay add the call listener once.
 */
public class TelephonyServiceListenerTest {
	@Test
	public void twoServiceEventsAddOneCallListener() throws Exception {
		Field field = CallManagerImpl.class.getDeclaredField("_listeners");
		field.setAccessible(true);
		List<?> listeners = (List<?>) field.get(CallManagerImpl.getInstance());
		int before = listeners.size();
		TelephonyServiceListener listener = new TelephonyServiceListener();
		ServiceEvent available = new ServiceEvent("com.ibm.collaboration.realtime.telephony.service.CallServiceProvider", null, 1);
		listener.handleServiceEvent(available);
		listener.handleServiceEvent(available);
		// The sleep lets a job scheduled with a delay start. join(null, null) then waits for all
		// jobs of any family to finish before the count is read.
		Thread.sleep(1200);
		Job.getJobManager().join(null, null);
		assertEquals(before + 1, listeners.size());
	}
}
