package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils;

public class Constants {
	
	/* IM type used for PhoneGrid messages */
	public static final int PHONEGRID_IM_TYPE = 20830;

	/* OS type identifiers */
	public static final int OS_TYPE_WINDOWS = 0;
	public static final int OS_TYPE_WINCE = 1;	
	
	/**
	 * Shares the value 1 with OS_TYPE_WINCE, so those two types cannot be told apart by value.
	 */
	public static final int OS_TYPE_LINUX = 1;

}
