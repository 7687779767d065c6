/*
 * Supplies the flat element list that ReferenceProvider shows as rows.
 */
package com.ibm.jscript.editor.internal.model;

import java.util.List;

public interface ILibrariesRefModel {
	
	public List getJSElements();

}
