/*
 * Immutable record of one frame parsed from a string list: its name, source ID, container and
 * path, line number and uid, set once by the package-private constructor.
 */
package com.ibm.jscript.debugger.comm;

public class StackFrameData {
	public final String name;
	public final String sourceID;
	public final String sourceContainer;
	public final String sourcePath;
	public final int line;
	public final int uid;
	
	StackFrameData(String name,String sourceID,String sourceContainer,
			String sourcePath,int line,int uid) 
	{
		this.name = name;
		this.sourceID = sourceID;
		this.sourceContainer = sourceContainer;
		this.sourcePath = sourcePath;
		this.line = line;
		this.uid = uid;
	}
}
