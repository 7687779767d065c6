/*
 * Declares a single callback that refreshes a panel from the supplied extra data.
 */
package com.ibm.designer.domino.xsp.internal.editors.complex.panels;

import com.ibm.designer.domino.xsp.api.panels.IPanelExtraData;

public interface IComplexPanelUpdater {
	
	public void updatePanel(IPanelExtraData data);
	
}
