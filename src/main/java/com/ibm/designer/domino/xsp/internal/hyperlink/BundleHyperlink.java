/*
 * Hyperlink that resolves a bundle name to a file design element of the project and supplies the
 * editor id used to open it. getDesignElement walks the "metamodel.files" lookup in order and
 * returns the first element whose resource file name equals bundleName ignoring case, or null when
 * none matches.
 */
package com.ibm.designer.domino.xsp.internal.hyperlink;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.extensions.DesignerDesignElement;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.extensions.util.DesignerDELookup;
import com.ibm.designer.domino.xsp.api.editor.AbstractDesignerHyperlink;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IRegion;

public class BundleHyperlink extends AbstractDesignerHyperlink {

	/**
	 * File name to match; it is compared with IResource.getName, so it must carry the same
	 * extension as the resource.
	 */
	private String bundleName;
	
	public BundleHyperlink(IRegion hyperlinkRegion, String hyperLabel,
			String hyperLinkLocation, DesignerProject designerProject, String bundleName) {
		
		super(designerProject, hyperlinkRegion, hyperLabel, hyperLinkLocation);
		this.bundleName = bundleName;
		
	}

	@Override
	protected String getEditorId() {
		// Open in the standard Eclipse editor
		return "org.eclipse.jdt.ui.PropertiesFileEditor";
	}

	@Override
	protected DesignerDesignElement getDesignElement() {
		// Mine the metamodel files for the bundle
		DesignerDELookup deLookup = new DesignerDELookup(this.getDesignerProject(), "metamodel.files");
		if (deLookup.size() > 0) {
			for (int i=0; i<deLookup.size(); i++) {
				DesignerDesignElement nextFile = deLookup.getDesignElement(i);
				if (nextFile != null) {
					IResource resource = nextFile.getResource();
					if (resource != null) {
						// Case is ignored, so "Labels.properties" matches a resource named
						// "labels.properties"; the first matching entry is returned.
						if (StringUtil.equalsIgnoreCase(resource.getName(), this.bundleName)) {
							return nextFile;
						}
					}
				}
			}
		}
		return null;
	}

}
