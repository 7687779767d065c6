/*
 * Carries server call log entries on top of a call event. After the base fields, writeTo writes a
 * single count byte and then each log's own encoding; readFrom reads that byte and rebuilds that
 * many ServerCallLog objects in order. A null log array is sent as a count of 0.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.callhistory.ServerCallLog;
import com.ibm.collaboration.realtime.telephony.sti.event.UpdateCallHistoryEventInternal;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stub implementation of the UpdateCallHistoryEvent interface.
 *
 *
 */
public class UpdateCallHistoryEventStub extends CallEventStub implements
		UpdateCallHistoryEventInternal {

	private ServerCallLog[] _callLogs;

	public UpdateCallHistoryEventStub() {
		super("updateCallHistory");
		setCallId("");
		setAddressUri("");
	}
	
	public void setServerCallLogs(ServerCallLog[] callLogs) {
		_callLogs = callLogs;
	}

	public ServerCallLog[] getServerCallLogs() {		
		// Returns null when no logs were set, and also after a read that saw a count of 0 on a new
		// event.
		return _callLogs;
	}
	
    public void writeTo(OutputStream out) throws IOException
    {
        super.writeTo(out);
        if(_callLogs != null)
        {
            // Writes the count as a single byte, so at most 255 logs can be written.
            if(_callLogs.length > 255)
            {
                throw new IOException("Too many call logs: " + _callLogs.length);
            }
            out.write(_callLogs.length);
            for(int i = 0; i < _callLogs.length; i ++)
            {
                _callLogs[i].writeTo(out);
            }
        } else
        {
            out.write(0);
        }
    }

    public void readFrom(InputStream in) throws IOException {
        super.readFrom(in);
        int len = in.read();
        // read returns -1 only at the end of the stream, so a missing count byte becomes an
        // EOFException.
        if(len < 0)
        {
            throw new EOFException();
        }
        // A count of 0 leaves the current array untouched, which is null on a newly built event.
        if(len != 0)
        {
            _callLogs = new ServerCallLog[len];
            for (int i = 0; i < _callLogs.length; i++)
                {
                  _callLogs[i] = new ServerCallLog();
                  _callLogs[i].readFrom(in);
                }
        }
    }

}
