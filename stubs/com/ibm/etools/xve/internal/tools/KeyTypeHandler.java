/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.internal.tools;

import org.eclipse.gef.KeyHandler;
import org.eclipse.swt.events.KeyEvent;

import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewerImpl;

/** Handles typed characters of the design view. */
public class KeyTypeHandler extends KeyHandler {

	private final XVEGraphicalViewerImpl viewer;

	public KeyTypeHandler(XVEGraphicalViewerImpl viewer) {
		this.viewer = viewer;
	}

	protected XVEGraphicalViewerImpl getViewer() {
		return viewer;
	}

	/** A printable character with no control or command modifier, in an editable view. */
	protected boolean isValidToInsert(KeyEvent event) {
		return viewer.isEditable() && event.character >= ' ' && event.character != 127 && (event.stateMask & (org.eclipse.swt.SWT.CTRL | org.eclipse.swt.SWT.COMMAND)) == 0;
	}
}
