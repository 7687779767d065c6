package com.ibm.collaboration.realtime.appshare;

/**
 * APIs to create a Host, Viewer or WindowSelector instance
 * 
 */
public abstract class AppshareFactory {

	/**
	 * Create a new Host instance
	 * 
	 * @return new Host instance, or null if it cannot be created
	 */
	public static Host createHost() {

		Host instance = null;
		try {
			// The host class is loaded by name at runtime, so this class compiles and runs even
			// when that implementation is absent from the classpath.
			Class hosterClass = Class.forName("com.ibm.collaboration.realtime.appshare.host.HostController");
			instance = (Host) hosterClass.newInstance();
		} catch (Exception e) {
			// Any load, instantiation or cast failure is reported to the caller only as a null
			// result.
			instance = null;
		}
		return instance;
	}
	
	
	/**
	 * Create a new Viewer instance
	 * 
	 * @return always null
	 */
	public static Viewer createViewer() {
		return null;
	}

	
	/**
	 * Create a new WindowSelector instance
	 * 
	 * @return always null
	 */
	public static WindowSelector createWindowSelector() {
		return null;
	}
}
