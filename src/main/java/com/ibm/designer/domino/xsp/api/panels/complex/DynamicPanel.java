/*
 * A PropLayout1-based panel that serves as its own IComplexPanel control; setExtraData also
 * resolves the tag's FacesDefinition for subclasses.
 */
package com.ibm.designer.domino.xsp.api.panels.complex;

import com.ibm.commons.swt.data.layouts.PropLayout1;
import com.ibm.designer.domino.xsp.api.panels.IPanelExtraData;
import com.ibm.xsp.registry.FacesDefinition;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DynamicPanel extends PropLayout1  implements IComplexPanel{

	protected IPanelExtraData _data;
	protected FacesDefinition _def;
	
	public DynamicPanel(Composite parent) {
		super(parent, SWT.NONE);
	}
	
	public DynamicPanel(Composite parent, int style) {
		super(parent, style);
	}
	
	public IPanelExtraData getExtraData(){
		return _data;
	}
	
	public void setExtraData(IPanelExtraData data ) {
		_data = data;
		// Looks up the definition by the data node's namespace URI and local name in the project's
		// faces registry, so data must be non-null.
		_def = data.getDesignerProject().getFacesRegistry().findDef(data.getNode().getNamespaceURI(), data.getNode().getLocalName());
	}
	
	protected void initLayout(){
		// Grid with as many columns as getNumParentColumns reports, without margins.
		setLayout(createNoMarginGridLayout(getNumParentColumns()));
		setLayoutData(createFillGD(1));
	}
	

	public Control getControl() {
		return this;
	}

}
