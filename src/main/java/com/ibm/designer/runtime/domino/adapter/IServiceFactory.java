package com.ibm.designer.runtime.domino.adapter;

/**
 * Factory to get services
 */
public interface IServiceFactory {
	
	/** returns zero or more services **/
	public HttpService[] getServices(LCDEnvironment env);
	
}
