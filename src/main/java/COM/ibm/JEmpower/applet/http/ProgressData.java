/*
 * Progress tracking hooks whose register, unregister and update methods do nothing; the static
 * pdata field is not assigned in this class.
 */
package COM.ibm.JEmpower.applet.http;

public class ProgressData {
    public static ProgressData pdata;
	/**
	 * Empty.
	 */
	ProgressData() {
	}
	/**
	 * Empty.
	 */
	public void register(ProgressEntry pe) {
		
	}
	/**
	 * Empty.
	 */
	public void unregister(ProgressEntry pe) {
		
	}
	/**
	 * Empty.
	 */
	public void update(ProgressEntry pe) {
		
	}
}
