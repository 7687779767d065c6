/*
 * Palette drop action that pastes a named template. The constructor keeps the template name and
 * takes the project's faces registry. run executes an XSPTemplatePasteCommand on the command
 * stack, so a command stack must be set before run is called.
 */
package com.ibm.designer.domino.xsp.palette;

import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.commands.XSPTemplatePasteCommand;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.etools.xve.palette.PaletteDropAction;
import com.ibm.xsp.registry.FacesRegistry;

public class XSPTemplateDropAction extends PaletteDropAction {

	private String templateName;
	private FacesRegistry registry;
	
	public XSPTemplateDropAction(String templateName, IDominoDesignerProject project) {
		this.templateName = templateName;
		this.registry = project.getFacesRegistry();
	}
	
	public void run() {
		getCommandStack().execute(new XSPTemplatePasteCommand(ResourceHandler.getString("XSPTemplateDropAction.DropTemplateControl"), templateName, registry));
	}
	
}
