/*
 * Drop action that forwards run to an XPagesPaletteDropActionDelegate, then has the delegate
 * release its editor part and clears this action's command stack and selection mediator. With a
 * null delegate, run does nothing.
 */
package com.ibm.designer.domino.xsp.palette;

import com.ibm.designer.domino.xsp.api.palette.XPagesPaletteDropActionDelegate;

public class XPDropAction extends AbstractXPDropAction {

	private XPagesPaletteDropActionDelegate delegateDropAction = null;

	public XPDropAction(XPagesPaletteDropActionDelegate delegateAction) {
		super();
		delegateDropAction = delegateAction;
	}
	
	public void setDelegateAction(XPagesPaletteDropActionDelegate action) {
		delegateDropAction = action;
	}

	public void run() {

		if(delegateDropAction != null) {
			delegateDropAction.run();
			delegateDropAction.disposeEditorPart();
			setCommandStack(null);
			setSelectionMediator(null);
		}
	}
	
}
