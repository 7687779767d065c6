/*
 * Provides a BaseCallDiagnostic whose dump leaves the given logger untouched.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import java.util.logging.Logger;

public class TelephonyCoreDiagnostic extends BaseCallDiagnostic {
	
	@Override
	public void dump(Logger logger) 
	{
	}
}
