/*
 * Registry that passes notifyReplicated arguments on to registered listeners; hasListeners lets
 * callers skip work early.
 */
package com.ibm.workplace.notes.dbhandler;

import java.net.URI;

public interface IDbLifecycleService
{
	void	addListener(IDbLifecycleListener listener);	
	void	removeListener(IDbLifecycleListener listener);
	boolean	hasListeners();
	void	notifyReplicated(URI env, String server, String name);	
}
