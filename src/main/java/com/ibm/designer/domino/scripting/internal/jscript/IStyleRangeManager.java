/*
 * Lets callers add and remove SWT StyleRange objects through whatever object implements it.
 */
package com.ibm.designer.domino.scripting.internal.jscript;

import org.eclipse.swt.custom.StyleRange;

public interface IStyleRangeManager {

	public void addStyleRange(StyleRange styleRange);
	public void removeStyleRange(StyleRange styleRange);
	
}
