/*
 * Builds the custom control definition tab of the properties view. createPanelContents gathers the
 * designer project, the current faces node, the active workbench part and the host property sheet
 * view into a PanelExtraData. It registers composite editor options for that node on the root,
 * then creates the panel and lays it out to fill. It then builds the panel's controls and only
 * afterwards hands the panel the extra data.
 */
package com.ibm.designer.domino.xsp.internal.cc.panels;

import com.ibm.commons.swt.data.controls.DCUtils;
import com.ibm.commons.swt.data.layouts.PropLayout;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.xsp.api.panels.IPanelDataReciever;
import com.ibm.designer.domino.xsp.api.panels.PanelExtraData;
import com.ibm.designer.domino.xsp.api.panels.XPagesAVPage;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.controls.XFacesCompositeEditorOptions;
import com.ibm.etools.attrview.sdk.AVData;
import com.ibm.etools.attrview.sdk.AVFolder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

public class CcDefPropertyPage extends XPagesAVPage {

	public CcDefPropertyPage(AVFolder folder, String title) {
		super(folder, title);
	}

	public CcDefPropertyPage(AVFolder folder) {
		super(folder, ResourceHandler.getString("CcDefPropertyPage.str.cc.property.panel.label")); //$NON-NLS-1$
	}

	@Override
	protected Control createPanelContents(Composite root) {
		// Filled before the panel exists, but only passed to it after createPanel has built the
		// panel's controls.
		PanelExtraData librariesArr = new PanelExtraData();
		librariesArr.setDesignerProject(getDesignerProject());
		librariesArr.setNode(getFacesNode());
		librariesArr.setWorkbenchPart(this.getAttributesView().getActivePart());
		IWorkbenchPart viewPart = this.getHostViewPart();
		librariesArr.setHostWorkbenchPart(viewPart);
		XFacesCompositeEditorOptions options = new XFacesCompositeEditorOptions(this.getFacesNode());
		// Registered on root before the panel is constructed beneath it.
		DCUtils.initCompositeEditorOptions(root, options);
		CcDefProperyPanel compCcDefinition = new CcDefProperyPanel(root, SWT.NONE);
		Object panel = compCcDefinition;
		GridData compCcDefGD = new GridData(GridData.FILL_BOTH);
		compCcDefinition.setLayoutData(compCcDefGD);
		if (panel instanceof PropLayout) {
			PropLayout cmpPropLou = (PropLayout) panel;
			cmpPropLou.createPanel();
		}
		if (compCcDefinition instanceof IPanelDataReciever) {
			IPanelDataReciever panelData = (IPanelDataReciever) compCcDefinition;
			panelData.setExtraData(librariesArr);
		}
		UIUtils.setInfoHelp(compCcDefinition, "com.ibm.designer.domino.ui.doc.panelsEditingCustomControlCCTab");
		return compCcDefinition;
	}

	/**
	 * Empty on purpose, so value changes from the attribute view trigger nothing on this page.
	 */
	public void fireValueChange(AVData av) {
	}

	public boolean isIndented() {
		return false;
	}
	
	/**
	 * Returns null when there is no active part, or when the property sheet view is not open on
	 * the active part's page, since findView looks up an existing view without opening one.
	 */
	private IWorkbenchPart getHostViewPart() {
		IWorkbenchPart activePart = this.getAttributesView().getActivePart();
		if (activePart == null){
			return null;
		}
		IViewPart workbenchPart = activePart.getSite().getPage().findView("org.eclipse.ui.views.PropertySheet"); //$NON-NLS-1$ 
		if (workbenchPart != null) {
			return workbenchPart;
		}
		
		return (IWorkbenchPart) null;
	}
}
