/*
 * Holds one process-wide audit implementation: initialize sets it only while none is held,
 * setInstance always replaces it, and getInstance throws IllegalStateException until one is set.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.audit;

import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Errors;

public class AuditFactory {

	private static AuditInterface implementedClass = null;

	private AuditFactory() {

	}

	/**
	 * Once any implementation is held, including one stored through setInstance, a later call here
	 * has no effect.
	 */
	public synchronized static void initialize(AuditInterface impClass) {
		if (implementedClass == null) {
			implementedClass = impClass;
		}
	}

	public static AuditInterface getInstance() {
		if (implementedClass == null) {
			throw new IllegalStateException(Errors.audit_not_available);
		}
		return implementedClass;
	}

	public static void setInstance(AuditInterface impClass) {
		implementedClass = impClass;
	}

	public static boolean isAvailable() {
		if (implementedClass != null) {
			return true;
		} else {
			return false;
		}
	}
}
