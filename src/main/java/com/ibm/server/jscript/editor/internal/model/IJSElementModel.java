/*
 * Common shape of the tree nodes: a name, a display label, and context-dependent members and child
 * check.
 */
package com.ibm.server.jscript.editor.internal.model;

import com.ibm.jscript.JSContext;

import java.util.List;

public interface IJSElementModel {
	
	public String getName();

	public List getMembers(JSContext jsContext);

	public boolean hasChildren(JSContext jsContext);

	public String getLabel();

}
