package com.ibm.workplace.osgi.services.transaction;

import java.util.HashMap;
import java.util.Map;

/**
 * An event of the transaction status service: its type (1 status, 2 failover, 3 failback,
 * 4 reload), a status, a main datum and named data.
 */
public class ITransactionEvent {
	public int eventType;
	public int status;
	public Object data;
	private Map<String, Object> named = new HashMap<String, Object>();

	public void setData(String key, Object value) {
		named.put(key, value);
	}

	public Object getData(String key) {
		return named.get(key);
	}

	/** Drops the data the event carries. */
	public void dispose() {
		// Afterwards data and every named value read as null. eventType and status are kept.
		data = null;
		named.clear();
	}
}
