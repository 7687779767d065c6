package com.ibm.collaboration.realtime.appshare.host;

import com.ibm.collaboration.realtime.appshare.HostingStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a thread-safe way to keep track of whether  
 * 		an object is hosting a screen image.
 */
public class HostCounter
{
	/* True if an object is hosting screen sharing */
	private static boolean isHosting = false;
	/** The object that last started hosting */
	private static Object lastStartingObject = null;
	/* The list of object in this JVM that are listening for hosting start and stop events */
	private static List<HostingStateListener> hostingListeners = new ArrayList<HostingStateListener>();
	
	public synchronized static void addHostingListener(HostingStateListener listener){
		hostingListeners.add(listener);
	}
	
	public synchronized static void removeHostingListener(HostingStateListener listener){
		hostingListeners.remove(listener);
	}
	
	/** Answers the question, are we currently sharing.
	 * @return true if the object is hosting, otherwise false
	 */
	public static boolean isHosting()
	{
		// Read without synchronization, so the value may be out of date; startHosting's own result
		// is the reliable test.
		return isHosting;
	}
	
	/** Sets the indicator of whether we are or are not currently sharing.
	 * @param isHosting
	 */
	private static void setIsHosting(boolean isHosting)
	{
		HostCounter.isHosting = isHosting;		
	}
	
	/**
	 * Combined test-and-start method, so that the check whether someone is hosting
	 * and the start of hosting cannot be separated by another caller.
	 * @param startingObject an object that indicates we really want to start hosting; can be null if the object cannot be determined
	 * @return true if we were able to start sharing; otherwise false
	 */
	public synchronized static boolean startHosting(Object startingObject)
	{	   
	    boolean startHasSucceeded = false;
	    // A second start attempt while hosting fails and changes nothing, including the recorded
	    // owner.
	    if (!isHosting)
	    {
		    lastStartingObject = startingObject;
		    setIsHosting(true);
		    // Listeners run while the class lock is held, so a listener that waits on another
		    // thread calling HostCounter can deadlock.
		    fireHostingStartedEvent(startingObject);
		    startHasSucceeded = true;
	    }
		return startHasSucceeded;
	}
	
	/**
	 * Stops hosting if the given object is the one that last started hosting.
	 * @param stoppingObject an object that possibly set us hosting; can be null if the object cannot be determined
	 */
	public synchronized static void stopHosting(Object stoppingObject)
	{
		// Identity comparison: only the exact object that started hosting can stop it; with a null
		// owner, stopHosting(null) stops it.
		if (stoppingObject == lastStartingObject) 
		{
			setIsHosting(false);
			fireHostingStoppedEvent(stoppingObject);
			lastStartingObject = null;
		}
	}
	
	private static void fireHostingStartedEvent(Object startingObject){
		for (HostingStateListener listener : hostingListeners) 
		{
			listener.objectStartedHosting(startingObject);
		}
	}
	
	private static void fireHostingStoppedEvent(Object stoppingObject){
		for (HostingStateListener listener : hostingListeners) 
		{
			listener.objectStoppedHosting(stoppingObject);
		}
	}
}
