/*
 * Lets the user pick any palette control in a dialog and then drops it. If a delegate is
 * registered for the control's composite id, that delegate runs the drop. Otherwise a generic
 * delegate is installed and the inherited drop runs with the chosen tag and namespace.
 */
package com.ibm.designer.domino.xsp.palette;

import com.ibm.designer.domino.xsp.api.palette.XPagesPaletteDropActionDelegate;
import com.ibm.designer.domino.xsp.internal.AbstractXSPPaletteActionProvider;
import com.ibm.designer.domino.xsp.internal.ChoosePaletteControlDialog;

import org.eclipse.jface.window.Window;

public class ChooseControlDropAction extends XPDropAction {
	
	private String _namespaceUri;
	private String _tagName;

	public ChooseControlDropAction() {
		super(null);
	}
	
	@Override
	public void run() {
		ChoosePaletteControlDialog dlg = new ChoosePaletteControlDialog(getControl().getShell(),
				getDesignerProject());
		// Cancelling leaves the fields and the delegate untouched, so nothing is dropped.
		if (dlg.open() == Window.OK) {	
			_namespaceUri = dlg.getNamespaceUri();
			_tagName = dlg.getTagName();

			String tag = AbstractXSPPaletteActionProvider.getCompositeId(_namespaceUri, _tagName);
			XPagesPaletteDropActionDelegate delegate = XFacesPaletteActionRegistry.getInstance().getAction(tag);
			
			if (delegate != null) {
				setDelegateAction(delegate);
				delegate.setAdapter(this);
				delegate.run();
			} else {
				XPagesPaletteDropActionDelegate specificDropAction = new XPagesPaletteDropActionDelegate();
				setDelegateAction(specificDropAction);
				specificDropAction.setAdapter(this);
				setTagName(_tagName);
				setUri(_namespaceUri);
				super.run();
			}
		}
	}

	/**
	 * Returns the tag from the last dialog accepted by run, and null before any.
	 */
	@Override
	public String getTagName() {
		return _tagName;
	}
	
	@Override
	public String getUri() {
		return _namespaceUri;
	}
	
}
