/*
 * Formats java.util.logging records as one line holding a timestamp, the thread name, optionally
 * the source class and method, the level and the message, followed by the stack trace of any
 * attached throwable.
 */
package com.ibm.collaboration.realtime.orgtree;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class SimpleLogFormatter extends Formatter {
	private final static String lineSeparator = System.getProperty("line.separator");
	private boolean includeClassInfo = true;
	private SimpleDateFormat sdf = new SimpleDateFormat("[MM/dd/yyyy HH:mm:ss]");
	private Date date;
	
	public SimpleLogFormatter() {
		this(true, null);
	}

	/**
	 * A null date format keeps the default [MM/dd/yyyy HH:mm:ss] pattern; the Date is created once
	 * here and reset on every format call.
	 */
	public SimpleLogFormatter(final boolean includeClassInfo,final SimpleDateFormat simpleDateFormat) {
		this.includeClassInfo = includeClassInfo;
		if(null!=simpleDateFormat){
			sdf=simpleDateFormat;
		}
		date=new Date();
	}

	/**
	 * Synchronized because the shared SimpleDateFormat and Date are changed on every call. The
	 * timestamp is taken when formatting, not from the record.
	 */
	@Override
	public synchronized String format(LogRecord record) {
		StringBuffer sb = new StringBuffer();

		String message = formatMessage(record);

		date.setTime(System.currentTimeMillis());
		sb.append(sdf.format(date));
		sb.append(" [");
		sb.append(Thread.currentThread().getName());
		sb.append("] ");
		
		if (includeClassInfo) {
			sb.append("[");
			sb.append(record.getSourceClassName());
			sb.append('.');
			sb.append(record.getSourceMethodName());
			sb.append("] ");
		}

		sb.append("::");
		sb.append(record.getLevel().getLocalizedName());
		sb.append(":: ");
		sb.append(message);
		sb.append(lineSeparator);
		// A throwable adds a blank line and then its full stack trace.
		if (record.getThrown() != null) {
			PrintWriter pw = null;
			try {
				sb.append(lineSeparator);
				StringWriter sw = new StringWriter();
				pw = new PrintWriter(sw);
				record.getThrown().printStackTrace(pw);
				pw.close();
				sb.append(sw.toString());
			} finally {
				if (null != pw) {
					try {
						pw.close();
					} catch (Exception e) {
						// ignore
					}
				}
			}
		}

		return sb.toString();
	}
}
