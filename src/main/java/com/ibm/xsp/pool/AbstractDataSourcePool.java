/*
 * Stores and retrieves serialized data containers through the application's persistence service,
 * keyed by a session id, the fixed datasource category and a caller-supplied id. The constructor
 * takes the persistence service and a session id from the given context. Each pool method gets the
 * session id through getSessionId(), which falls back to the subclass's getSessionId(FacesContext)
 * on the current context when no id was found at construction. Saving writes the container with
 * Java object serialization, and loading reads it back into a container the caller supplies. Any
 * IOException is rethrown as FacesExceptionEx.
 */
package com.ibm.xsp.pool;

import com.ibm.commons.util.io.StreamUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.model.DataContainer;
import com.ibm.xsp.persistence.PersistedContent;
import com.ibm.xsp.persistence.PersistenceService;
import com.ibm.xsp.util.SessionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import javax.faces.context.FacesContext;

public abstract class AbstractDataSourcePool implements DataSourcePool {
    
	private PersistenceService _persistenceService;
	private String _sessionId;

	protected AbstractDataSourcePool(FacesContext context) {
		_persistenceService = ((ApplicationEx)context.getApplication()).getPersistenceService();
		// May be null here; getSessionId() then resolves it later from the current context.
		_sessionId = SessionUtil.getSessionId(context);
	}
	public boolean hasDataSource(String id) {
    	String sessionId = getSessionId();
    	try {
    		return _persistenceService.hasPersistedContent(sessionId, DataSourcePool.DATASOURCE, id);
    	}catch (IOException ex) {
    		throw new FacesExceptionEx(ex);
    	}
    }
	
	public void removeDataSource(String id) {
    	String sessionId = getSessionId();
    	try {
    		_persistenceService.removePersistedContent(sessionId, DataSourcePool.DATASOURCE, id);
    	}catch (IOException ex) {
    		throw new FacesExceptionEx(ex);
    	}
    }
	
	public DataContainer loadDataSource(String id, DataContainer container) {
		String sessionId = getSessionId();
    	try {
    		PersistedContent pc = _persistenceService.getPersistedContent(sessionId, DataSourcePool.DATASOURCE, id);
    		if(pc == null) {
    			// A missing entry becomes an IOException, so it surfaces as the same
    			// FacesExceptionEx as a read failure instead of returning an unfilled container.
    			throw new IOException("Data source content not found: " + id);
    		}
    		InputStream is = pc.getInputStream();
    		try {
    			ObjectInputStream ois = new ObjectInputStream(is);
    			container.deserialize(ois);
    			return container;
    		}finally {
    		    // The stream is closed whether or not deserialization succeeds.
    		    StreamUtil.close(is);
    		}
    	}catch (IOException ex) {
    		throw new FacesExceptionEx(ex);
    	}
    }
	
	public void saveDataSource(String id, DataContainer container) {
		String sessionId = getSessionId();
    	try {
    		PersistedContent pc = null;
    		OutputStream os = null;

    		// An existing entry is reopened rather than created again, so saving twice under one
    		// id reuses the same persisted content.
    		if(_persistenceService.hasPersistedContent(sessionId, DataSourcePool.DATASOURCE, id)){
    			pc = _persistenceService.getPersistedContent(sessionId, DataSourcePool.DATASOURCE, id);
        	}else{
        		pc = _persistenceService.createPersistedContent(sessionId, DataSourcePool.DATASOURCE, id);
        	}
    		
    		// Extract the outputStream
    		os = pc.getOutputStream();
    		ObjectOutputStream oos = new ObjectOutputStream(os);
    		
    		try {
    	        container.serialize(oos);
    		}finally {
    			// Closing the object stream flushes its buffered serialized data; the finally
    			// block runs even when serialize throws.
    			StreamUtil.close(oos);
    		}
    	}catch (IOException ex) {
    		throw new FacesExceptionEx(ex);
    	}
    }
	
	protected String getSessionId() {
		// The id is resolved lazily and then cached, so later calls reuse it without consulting
		// the context.
		if(_sessionId == null){
			_sessionId = getSessionId(FacesContext.getCurrentInstance());
		}
		return _sessionId;
	}
	protected abstract String getSessionId(FacesContext context);

}
