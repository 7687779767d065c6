/* Stand-in for the client platform's com.ibm.rcp.jface.action.SToolBarManager (outside code that cannot be had):
   the platform's skinnable tool bar manager, here the JFace tool bar manager whose tool bar sits in an SToolBar. */
package com.ibm.rcp.jface.action;

import com.ibm.rcp.swt.swidgets.SToolBar;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SToolBarManager extends ToolBarManager {

	private SToolBar sToolBar;

	public SToolBarManager(int style) {
		super(style);
	}

	/** A manager of the tool bar of an existing skinned tool bar. */
	public SToolBarManager(SToolBar bar) {
		super(bar.getToolBar());
		sToolBar = bar;
	}

	public Control createControl2(Composite parent) {
		if (sToolBar == null || sToolBar.isDisposed()) {
			sToolBar = new SToolBar(parent, this);
		}
		return sToolBar;
	}

	public Control getControl2() {
		return sToolBar != null ? sToolBar : getControl();
	}

	/** The number of contribution items. */
	public int getItemCount() {
		return getItems().length;
	}
}
