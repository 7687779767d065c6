/*
 * Browser preview action that runs the default preview only when
 * EditorUtils.preProcessEclipseDesignElementForPreview accepts the design element. When it returns
 * false, run does nothing.
 */
package com.ibm.designer.domino.xsp.actions;

import com.ibm.designer.domino.ide.resources.actions.DefaultBrowserAction;
import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.ibm.designer.domino.xsp.editor.EditorUtils;

import org.eclipse.ui.internal.browser.IBrowserDescriptor;

public class BrowserAction extends DefaultBrowserAction {

	public BrowserAction(IBrowserDescriptor browser, String id, NotesDesignElement nEle){
		super(browser, id, nEle);
	}
	@Override
	public void run() {
		if(EditorUtils.preProcessEclipseDesignElementForPreview(nEle))
			super.run();
	}
}
