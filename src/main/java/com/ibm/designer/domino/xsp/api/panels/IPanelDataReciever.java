package com.ibm.designer.domino.xsp.api.panels;

/**
 *
 *  Edit Panels can implement this method for a panels field values they require during their lifecycle. The 
 *  implementation will be called externally from where the the Properties View is being hosted.
 *
 */

public interface IPanelDataReciever {
	/**
	 * Called after the panel composite is created and its editor options set.
	 */
	public void setExtraData( IPanelExtraData extraData);
}
