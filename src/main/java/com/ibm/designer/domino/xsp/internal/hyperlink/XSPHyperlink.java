/*
 * Hyperlink to a custom control design element, found by matching the tag name against the names
 * of the project's custom control elements.
 */
package com.ibm.designer.domino.xsp.internal.hyperlink;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.extensions.DesignerDesignElement;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.extensions.util.DesignerDELookup;
import com.ibm.designer.domino.xsp.api.editor.AbstractDesignerHyperlink;

import org.eclipse.jface.text.IRegion;

public class XSPHyperlink extends AbstractDesignerHyperlink  {

	private String ccName;
	
	public XSPHyperlink(IRegion region, String text, String tip, DesignerProject dp, String ccName) {
		super(dp,region, text, tip);
		this.ccName = ccName;
	}

	protected String getEditorId(){
		return "com.ibm.workplace.designer.xfaces.editor.XFacesMultiPageEditor";
	}

	@Override
	protected DesignerDesignElement getDesignElement() {
		// Scans the project's custom control elements in order and returns the first whose name,
		// with the text from its last dot removed, equals ccName ignoring case; for example,
		// "header.xsp" matches "Header". Names without a dot are compared whole, and when nothing
		// matches it returns null.
		DesignerDELookup lookup = new DesignerDELookup(getDesignerProject(), "metamodel.customcontrols");
		if(lookup.size() > 0){
			for(int i=0; i< lookup.size(); i++){
				DesignerDesignElement dde = lookup.getDesignElement(i);
				if(dde!=null){
					String ccPath = dde.getName();
					int dotInName = ccPath.lastIndexOf('.');
					if (dotInName > -1) {
						ccPath = ccPath.substring(0, dotInName);
					}
					if(StringUtil.equalsIgnoreCase(ccPath, ccName)){
						return dde;
					}
				}
			}
			
		}
		return null;
	}

}
