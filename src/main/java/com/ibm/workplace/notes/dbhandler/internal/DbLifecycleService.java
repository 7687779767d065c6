/*
 * Keeps a list of replication listeners and calls each of them, in the order they were added, on
 * every notifyReplicated. getService hands out one shared instance that is created on first use.
 * Duplicate adds are kept, so a listener added twice is called twice, and remove drops only its
 * first occurrence.
 */
package com.ibm.workplace.notes.dbhandler.internal;

import com.ibm.workplace.notes.dbhandler.IDbLifecycleListener;
import com.ibm.workplace.notes.dbhandler.IDbLifecycleService;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DbLifecycleService implements IDbLifecycleService
{
	private List listeners = new ArrayList();
	
	public void addListener(IDbLifecycleListener listener)
	{
		listeners.add(listener);
	}
	
	public void removeListener(IDbLifecycleListener listener)
	{
		listeners.remove(listener);
	}
	
	public void notifyReplicated(URI uri, String server, String file)
	{
		notifyListeners(ACTION_REPLICATED, uri, server, file);
	}
	
	private void notifyListeners(int type, URI uri, String server, String file)
	{
		// Iterates over a copy, so a listener that adds or removes listeners inside its callback
		// does not disturb this loop.
		Iterator itr = new ArrayList(listeners).iterator();
		while (itr.hasNext()) {
			IDbLifecycleListener listener = (IDbLifecycleListener)itr.next();
			switch (type) {
			case ACTION_REPLICATED:
				listener.dbReplicated(uri, server, file);
				break;
			default:
				break;
			}
		}
	}
	
	private static final int ACTION_REPLICATED = 1;
	
	private static IDbLifecycleService _service = null;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized IDbLifecycleService getService()
	{
		if( _service == null )
			_service = new DbLifecycleService();
		return _service;
	}

	public boolean hasListeners()
	{
		return !listeners.isEmpty();
	}
}
