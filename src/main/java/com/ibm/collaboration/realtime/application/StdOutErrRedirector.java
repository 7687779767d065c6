package com.ibm.collaboration.realtime.application;

import com.ibm.icu.text.SimpleDateFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.Date;

/**
 * The StdOutErrRedirector class captures all the output
 * that is provided to System.out and System.err through to the
 * specified file.
 */
public class StdOutErrRedirector extends Thread {

	private volatile boolean	_running		= true;
	private final File	_outputFile;

	public StdOutErrRedirector(String workspace, String outputFileName)
	{
		// The path is built by joining with the separator, so the workspace must not already end
		// with one.
		_outputFile = new File(workspace+File.separator+outputFileName);
		File logFile = new File(workspace+File.separator+outputFileName);
		File prevFile = new File(workspace+File.separator+outputFileName+".previous"); //$NON-NLS-1$
		// Keeps a single earlier log: an existing ".previous" file is replaced by the current log
		// before a new empty log is created.
		if(logFile.exists()){
			if(prevFile.exists()){
				prevFile.delete();
			}
			logFile.renameTo(prevFile);
			logFile.delete();
		}
		//Create the target file. We reopen the file and append
		//whenever there is output to write.
		try {
			_outputFile.createNewFile();
		}
		catch (IOException e) {}
	}

	@Override
	public void run()
	{
		//Create the date format that will be used to record the time of each output line
		SimpleDateFormat df = new SimpleDateFormat("[MM/dd/yyyy HH:mm:ss]"); //$NON-NLS-1$

		//Make the stdoutput copy pipe
		PipedOutputStream catupOut = new PipedOutputStream();
		PipedInputStream catupIn = new PipedInputStream();
		try {
			catupOut.connect(catupIn);
		} catch (IOException e1) {
		}

		//Attach stdout & stderr to our redirection pipe
		PrintStream stdOut = System.out;
		PrintStream stdErr = System.err;
		PrintStream newOut = new PrintStream(catupOut);

		// Both streams go into one pipe, so stdout and stderr lines are interleaved in one file
		// with no marker of their source.
		System.setOut(newOut);
		System.setErr(newOut);

		//Create a java reader for the InputStream
		InputStreamReader isr = new InputStreamReader(catupIn);
		BufferedReader br = new BufferedReader(isr);

		//Process the stdinput
		while (_running) {
			try {
				// Polls every 500 ms instead of blocking on a read, so the loop can notice
				// terminate() between batches.
				while (_running && !br.ready())
					Thread.sleep(500);

				String stdInput = null;
				while (br.ready() && (stdInput = br.readLine()) != null) {
					//Append-ability of the file writer is essential here
					FileWriter lw = new FileWriter(_outputFile, true);
					//Prefix the line with a timestamp
					lw.write(df.format(new Date()));
					lw.write(stdInput);
					lw.write("\r\n"); //$NON-NLS-1$
					lw.flush();
					lw.close();
				}
				sleep(500);
			}
			catch (InterruptedException e) {
			}
			catch (IOException e) {
			}
		}

		//Reset input & output streams
		System.setOut(stdOut);
		System.setErr(stdErr);
	}

	public void terminate()
	{
		// Volatile, so the running thread sees this change on its next poll.
		_running = false;
	}
}
