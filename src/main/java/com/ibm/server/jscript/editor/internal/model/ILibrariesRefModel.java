/*
 * Source of the elements a reference viewer lists, returned as a raw list.
 */
package com.ibm.server.jscript.editor.internal.model;

import java.util.List;

public interface ILibrariesRefModel {
	
	public List getJSElements();

}
