package com.ibm.designer.domino.scripting.model;

/**
 * This interfaces defines a scripting unit descriptor.
 * Not all the design elements support more than one scripting unit. Some of them just use one. 
 * Let's say a view column may have a unit to handle its value calculation code and anoter one for its onClick code.
 * 
 */
public interface IScriptingUnitDescriptor {
    
	/**
	 * Flags are bit values that combine with OR; RUN_ON_ALL_CLIENTS is 1|2|4 = 7 and
	 * RUN_EVERYWHERE is 7|8 = 15.
	 */
	static public final int RUN_ON_CLIENT_WEB = 1;
	static public final int RUN_ON_CLIENT_RICH =2;
	static public final int RUN_ON_CLIENT_MOBILE =4;
	static public final int RUN_ON_ALL_CLIENTS = RUN_ON_CLIENT_WEB | RUN_ON_CLIENT_RICH | RUN_ON_CLIENT_MOBILE;
	static public final int RUN_ON_SERVER = 8;
	static public final int RUN_EVERYWHERE = RUN_ON_ALL_CLIENTS | RUN_ON_SERVER;

	public abstract String getUnitId();

	public abstract String getUnitName();
	
	public abstract String[] getSupportedScriptEnginesIds();

	/**
	 * Returns a combination of the RUN_ON flags above; test with a bitwise AND.
	 */
	public abstract int getRunningFlag();
}
