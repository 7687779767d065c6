/*
 * Resolves a script library name to its design element in the "metamodel.scriptlibraries" lookup
 * and gives the script library editor id for opening it. getDesignElement returns the first entry
 * whose resource file name equals scriptLibName ignoring case, skipping null entries and entries
 * with no resource, and returns null when nothing matches.
 */
package com.ibm.designer.domino.xsp.internal.hyperlink;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.extensions.DesignerDesignElement;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.extensions.util.DesignerDELookup;
import com.ibm.designer.domino.xsp.api.editor.AbstractDesignerHyperlink;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IRegion;

/*
 * Link to SSJS script library from XPage/Custom Control
 */
public class JSHyperlink extends AbstractDesignerHyperlink {

	/**
	 * Compared with the resource's full file name, extension included.
	 */
	private String scriptLibName;

	public JSHyperlink(IRegion hyperlinkRegion, String hyperLabel,
			String hyperLinkLocation, DesignerProject designerProject, String scriptLibName) {
		
		super(designerProject, hyperlinkRegion, hyperLabel, hyperLinkLocation);
		this.scriptLibName = scriptLibName;
		
	}

	@Override
	protected String getEditorId() {
		return "com.ibm.designer.wk.js.ScriptLibEditor";
	}

	@Override
	protected DesignerDesignElement getDesignElement() {
		DesignerDELookup deLookup = new DesignerDELookup(this.getDesignerProject(), "metamodel.scriptlibraries");
		if (deLookup.size() > 0) {
			for (int i=0; i<deLookup.size(); i++) {
				DesignerDesignElement nextJSFile = deLookup.getDesignElement(i);
				if (nextJSFile != null) {
					IResource resource = nextJSFile.getResource();
					if (resource != null) {
						// Case is ignored, so a reference written as "COMMON" still finds a
						// library file named "common"; the first match is returned.
						if (StringUtil.equalsIgnoreCase(resource.getName(), this.scriptLibName)) {
							return nextJSFile;
						}
					}
				}
			}
		}
		return null;
	}

}
