/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.palette;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;

/** Gives the drop actions of palette items by action id. */
public interface ActionContributor {

	IAction getAction(String actionId);

	void setEditor(IEditorPart editor);
}
