/*
 * Hyperlink from a style sheet name to the project's style sheet design element, opened with the
 * CSS source editor id from getEditorId. getDesignElement scans the style sheet lookup in order
 * and returns the first element whose resource name equals cssName ignoring case, or null if none
 * does.
 */
package com.ibm.designer.domino.xsp.internal.hyperlink;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.extensions.DesignerDesignElement;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.extensions.util.DesignerDELookup;
import com.ibm.designer.domino.xsp.api.editor.AbstractDesignerHyperlink;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IRegion;

public class CSSHyperlink extends AbstractDesignerHyperlink  {
	/**
	 * Full file name including its extension, as compared against the resource name.
	 */
	private String cssName; 
	public CSSHyperlink(IRegion region , String hyperLabel, String hyperLinkLocation, DesignerProject designerProject, String cssFileName) {
		super(designerProject, region, hyperLabel, hyperLinkLocation);
		this.cssName = cssFileName;
	}


	@Override
	protected String getEditorId() {
		return "org.eclipse.wst.css.core.csssource.source"; 
	}

	@Override
	protected DesignerDesignElement getDesignElement() {
		DesignerDELookup styleSheets = DesignerDELookup.getStyleSheetsLookup(getDesignerProject());
		if (styleSheets.size() > 0) {
			for (int i=0 ; i< styleSheets.size(); i++) {
				DesignerDesignElement cssDE = styleSheets.getDesignElement(i);
				// Null entries and entries without a resource are skipped, and the scan goes on to
				// later style sheets.
				if (cssDE != null) {
					IResource cssResource = cssDE.getResource();
					if (cssResource != null) {
						if(StringUtil.equalsIgnoreCase(cssResource.getName(), this.cssName)) {
							return cssDE;
						}
					}
				}
				
			}
		}
		return null;
	}
}
