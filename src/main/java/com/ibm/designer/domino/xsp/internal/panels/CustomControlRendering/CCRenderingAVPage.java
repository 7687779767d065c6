/*
 * Builds an attributes-view page that hosts a CCRenderingPanel for the selected faces node.
 * createPanelContents collects the project, the node, the active part and the properties sheet
 * view into a PanelExtraData. It then sets composite editor options on the parent, creates the
 * panel so it fills its grid cell, hands the panel the extra data and asks it to build its layout.
 * The page keeps no model, so value changes are ignored.
 */
package com.ibm.designer.domino.xsp.internal.panels.CustomControlRendering;

import com.ibm.commons.swt.data.controls.DCUtils;
import com.ibm.commons.swt.data.layouts.PropLayout;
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
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Creates a Control rendering custom property page 
 */
public class CCRenderingAVPage extends XPagesAVPage   {

	
	public CCRenderingAVPage(AVFolder folder) {
		super(folder, ResourceHandler.getString("CCRenderingAVPage.DesignDefinition")); //$NON-NLS-1$
	}
	@Override
	protected Control createPanelContents(Composite parent) {
		
		//
		// Instantiate the rendering panel
		//
		PanelExtraData extraData = new PanelExtraData();
		// The extra data is collected here but handed over only after the panel exists. That is
		// still before createPanel runs.
		extraData.setDesignerProject(getDesignerProject());
		extraData.setNode(getFacesNode());
		extraData.setWorkbenchPart(getAttributesView().getActivePart());
		extraData.setHostWorkbenchPart(getHostViewPart());
		
		// initial the composite editor options
		DCUtils.initCompositeEditorOptions(parent, new XFacesCompositeEditorOptions(getFacesNode()));
		
		Control control = new CCRenderingPanel(parent,SWT.NONE);
		// Fill and grab in both directions, so the panel takes all the space the parent's grid
		// gives it.
		GridData gridData = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.GRAB_HORIZONTAL);
		// Layout the control
		control.setLayoutData(gridData);
		
		// Set the extra data fields into the panels
		if (control instanceof IPanelDataReciever) {
			// Both instanceof checks depend on what CCRenderingPanel implements. A step for an
			// interface it lacks is skipped without error.
			IPanelDataReciever recieverPanel = (IPanelDataReciever)control;
			recieverPanel.setExtraData( extraData );
		}
		
		// Initialize the panel layout controls
		if (control instanceof PropLayout) {
			PropLayout propControl = (PropLayout)control;
			// Runs after setExtraData, so the node and the parts are already set when the panel
			// builds its controls.
			propControl.createPanel();
		}
		
		return control;
	}


	
    @Override
    public boolean isIndented() {
        return false;
    }

    /**
     * No model is used for this page
     */
	public void fireValueChange(AVData data) {		
	}

    /**
     * Get the properties sheet view.
     */
    private IWorkbenchPart getHostViewPart() {
        // If the attributes view has no active part, no host part can be found and null is
        // returned.
        IWorkbenchPart workbenchPart = getAttributesView().getActivePart();
        if (workbenchPart == null) {
            return null;
        }
        // Looks up the standard properties sheet on the active part's page. findView yields null
        // when that view is not open, and null is then returned.
        IViewPart propertiesView = workbenchPart.getSite().getPage().findView(IPageLayout.ID_PROP_SHEET);
        if (propertiesView != null) {
            return propertiesView;
        }
        return null;
    }
}
