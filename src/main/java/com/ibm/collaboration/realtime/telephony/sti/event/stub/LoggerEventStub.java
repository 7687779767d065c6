/*
 * Carries one server log record to the client, as whatever STIEventImpl writes, then the time,
 * logger name, level name, message, throwable class and message, and an int count of stack frames.
 * Each frame is sent as class, method, file and line number. readFrom rebuilds a Level and
 * StackTraceElement objects from these in exactly the same order.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.LoggerEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

/**
 * A log record of the server sent for client debugging: time, logger name, level, message, the
 * class and message of the throwable ("" for none) and its stack frames.
 */
public class LoggerEventStub extends STIEventImpl implements LoggerEventInternal {

	public static final long serialVersionUID = 1L;

	private long _time;
	private String _name;
	/**
	 * Defaults to INFO so writeTo can take the level's name even if no level was set.
	 */
	private Level _level = Level.INFO;
	private String _message;
	private String _throwableClass;
	private String _throwableMessage;
	private StackTraceElement[] _stackTrace = new StackTraceElement[0];

	public LoggerEventStub() {
		super("logger");
	}

	public long getTime() { return _time; }
	public void setTime(long value) { _time = value; }
	public String getName() { return _name; }
	public void setName(String value) { _name = value; }
	public Level getLevel() { return _level; }
	public void setLevel(Level value) { _level = value; }
	public String getMessage() { return _message; }
	public void setMessage(String value) { _message = value; }
	public String getThrowableClass() { return _throwableClass; }
	public void setThrowableClass(String value) { _throwableClass = value; }
	public String getThrowableMessage() { return _throwableMessage; }
	public void setThrowableMessage(String value) { _throwableMessage = value; }
	public StackTraceElement[] getStackTrace() { return _stackTrace; }
	public void setStackTrace(StackTraceElement[] value) { _stackTrace = value == null ? new StackTraceElement[0] : value; }

	public void writeTo(OutputStream stream) throws IOException {
		super.writeTo(stream);
		DataOutputStream dataOut = new DataOutputStream(stream);
		// The time is sent as a raw long, so it keeps whatever unit and epoch the sender used.
		dataOut.writeLong(_time);
		dataOut.writeUTF(_name == null ? "" : _name);
		// The level travels by name and comes back through Level.parse, which throws
		// IllegalArgumentException for a name the reader's Level does not know.
		dataOut.writeUTF(_level.getName());
		dataOut.writeUTF(_message == null ? "" : _message);
		dataOut.writeUTF(_throwableClass == null ? "" : _throwableClass);
		dataOut.writeUTF(_throwableMessage == null ? "" : _throwableMessage);
		// The frame count comes first so readFrom can size its array, and a count of 0 gives an
		// empty trace.
		dataOut.writeInt(_stackTrace.length);
		for (StackTraceElement e : _stackTrace) {
			dataOut.writeUTF(e.getClassName());
			dataOut.writeUTF(e.getMethodName());
			// A frame with no file name is sent as "", and readFrom turns "" back into null, so a
			// missing file name round-trips as null.
			dataOut.writeUTF(e.getFileName() == null ? "" : e.getFileName());
			// Negative line numbers, which StackTraceElement uses for unknown or native lines,
			// pass through unchanged.
			dataOut.writeInt(e.getLineNumber());
		}
	}

	public void readFrom(InputStream stream) throws IOException {
		super.readFrom(stream);
		DataInputStream dataIn = new DataInputStream(stream);
		setTime(dataIn.readLong());
		setName(dataIn.readUTF());
		setLevel(Level.parse(dataIn.readUTF()));
		setMessage(dataIn.readUTF());
		setThrowableClass(dataIn.readUTF());
		setThrowableMessage(dataIn.readUTF());
		StackTraceElement[] trace = new StackTraceElement[dataIn.readInt()];
		for (int i = 0; i < trace.length; i++) {
			String cls = dataIn.readUTF();
			String method = dataIn.readUTF();
			String file = dataIn.readUTF();
			// Java evaluates arguments from left to right, so the line number is read after the
			// file name, matching the write order.
			trace[i] = new StackTraceElement(cls, method, file.length() == 0 ? null : file, dataIn.readInt());
		}
		setStackTrace(trace);
	}
}
