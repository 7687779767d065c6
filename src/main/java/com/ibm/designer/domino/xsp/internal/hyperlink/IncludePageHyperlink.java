/*
 * Hyperlink from an included page name to an XPage design element, opened with the editor id given
 * by getEditorId. getDesignElement scans the "metamodel.xpages" lookup and returns the first page
 * whose resource file name equals pageName ignoring case, or null when there is none.
 */
package com.ibm.designer.domino.xsp.internal.hyperlink;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.extensions.DesignerDesignElement;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.extensions.util.DesignerDELookup;
import com.ibm.designer.domino.xsp.api.editor.AbstractDesignerHyperlink;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IRegion;

public class IncludePageHyperlink extends AbstractDesignerHyperlink{

	/**
	 * Matched against IResource.getName, so it must carry the same file extension as the resource.
	 */
	private String pageName;
	
	public IncludePageHyperlink(IRegion fromRegion, String linkText, String linkLocation, DesignerProject desProject, String pageName) {
		super(desProject, fromRegion, linkText, linkLocation);
		this.pageName = pageName;
	}
	
	@Override
	protected String getEditorId() {
		return "com.ibm.workplace.designer.xfaces.editor.XFacesMultiPageEditor";
	}
	

	@Override
	protected DesignerDesignElement getDesignElement() {
		DesignerDELookup deLookup = new DesignerDELookup(this.getDesignerProject(),"metamodel.xpages");
		if (deLookup.size() > 0) {
			for (int i=0; i<deLookup.size(); i++) {
				DesignerDesignElement nextPage = deLookup.getDesignElement(i);
				// Null entries and entries without a resource are skipped, so the scan goes on to
				// later pages.
				if (nextPage != null) {
					IResource resource = nextPage.getResource();
					if (resource != null) {
						if (StringUtil.equalsIgnoreCase(resource.getName(), this.pageName)) {
							return nextPage;
						}
					}
				}
			}
		}
		
		return null;
	}

}
