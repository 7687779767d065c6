/*
 * Callback the root ElementModel runs after an update, passing the affected model or null.
 */
package com.ibm.designer.domino.xsp.internal.model.util;

public interface IElementModelListener {

	public void notifyModelUpdated(ElementModel model);

}
