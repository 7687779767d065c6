/*
 * Declares a single no-argument callback for creating a new row item.
 */
package com.ibm.designer.domino.xsp.internal.model.util;

public interface ITableItemFactory {

	public void createNewRowItem();
}
