/*
 * Holds one persisted view's bytes and modification time in memory. A caller writes through
 * getOutputStream, and on close the collected bytes and the current time are stored;
 * getInputStream then reads those bytes back. It is Serializable, so it can be stored in a
 * serializable map.
 */
package com.ibm.xsp.application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

class SerializingPersistedView implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private String _name;
	private long _lastModified;
	private byte[] _data;
	
	public SerializingPersistedView(String name) {
		if(name == null) {
			throw new NullPointerException();
		}
		_name = name;
	}

    public long getLastModified() {
		return _lastModified;
	}

	public String getName() {
		return _name;
	}

	public OutputStream getOutputStream() {
		return new ByteArrayOutputStream() {
			
			public void close() throws IOException {
				// store the written bytes in the view
				setData(toByteArray());
				// Each close replaces the whole byte array and stamps the time, so a second write
				// overwrites the first rather than appending.
				setLastModified(System.currentTimeMillis());
				super.close();
			}
		};
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(_data);
	}

	public void setLastModified(long lastModified) {
		_lastModified = lastModified;
	}
	
	protected void setData(byte[] data) {
		_data = data;
	}
}
