/*
 * Holds one process-wide ExecutorService, configured once from platform properties when the class
 * loads. An unbounded maximum pool size gets a direct-handoff SynchronousQueue, and any other
 * maximum gets a LinkedBlockingQueue. acquire returns null when the executor is disabled or its
 * setup threw.
 */
package com.ibm.xsp.application;

import com.ibm.commons.Platform;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class XPagesExecutor {
	private static ExecutorService executor;
	static {
		try {
			Platform platform = Platform.getInstance();
			boolean enabled = readBoolean(platform,"com.ibm.xsp.executor.enabled", true);
			if(enabled) {
				int ncore = readInt(platform,"com.ibm.xsp.executor.corePoolSize", 0);
				int nmax =  readInt(platform,"com.ibm.xsp.executor.maxPoolSize",Integer.MAX_VALUE);
				long seconds =  readInt(platform,"com.ibm.xsp.executor.keepAlive",60);
				if(nmax==Integer.MAX_VALUE) {
					// Pool
					executor = new ThreadPoolExecutor(ncore, nmax, seconds, TimeUnit.SECONDS, new SynchronousQueue());
				} else {
					// Queue
					executor = new ThreadPoolExecutor(ncore, nmax, seconds, TimeUnit.SECONDS, new LinkedBlockingQueue());
				}
				
			}
		} catch(Throwable t) {
			// default to none
		}
	}
	
	private static boolean readBoolean(Platform p, String name, boolean dflt) {
		try {
			String s = p.getProperty(name);
			if(s==null) {
				return dflt;
			}
			// Any value other than exactly "true", including "TRUE", reads as false.
			return s.equals("true");
		} catch(Throwable t) {
			return dflt;
		}
	}
	private static int readInt(Platform p, String name, int dflt) {
		try {
			String s = p.getProperty(name);
			if(s==null) {
				return dflt;
			}
			// A value that fails to parse falls back to the default.
			return Integer.parseInt(s);
		} catch(Throwable t) {
			return dflt;
		}
	}
	
	public static ExecutorService acquire() {
		return executor;
	}
}
