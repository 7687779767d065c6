/*
 * Supplies content assist with indexed global objects (their type, alias and help URL), a global
 * prototype map, and a separate indexed set of schema entries.
 */
package com.ibm.designer.domino.scripting.internal.jscript;

import com.ibm.jscript.types.FBSType;

import java.util.Map;

public interface IHelpCallBack {
	
	public int getGlobalCount ();
	public FBSType getGlobalObjectClass (int index);
	public String getGlobalAlias (int index);
	public String getGlobalHelpURL (int index);
	public Map getGlobalPrototypes ();

	public int getSchemaCount();
	public String getSchemaAlias(int index);
	public String getSchemaDocumentAlias(int index);
	public String getBasePath(int index);
	

}
