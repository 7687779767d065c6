package com.ibm.designer.domino.xsp.internal.datasources.panels;

/**
 * This interface is used to notify a listener that 
 * a panel wants to get refreshed.
 */
public interface IRefreshPanelListener {
	
	/**
	 * Called when the panel asks to be refreshed; the listener decides how the refresh is done.
	 */
	void refreshPanel();
}
