/*
 * Presents one named entry of a shared map as persisted content. Each handle holds only the map,
 * the entry name and fixed folder and session labels, and reads and writes go through the
 * SerializingPersistedView stored under that name. Writing creates the view on demand. Reading and
 * getting or setting the timestamp require the entry to exist, and otherwise throw
 * FileNotFoundException. Since handles carry no data of their own, several handles for one name
 * share the same view, and a delete through one is seen by all.
 */
package com.ibm.xsp.application;

import com.ibm.xsp.persistence.PersistedContent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

class SerializingPersistedContent implements PersistedContent {
	
	private Map _map;
	private String _name;
	private String _folder;
	private String _sessionId;
	
	public SerializingPersistedContent(Map map, String name,String folder, String sessionId) {
		_map = map;
		_name = name;
		_folder = folder;
		_sessionId = sessionId;
	}

	public boolean delete() throws IOException {
		// Returns true only when a non-null value was mapped to the name, so deleting a missing
		// entry gives false.
		Object data = _map.remove(_name);
		return data != null;
	}

	public boolean exists() throws IOException {
		Object data = _map.get(_name);
		return data != null;
	}

	public String getFolder() {
		return _folder;
	}

	private SerializingPersistedView getPersistedView() throws IOException {
		// Any value of another type stored under this name causes a ClassCastException here.
		SerializingPersistedView view = (SerializingPersistedView) _map.get(_name);
		if(view==null) {
			throw new FileNotFoundException(_name);
		}
		return view;
	}
	
	public InputStream getInputStream() throws IOException {
        return getPersistedView().getInputStream();
	}

	public long getLastModified() throws IOException {
        return getPersistedView().getLastModified();
	}

	public String getName() {
		return _name;
	}

	public OutputStream getOutputStream() throws IOException {
		// The view is put into the map at once, so exists() turns true before any bytes are
		// written.
		SerializingPersistedView view = (SerializingPersistedView) _map.get(_name);
		if(view==null) {
			view = new SerializingPersistedView(_name);
			_map.put(_name, view);
		}
        return view.getOutputStream();
	}

	public String getSessionId() {
		return _sessionId;
	}

	public void setLastModified(long lastModified) throws IOException {
        getPersistedView().setLastModified(lastModified);
	}

    /**
     * Map-backed content has no file-system path, so null is returned.
     */
    public String getPath() {
        return null;
    }

    /*
     * @see com.ibm.xsp.persistence.PersistedContent#getContentAsFile()
     */
    public File getContentAsFile() throws IOException {
        throw new IOException("Operation not applicable"); //$NON-NLS-1$
    }

    /*
     * @see com.ibm.xsp.persistence.PersistedContent#releaseContentFile(java.io.File)
     */
    public void releaseContentFile(File contentFile) throws IOException {
        throw new IOException("Operation not applicable"); //$NON-NLS-1$        
    }
}
