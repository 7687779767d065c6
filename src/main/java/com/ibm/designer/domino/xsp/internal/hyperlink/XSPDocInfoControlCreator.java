/*
 * Builds a new XSPInformationControl for hover help on every request. With status text the control
 * gets that text; without it, the control records its bounds in savedBounds and in the plugin's
 * hover size settings each time it is hidden. The extension methods report no trim, no bounds and
 * no location or size restore.
 */
package com.ibm.designer.domino.xsp.internal.hyperlink;

import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IInformationControlCreatorExtension;
import org.eclipse.jface.text.IInformationControlExtension3;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

public class XSPDocInfoControlCreator implements IInformationControlCreator, IInformationControlCreatorExtension, IInformationControlExtension3 {

	private String statusText;
	
	/**
	 * Bounds of the last text-less control that was hidden, null until one has been hidden.
	 */
	protected Rectangle savedBounds;
	
	public XSPDocInfoControlCreator(String presentText) {
		statusText = presentText;
	}
	public boolean canReplace(IInformationControlCreator creator) {
		// Any other creator of this class may replace this one, whatever its status text.
		return creator instanceof XSPDocInfoControlCreator;
	}

	public boolean canReuse(IInformationControl infoControl) {
		// Returning false makes JFace build a new control rather than reuse one that is already
		// open.
		return false;
	}

	public Rectangle computeTrim() {
		return null;
	}
	
	public Rectangle getBounds() {
		return null;
	}

	public boolean restoresLocation() {
		return false;
	}

	public boolean restoresSize() {
		return false;
	}
	
	public Rectangle getSavedBounds(){
		return this.savedBounds;
		
	}

	public IInformationControl createInformationControl(Shell parent) {
		
		if (statusText != null) {
			return new XSPInformationControl(parent, statusText);
		}
		
		return new XSPInformationControl(parent, (ToolBarManager)null) {
			public void setVisible(boolean visible) {
				if (!visible) {
					// store bounds to be portably sticky
					Rectangle bound = getBounds();
					savedBounds = bound;
					XFacesEditorPlugin.getHoverSizeDialogSettings().put(
							"size.height", bound.height); //$NON-NLS-1$
					XFacesEditorPlugin.getHoverSizeDialogSettings().put(
							"size.width", bound.width); //$NON-NLS-1$
				}
				super.setVisible(visible);
			};
		};
	}
}
