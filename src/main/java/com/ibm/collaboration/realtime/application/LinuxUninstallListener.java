/*
 * Writes a temporary bash script, makes it executable with chmod, and runs it as a child process
 * that traps SIGTERM into exit code 99 and otherwise checks every five seconds whether its parent
 * process id has become 1. A WatcherThread polls the child's exit value every ten seconds. When
 * the child ends, the watcher deletes the script, and if the code was 99 it disposes the tray and
 * closes the workbench on the SWT display thread. getInstance lazily builds the single instance.
 * terminate stops the watcher loop, destroys the child and deletes the script.
 */
package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Display;

public class LinuxUninstallListener
{
	public static final String SCRIPT_HEADER = "#!/bin/bash";
	public static final String COMMAND_MAKE_EXECUTABLE = "chmod +x";
	public static final String PREFIX = "_sametime_mon";
	public static final String SUFFIX_SCRIPT = "script";
	public static final String SUFFIX_RESULT = "res";

	/**
	 * Exit code of the script's SIGTERM trap and the only code the watcher treats as a shutdown
	 * request; the loop ending because the parent became pid 1 exits with 0, which leaves the UI
	 * running.
	 */
	public static final int RC_TERM = 99;

	private static LinuxUninstallListener _instance = null;
	/**
	 * Package-private so the inner watcher can delete the script once the child exits; stays null
	 * when script creation failed.
	 */
	File _scriptFile = null;
	private Process _listenProcess = null;
	private WatcherThread _watcherThread = null;

	private static final Logger logger = Logger.getLogger(LinuxUninstallListener.class.getName());

	private class WatcherThread extends Thread
	{
		private final Process m_process;
		private int m_exitValue;
		private boolean m_finished;

		public WatcherThread(Process process)
		{
			this.m_process = process;
			m_finished = false;
			m_exitValue = 0;
		}

		public void run()
		{
			while (m_finished == false)
			{
				try
				{
					// exitValue throws IllegalThreadStateException while the child still runs, so
					// that exception drives the sleep-and-retry branch; reaching the next line
					// means the child has ended, and the listener's process reference is dropped.
					m_exitValue = m_process.exitValue();
					m_finished = true;
					_listenProcess = null;

					if (_scriptFile != null)
					{
						try
						{
							_scriptFile.delete();
						}
						catch (Throwable e)
						{ // ignore
						}
					}
				}
				catch (IllegalThreadStateException ite)
				{
					// Waits 10 seconds between polls; an interrupt is swallowed and polling
					// resumes, while any other throwable ends the loop with m_exitValue still 0,
					// so no shutdown follows.
					try
					{
						// sleep 10 seconds
						Thread.sleep(10000);
					}
					catch (InterruptedException ignore)
					{
					}
					catch (Throwable e)
					{
						m_finished = true;
					}
				}
			}

			if (m_exitValue == RC_TERM)
			{
				// Tray and workbench calls must run on the SWT UI thread, so the close is queued
				// asynchronously instead of running on this watcher thread.
				Display.getDefault().asyncExec(new Runnable()
				{
					public void run()
					{
						RTCMenuManager.disposeTray();
						WorkbenchAdapter.getInstance().close();
					}
				});
			}
		}
	}

	/**
	 * If the script cannot be created or started, no process or watcher exists and the failure is
	 * only logged.
	 */
	private LinuxUninstallListener()
	{
		_scriptFile = createScriptFile();

		if (_scriptFile != null)
		{
			try
			{
				_listenProcess = Runtime.getRuntime().exec(_scriptFile.getAbsolutePath());
				_watcherThread = new WatcherThread(_listenProcess);
				_watcherThread.start();
			}
			catch (Throwable e)
			{
				_listenProcess = null;
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, e.getMessage(), e);
				}
			}
		}
	}

	public static LinuxUninstallListener getInstance()
	{
		if (_instance == null)
		{
			_instance = new LinuxUninstallListener();
		}

		return _instance;
	}

	public static void terminate()
	{
		if (_instance != null)
		{
			if (_instance._watcherThread != null)
			{
				// Flags the watcher done so its loop stops at the next check, after any current
				// sleep, without reading the child's exit code.
				_instance._watcherThread.m_finished = true;
			}
			if (_instance._listenProcess != null)
			{
				try
				{
					_instance._listenProcess.destroy();
				}
				catch (Throwable e)
				{ // ignored
				}
			}
			if (_instance._scriptFile != null)
			{
				try
				{
					_instance._scriptFile.delete();
				}
				catch (Throwable e)
				{ // ignore
				}
			}
		}
	}

	private File createScriptFile()
	{
		BufferedWriter bw = null;
		Runtime runTime = null;

		try
		{
			// This local shadows the field; the constructor stores the returned file. The name
			// starts with PREFIX and ends with "script".
			File _scriptFile = File.createTempFile(PREFIX,SUFFIX_SCRIPT);
			bw = new BufferedWriter(new FileWriter(_scriptFile));
			bw.write(SCRIPT_HEADER);
			bw.newLine();
			bw.write("function hsig");
			bw.newLine();
			bw.write("{");
			bw.newLine();
			bw.write("exit " + RC_TERM);
			bw.newLine();
			bw.write("}");
			bw.newLine();
			bw.write("trap hsig SIGTERM");
			bw.newLine();
			bw.write("mypid=$$");
			bw.newLine();
			bw.write("loopdone=0");
			bw.newLine();
			bw.write("while [ ${loopdone} -eq 0 ];");
			bw.newLine();
			bw.write("do");
			bw.newLine();
			bw.write("sleep 5");
			bw.newLine();
			// Script line: takes the parent pid from the second line of ps output, the first being
			// the header. A value of 1 means the launching process is gone and the script was
			// reparented to init, which ends the loop with exit code 0.
			bw.write("parpid=`ps -o ppid ${mypid} | awk '{if(NR == 2) print $1;}'`");
			bw.newLine();
			bw.write("if [ ${parpid} -eq 1 ]; then");
			bw.newLine();
			bw.write("loopdone=1");
			bw.newLine();
			bw.write("fi");
			bw.newLine();
			bw.write("done");
			bw.newLine();
			bw.close();

			runTime = Runtime.getRuntime();
			// Runs chmod as its own process and waits, so the executable bit is set before the
			// constructor execs the script; chmod's exit status is not checked.
			Process p = runTime.exec(COMMAND_MAKE_EXECUTABLE + " " + _scriptFile.getAbsolutePath());
			p.waitFor();

			return _scriptFile;
		}
		catch (Throwable e)
		{
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}

		// Null tells the constructor that creation failed, so it starts no process.
		return null;
	}
}
