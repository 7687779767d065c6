/*
 * An attributes-view page whose content is a FacetPanel. createPanelContents first installs
 * composite editor options bound to the current faces node on the parent. It then creates the
 * panel, makes it fill the space, has it build its controls and attaches a help context.
 * fireValueChange is empty, so the page does no value-change handling of its own.
 */
package com.ibm.designer.domino.xsp.internal.panels.facet;

import com.ibm.commons.swt.data.controls.DCUtils;
import com.ibm.commons.swt.data.layouts.PropLayout;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.xsp.api.panels.XPagesAVPage;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.controls.XFacesCompositeEditorOptions;
import com.ibm.etools.attrview.sdk.AVData;
import com.ibm.etools.attrview.sdk.AVFolder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class FacetAVPage extends XPagesAVPage {

	/**
	 * @param folder
	 */
	public FacetAVPage(AVFolder folder) {
		super(folder, ResourceHandler.getString("FacetAVPage.Facet")); //$NON-NLS-1$
	}


	@Override
	public boolean isIndented() {
		return false;
	}
	
	public void fireValueChange(AVData data) {
		
	}

	@Override
	protected Control createPanelContents(Composite parent) {
		// The options are put on the parent before FacetPanel is constructed, so they are already
		// there when the panel and its controls are created.
		DCUtils.initCompositeEditorOptions(parent, new XFacesCompositeEditorOptions(getFacesNode()));
		
		Control panel = new FacetPanel(parent,SWT.NULL);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		if(panel instanceof PropLayout)
			((PropLayout)panel).createPanel();
		
		// set the help
		UIUtils.setInfoHelp(panel, "com.ibm.designer.domino.ui.doc.panelsCustomControlFacetTab");
		return panel;

	}

}
