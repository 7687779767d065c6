/*
 * Implements the persistence service on one map kept in the HTTP session map under KEY_STORE, for
 * exactly the session id and folder given at construction. Methods that check their session and
 * folder arguments throw IllegalArgumentException on a mismatch, then hand out
 * SerializingPersistedContent handles that read and write that map's entries by name. The map is
 * looked up lazily and cached in the instance. Deleting a session or a folder drops the cache and
 * removes the session attribute, which discards every stored view at once. Expiry walks all
 * entries and deletes those older than the given age.
 */
package com.ibm.xsp.application;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.persistence.PersistedContent;
import com.ibm.xsp.persistence.PersistenceService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.faces.context.FacesContext;

class SerializingPersistenceService implements PersistenceService {
	
	/**
	 * Session attribute holding the map of stored views; entries are keyed by content name only.
	 */
	private static final String KEY_STORE = "_com.ibm.xsp.application.serializable.VIEW_DATA"; // $NON-NLS-1$
	
	private FacesContext _context;
	private Map _store;
	private String _sessionId;
	private String _folder;
	
	public SerializingPersistenceService(FacesContext context, String sessionId, String folder) {
		_context = context;
		_sessionId = sessionId;
		_folder= folder;
	}
	
	/**
	 * Reuses a map already stored in the session, so a new service instance sees earlier content;
	 * if the attribute is missing or not a Map, a new HashMap is created and registered.
	 */
	private Map getPersistenceMap() {
		if(_store==null) {
			Map sessionMap = _context.getExternalContext().getSessionMap();
			Object store = sessionMap.get(KEY_STORE);
			if(store instanceof Map) {
				_store = (Map) store;
			} else {
				_store = new HashMap();
				sessionMap.put(KEY_STORE, _store);
			}
		}
		return _store;
	}
	
	private void assertFolder(String folder) {
		// A null folder throws NullPointerException here rather than IllegalArgumentException.
		if(!folder.equals(_folder)) {
			throw new IllegalArgumentException(folder);
		}
	}
	
	private void assertSessionId(String sessionId) {
		// A null session id throws NullPointerException here rather than IllegalArgumentException.
		if(!sessionId.equals(_sessionId)) {
			throw new IllegalArgumentException(sessionId);
		}
	}
	

	/*
	 * @see com.ibm.xsp.persistence.PersistenceService#createPersistedContent(java.lang.String, java.lang.String, java.lang.String)
	 */
	public PersistedContent createPersistedContent(String sessionId,String folder, String name) throws IOException {
		assertSessionId(sessionId);
		assertFolder(folder);
		Map map = getPersistenceMap();
		return new SerializingPersistedContent(map,name,_folder,_sessionId);
	}

	/*
	 * @see com.ibm.xsp.persistence.PersistenceService#deleteAllSessions()
	 */
	public void deleteAllSessions() throws IOException {
		// Clearing the cached reference makes the next access look up the session again and create
		// a fresh empty map.
		_store = null;
		_context.getExternalContext().getSessionMap().remove(KEY_STORE);		
	}

	/*
	 * @see com.ibm.xsp.persistence.PersistenceService#deleteExpiredContent(long)
	 */
	public void deleteExpiredContent(long expireTime) {
		try {
			// Example: with expireTime 60000, an entry last modified 90000 ms ago is deleted, and
			// one exactly 60000 ms old is kept. A view whose stream was never closed still has
			// last-modified 0, so it counts as expired.
			PersistedContent[] contents = getPersistedContents(_sessionId,_folder);
			long time = System.currentTimeMillis();
			for(int i=0;i<contents.length; i++) {
				if(time - contents[i].getLastModified() > expireTime ){
					contents[i].delete();
				}				
			}
		} catch (IOException e) {
			// The interface method declares no IOException, so failures are rethrown unchecked.
			throw new FacesExceptionEx(e);
		}
	}

	/*
	 * @see com.ibm.xsp.persistence.PersistenceService#deleteFolder(java.lang.String, java.lang.String)
	 */
	public void deleteFolder(String sessionId, String folder) throws IOException {
		assertSessionId(sessionId);
		assertFolder(folder);
		// One map holds the only folder, so deleting the folder drops the whole store.
		deleteAllSessions();
	}

	/*
	 * @see com.ibm.xsp.persistence.PersistenceService#hasSession(java.lang.String)
	 */
	public boolean hasSession(String sessionId) throws IOException {
		// True only for the session id this instance was built with.
		return StringUtil.equals(sessionId, _sessionId);
	}

	/*
	 * @see com.ibm.xsp.persistence.PersistenceService#deleteSession(java.lang.String)
	 */
	public void deleteSession(String id) throws IOException {
		// The id is not checked; any id clears this instance's store.
		deleteAllSessions();
	}

	/*
	 * @see com.ibm.xsp.persistence.PersistenceService#getFolders(java.lang.String)
	 */
	public String[] getFolders(String sessionId) throws IOException {
		throw new UnsupportedOperationException();
	}

	/*
	 * @see com.ibm.xsp.persistence.PersistenceService#getPersistedContent(java.lang.String, java.lang.String, java.lang.String)
	 */
	public PersistedContent getPersistedContent(String sessionId,String folder, String name) throws IOException {
		// After the asserts, the folder and session id passed in equal the fixed ones, so the
		// handle gets the same labels as from createPersistedContent.
		Map map = getPersistenceMap();
		assertSessionId(sessionId);
		assertFolder(folder);
		return new SerializingPersistedContent(map,name,folder,sessionId);
	}

	/*
	 * @see com.ibm.xsp.persistence.PersistenceService#getPersistedContents(java.lang.String, java.lang.String)
	 */
	public PersistedContent[] getPersistedContents(String sessionId,String folder) throws IOException {
		assertSessionId(sessionId);
		assertFolder(folder);
		Map store = getPersistenceMap();
		// Every key in the store becomes a handle, using the key's toString form as the content
		// name.
		Set entries = store.keySet();
		PersistedContent[] contents = new PersistedContent[ entries.size()];
		int index = 0;
		for(Iterator it = entries.iterator();it.hasNext();) {
			String name = it.next().toString();
			contents[index++] = new SerializingPersistedContent(store,name,folder,sessionId);
		}
		return contents;
	}

	/*
	 * @see com.ibm.xsp.persistence.PersistenceService#hasPersistedContent(java.lang.String, java.lang.String, java.lang.String)
	 */
	public boolean hasPersistedContent(String sessionId,String folder, String name) throws IOException {
		// Only the name is consulted here; sessionId and folder are not checked.
		Map map = getPersistenceMap();
		Object data = map.get(name);
		return data!=null;
	}

	/*
	 * @see com.ibm.xsp.persistence.PersistenceService#isAutoExpire()
	 */
	public boolean isAutoExpire() {
		// Always reports auto-expiry as supported.
		return true;
	}

	/*
	 * @see com.ibm.xsp.persistence.PersistenceService#removePersistedContent(java.lang.String, java.lang.String, java.lang.String)
	 */
	public boolean removePersistedContent(String sessionId, String folder, String name) throws IOException {
		// Only the name is used; returns true when a non-null entry was actually removed.
		Map map = getPersistenceMap();
		Object data = map.remove(name);
		return data!=null;
	}

}
