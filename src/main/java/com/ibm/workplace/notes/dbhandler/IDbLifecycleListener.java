/*
 * Callback that receives the environment URI, server and name of each replication notice.
 */
package com.ibm.workplace.notes.dbhandler;

import java.net.URI;

public interface IDbLifecycleListener
{
	void dbReplicated(URI env, String server, String name);	
}
