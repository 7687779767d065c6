/*
 * Immutable pair of an operation value and its long timestamp. The getters are protected, so only
 * this package and subclasses can read them.
 */
package com.ibm.rtccore;

public class TimeStampMemento {

	private final String operationValue;
	private final long operationTimeStamp;
	
	

	public TimeStampMemento(String value, long timestamp) {
		operationValue = value;
		operationTimeStamp = timestamp;
	}

	protected String getOperationValue() {
		return operationValue;
	}
	
	protected long getOperationTimeStamp() {
		return operationTimeStamp;
	}
	

	
}
