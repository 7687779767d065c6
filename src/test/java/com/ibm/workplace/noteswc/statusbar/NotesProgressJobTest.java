/*
 * Drives a NotesProgressJob under a ProgressProvider that records calls to that job's monitor and
 * hands other jobs a NullProgressMonitor. The job begins a 100-unit task and reports each absolute
 * setWorked value as the increment since the previous one. It ends OK after stop, and long titles
 * keep their start and end around three dots.
 */
package com.ibm.workplace.noteswc.statusbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.ProgressProvider;
import org.junit.After;
import org.junit.Test;

/** The mail client's progress for a status-bar entry is reported to the platform's progress monitor. */
public class NotesProgressJobTest {

	/**
	 * Copy-on-write because the monitor is called from the job's thread while the test thread
	 * reads the list.
	 */
	private final List<String> reported = new CopyOnWriteArrayList<String>();
	private final CountDownLatch begun = new CountDownLatch(1);

	@After
	public void tearDown() {
		Job.getJobManager().setProgressProvider(null);
	}

	@Test
	public void absoluteProgressBecomesIncrementsUntilStopped() throws Exception {
		final NotesProgressJob job = new NotesProgressJob("Replicating", 5);
		Job.getJobManager().setProgressProvider(new ProgressProvider() {
			public IProgressMonitor createMonitor(Job j) {
				if (j != job) {
					return new NullProgressMonitor();
				}
				return new NullProgressMonitor() {
					public void beginTask(String name, int total) {
						reported.add("begin " + total);
						begun.countDown();
					}

					public void worked(int work) {
						reported.add("worked " + work);
					}
				};
			}
		});
		job.schedule();
		// Waits for beginTask so that the setWorked calls reach a started monitor.
		assertTrue(begun.await(10, TimeUnit.SECONDS));
		job.setWorked(30);
		job.setWorked(55);
		job.stop();
		job.join();
		assertTrue(job.getResult().isOK());
		assertEquals(java.util.Arrays.asList("begin 100", "worked 30", "worked 25"), reported);
	}

	@Test
	public void longTitlesAreShortenedInTheMiddle() {
		NotesProgressJob job = new NotesProgressJob("x", 1);
		StringBuilder title = new StringBuilder();
		for (int i = 0; i < 120; i++) {
			title.append((char) ('a' + i % 26));
		}
		job.setTitle(title.toString());
		assertEquals(99, job.getName().length());
		// 120 characters become 48 + 3 + 48 = 99: the first 48, three dots, then the characters
		// from index 72 on.
		assertEquals(title.substring(0, 48) + "..." + title.substring(72), job.getName());
	}
}
