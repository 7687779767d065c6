package com.ibm.collaboration.realtime.util;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Utility to send stdout and stderr from a process to a writer or print stream.
 * 
 */
public class ProcessOutputWatcher
{

	/**
	 * Cleared to null once the exit code is read, so a later stop() does nothing.
	 */
	private Process process;
	private final OutputWatcherThread outWatcherThread;
	private final OutputWatcherThread errWatcherThread;
	private PrintWriter outWriter = null;
	private PrintWriter errWriter = null;
	private PrintStream outStream = null;
	private PrintStream errStream = null;
	/**
	 * Stays -999 until watch() has seen the process exit; exitValue() reports this sentinel before
	 * then.
	 */
	int rc = -999;
	private boolean executed = false;

	/**
	 * 
	 * @param process the Process object being watched
	 * @param outWriter Destination for stdout from process
	 * @param errWriter Destination for stderr from process
	 */
	public ProcessOutputWatcher(final Process process, final PrintWriter outWriter, final PrintWriter errWriter)
	{
		this.process = process;
		this.outWriter = outWriter;
		this.errWriter = errWriter;
		outWatcherThread = new OutputWatcherThreadCopier(process.getInputStream(), outWriter);
		errWatcherThread = new OutputWatcherThreadCopier(process.getErrorStream(), errWriter);
	}

	/**
	 * 
	 * @param process the Process object being watched
	 * @param outStream Destination for stdout from process
	 * @param errStream Destination for stderr from process
	 */
	public ProcessOutputWatcher(final Process process, final PrintStream outStream, final PrintStream errStream)
	{
		this.process = process;
		this.outStream = outStream;
		this.errStream = errStream;
		outWatcherThread = new OutputWatcherThreadCopier(process.getInputStream(), outStream);
		errWatcherThread = new OutputWatcherThreadCopier(process.getErrorStream(), errStream);
	}

	/**
	 * 
	 * @return whether the process has been successfully watched and executed
	 */
	public boolean executed()
	{
		return executed;
	}

	/**
	 * 
	 * @return The exit value of the watched process. Returns -999 if not yet available.
	 */
	public int exitValue()
	{
		return rc;
	}

	/**
	 * Tell the watched process to stop.
	 */
	public void stop()
	{
		// Locks the same monitor watch() holds while clearing the process field, so destroy() is
		// never called on a field being nulled.
		synchronized (this)
		{
			if (process != null)
			{
				try
				{
					process.destroy();
				} catch (Throwable t)
				{
				}
			}
		}
	}

	public void watch() throws IOException, InterruptedException
	{
		// launch the threads for watching the output and error streams
		outWatcherThread.start();
		errWatcherThread.start();

		// ensure they have started
		while (!outWatcherThread.isAlive() || !errWatcherThread.isAlive())
		{
			Thread.yield();
		}

		// wait for the process to exit
		process.waitFor();
		// The exit code and the cleared process field change together under the lock that stop()
		// takes.
		synchronized (this)
		{
			rc = process.exitValue();
			process = null;
		}
		executed = true;

		// indicate the output watcher threads should finish
		outWatcherThread.setFinished();
		errWatcherThread.setFinished();

		// wait for the stdout and stderr stream watchers to finish
		while (outWatcherThread.isAlive() || errWatcherThread.isAlive())
		{
			Thread.yield();
		}

		if (outWriter != null)
		{
			outWriter.close();
		}
		if (errWriter != null)
		{
			errWriter.close();
		}
		// System.out and System.err are shared with the whole JVM and are left open; any other
		// stream passed in is closed here.
		if (outStream != null && outStream != System.out)
		{
			outStream.close();
		}
		if (errStream != null && errStream != System.err)
		{
			errStream.close();
		}

	}
}
