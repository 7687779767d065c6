/*
 * Named JFace action that stores a selection string and a shell from its constructor; the name
 * becomes the action text.
 */
package com.ibm.designer.domino.xsp.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

public class TemplateControlAction extends Action {

	private String selection;
	private Shell shell;
	
	public TemplateControlAction(String name, String selection, Shell shell) {
		super(name);
		this.selection = selection;
		this.shell = shell;
	}

	@Override
	public void run() {
	}
}
