/*
 * Holds one process-wide SIPInterface set through initialize; getInstance throws
 * IllegalStateException until a non-null one is stored.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip;

public class SIPFactory {

	private static SIPInterface implementedClass = null;

	private SIPFactory() {
	}

	public static synchronized void initialize(SIPInterface implementedClass) {
		// The first non-null registration wins, later calls are ignored, and passing null leaves
		// the slot empty.
		if (SIPFactory.implementedClass == null) {
			SIPFactory.implementedClass = implementedClass;
		}
	}

	public static boolean isSIPAvailable() {
		if (implementedClass != null) {
			return true;
		} else {
			return false;
		}
	}

	public static SIPInterface getInstance() {
		if (implementedClass == null) {
			throw new IllegalStateException("SIP unavailable");
		}

		return implementedClass;
	}
}
