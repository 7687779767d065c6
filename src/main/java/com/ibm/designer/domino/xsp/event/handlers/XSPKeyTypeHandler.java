package com.ibm.designer.domino.xsp.event.handlers;

import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewerImpl;
import com.ibm.etools.xve.internal.tools.KeyTypeHandler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

/**
 * Limits which keys start insert commands in the visual editor.
 */
public class XSPKeyTypeHandler extends KeyTypeHandler { 

	
	public XSPKeyTypeHandler(XVEGraphicalViewerImpl aViewer) {
		super(aViewer);
	}

	/**
	 * Determine whether a key can initiate an insert command or should be dispatched to native key event handling
	 */
	@Override
	protected boolean isValidToInsert(KeyEvent event) {
		boolean valid = super.isValidToInsert(event);
		if (valid == true) {
			// among control characters, only a few keys are processed by this handler
			if (event.character < 33 && event.character != SWT.BS && event.character != SWT.DEL &&
					event.character != SWT.CR && event.character != SWT.LF && event.character != SWT.TAB && event.character != 32) {
				valid = false;
			}
		}
		return valid;
	}

}
