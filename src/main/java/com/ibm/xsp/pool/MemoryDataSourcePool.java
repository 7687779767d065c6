/*
 * Concrete pool that resolves the session id through SessionUtil and keeps its transaction map as
 * a HashMap owned by this instance, empty when the pool is created.
 */
package com.ibm.xsp.pool;

import com.ibm.xsp.util.SessionUtil;

import java.util.HashMap;
import java.util.Map;

import javax.faces.context.FacesContext;

public class MemoryDataSourcePool extends AbstractDataSourcePool {

	private Map _transactionMap = new HashMap();
	public MemoryDataSourcePool(FacesContext context) {
		super(context); 
	}
	protected String getSessionId(FacesContext context) {
		return SessionUtil.getSessionId(context);
	}
	public Map getTransactionMap() {
		return _transactionMap;
	}
}
