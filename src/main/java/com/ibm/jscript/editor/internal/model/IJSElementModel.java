/*
 * Contract for every libraries-tree node; providers pass their JSContext into child queries.
 */
package com.ibm.jscript.editor.internal.model;

import com.ibm.jscript.JSContext;

import java.util.List;

public interface IJSElementModel {
	
	public String getName();
	
	public List getMembers(JSContext jscontext);
	
	public boolean hasChildren(JSContext jscontext);
	
	public String getLabel();

}
