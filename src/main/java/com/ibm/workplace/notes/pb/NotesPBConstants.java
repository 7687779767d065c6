/*
 * Defines integer codes for the kinds of property value, from compound through int, double, string
 * and name to the date variants.
 */
package com.ibm.workplace.notes.pb;

public class NotesPBConstants {

	public static final int PB_TYPE_COMPOUND = 0;
	public static final int PB_TYPE_INT = 1;
	public static final int PB_TYPE_DOUBLE = 2;
	public static final int PB_TYPE_STRING = 3;
	public static final int PB_TYPE_NAME = 4;
	public static final int PB_TYPE_DATE = 5;
	public static final int PB_TYPE_DATEONLY = 8;
	public static final int PB_TYPE_TIMEONLY = 9;
}
