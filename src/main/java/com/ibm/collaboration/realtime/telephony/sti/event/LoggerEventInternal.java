package com.ibm.collaboration.realtime.telephony.sti.event;

import java.util.logging.Level;

//(State)
//Implies
//readonly attribute LoggerEventInternal
public interface LoggerEventInternal extends LoggerEvent, STIEventInternal
/*#
	Implies(LoggerEvent, readOnly);
#*/

{
	//Attribute
	//long
	void setTime(long value);
	//Attribute
	//String
	void setName(String value);
	//Attribute
	//Level
	void setLevel(Level value);
	//Attribute
	//String
	void setMessage(String value);
	//Attribute
	//String
	void setThrowableClass(String value);
	//Attribute
	//String
	void setThrowableMessage(String value);
	//Attribute
	//Array of StackTraceElement
	void setStackTrace(StackTraceElement[] value);
}
