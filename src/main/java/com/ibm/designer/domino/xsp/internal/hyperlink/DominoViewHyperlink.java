/*
 * Hyperlink from a view reference to a view design element in the project, using the same editor
 * id as the form hyperlink. getDesignElement scans the "metamodel.views" lookup and returns the
 * first view whose name or alias equals viewName ignoring case, otherwise null.
 */
package com.ibm.designer.domino.xsp.internal.hyperlink;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.extensions.DesignerDesignElement;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.extensions.util.DesignerDELookup;
import com.ibm.designer.domino.xsp.api.editor.AbstractDesignerHyperlink;

import org.eclipse.jface.text.IRegion;

public class DominoViewHyperlink extends AbstractDesignerHyperlink {

	private String viewName;
	
	public DominoViewHyperlink(DesignerProject designerProject,
			IRegion hyperlinkRegion, String hyperLabel, String hyperLinkLocation,
			String viewName) {
		super(designerProject, hyperlinkRegion, hyperLabel, hyperLinkLocation);
		this.viewName = viewName;
	}
	@Override
	protected String getEditorId() {
		return "com.ibm.workplace.noteswc.editors.NotesEditorPart";
	}
	@Override
	protected DesignerDesignElement getDesignElement() {
		DesignerDELookup deLookup = new DesignerDELookup(getDesignerProject(), "metamodel.views"); 
		if (deLookup.size() > 0) {
			for(int i=0; i<deLookup.size(); i++) {
				DesignerDesignElement designElement = deLookup.getDesignElement(i);
				if (designElement != null){
					// Entries are tested in lookup order, so when two views share a name or alias
					// the earlier one is returned.
					if ((StringUtil.equalsIgnoreCase(designElement.getName(), this.viewName)) 
							|| StringUtil.equalsIgnoreCase(designElement.getAlias(), viewName)) {
						return designElement;
					}
				}
			}
		}
		return null;
	}
}
