/*
 * A panel that takes extra data, builds its contents in createPanel and exposes its root SWT
 * control.
 */
package com.ibm.designer.domino.xsp.api.panels.complex;

import com.ibm.designer.domino.xsp.api.panels.IPanelDataReciever;

import org.eclipse.swt.widgets.Control;

public interface IComplexPanel  extends IPanelDataReciever{
	public void createPanel();
	public Control getControl();
}
