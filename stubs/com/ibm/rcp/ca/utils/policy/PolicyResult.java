/* Stand-in for the client platform's composite-application policy API (outside code that cannot be had): called members only. */
package com.ibm.rcp.ca.utils.policy;

/** A policy decision: a result code (0 not applicable, 1 permit, 2 indeterminate, 3 deny) and details. */
public class PolicyResult {
	private int result;
	private Object details;

	public PolicyResult(int result, Object details) {
		this.result = result;
		this.details = details;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public Object getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}
}
