/*
 * Hyperlink from a document reference to a form design element, opened with the editor id that
 * getEditorId returns. getDesignElement scans the "metamodel.forms" lookup and returns the first
 * form whose alias or name equals docName ignoring case, or null when none matches.
 */
package com.ibm.designer.domino.xsp.internal.hyperlink;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.extensions.DesignerDesignElement;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.extensions.util.DesignerDELookup;
import com.ibm.designer.domino.xsp.api.editor.AbstractDesignerHyperlink;

import org.eclipse.jface.text.IRegion;

public class DominoDocumentHyperlink extends AbstractDesignerHyperlink {

	private String docName;
	
	public DominoDocumentHyperlink(DesignerProject designerProject,
			IRegion hyperlinkRegion, String hyperLabel,
			String hyperLinkLocation, String docName) {
		super(designerProject, hyperlinkRegion, hyperLabel, hyperLinkLocation);
		this.docName = docName;
	}

	@Override
	protected String getEditorId() {
		return "com.ibm.workplace.noteswc.editors.NotesEditorPart";
	}

	@Override
	protected DesignerDesignElement getDesignElement() {
		DesignerDELookup deLookup = new DesignerDELookup(this.getDesignerProject(), "metamodel.forms");
		
		if (deLookup.size() > 0) {
			for (int i=0; i<deLookup.size(); i++) {
				DesignerDesignElement form = deLookup.getDesignElement(i);
				if (form != null) {
					// Either match returns the form, so a form named "Contact" with alias "ct" is
					// found for "ct" as well as for "CONTACT".
					if (StringUtil.equalsIgnoreCase(form.getAlias(), this.docName)|| 
							StringUtil.equalsIgnoreCase(form.getName(), this.docName)) {
						return form;
					}
				}
			}
		}
		return null;
	}

}
