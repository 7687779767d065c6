/*
 * Turns each log record into one text line: the current time in the supplied date format, then the
 * thread name and the source class and method in brackets if enabled, then the level between
 * double colons and the message, plus a stack trace if a throwable is attached. One Date object is
 * reused and re-stamped on every call, so formatting is serialized.
 */
package com.ibm.collaboration.realtime.application;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class RTCLogFormatter extends Formatter {

    private final String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$
    private final boolean includeClassInfo;
    private final boolean includeThreadName;
    /**
     * Supplied by the caller; SimpleDateFormat keeps mutable state while formatting, which is one
     * reason format is synchronized.
     */
    private final SimpleDateFormat sdf;
    /**
     * Reused for every record instead of allocating one per call; its time is overwritten at the
     * start of each format call.
     */
    private final Date date;
    
    public RTCLogFormatter (boolean classInfo, boolean threadName, SimpleDateFormat dateFormat) {
        includeClassInfo = classInfo;
        includeThreadName = threadName;
        sdf = dateFormat;
        
        date = new Date();
    }

    @Override
    public synchronized String format (LogRecord record) {
        String methodName;
        String className;
        StringBuffer buffer = new StringBuffer();
        String message = formatMessage (record);
        
        // add date and time
        date.setTime(System.currentTimeMillis());
        buffer.append(sdf.format(date));
        buffer.append(' ');
        
        if (includeThreadName) {
            buffer.append("["); //$NON-NLS-1$
            buffer.append(Thread.currentThread().getName());
            buffer.append("] "); //$NON-NLS-1$
        }
        
        if (includeClassInfo) {
            className = record.getSourceClassName();
            methodName = record.getSourceMethodName();
            buffer.append("["); //$NON-NLS-1$
            buffer.append (className);
            buffer.append ('.');
            buffer.append (methodName);
            buffer.append("] "); //$NON-NLS-1$
        }
        
        buffer.append("::"); //$NON-NLS-1$
        buffer.append (record.getLevel().getLocalizedName());
        buffer.append(":: "); //$NON-NLS-1$
        buffer.append(message);
        buffer.append (lineSeparator);
        
        if (record.getThrown() != null) {
            try {
                // An extra separator leaves a blank line between the message and the stack trace.
                // The trace is printed into a string so it can be appended to the buffer.
                buffer.append (lineSeparator);
                StringWriter writer = new StringWriter();
                PrintWriter printWriter = new PrintWriter (writer);
                record.getThrown().printStackTrace(printWriter);
                printWriter.close();
                buffer.append(writer.toString());
            }
            catch (Exception e) {
            }
        }
        return buffer.toString();
    }

}
