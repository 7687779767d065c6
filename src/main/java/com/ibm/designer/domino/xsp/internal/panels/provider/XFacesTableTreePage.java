/*
 * A lazily created attributes-view page that shows the full property tree for the selected faces
 * node, with no category filter. createPanelContents returns an empty composite when there is no
 * faces node or DOM loader. Otherwise it binds an XFacesPropertyTree to both, and sourceUpdated
 * forwards source edits to the tree while it is live. getTreeControl exposes the tree. dispose
 * detaches the tree from the workbench part before disposing it and then clears the field.
 */
package com.ibm.designer.domino.xsp.internal.panels.provider;

import com.ibm.commons.swt.data.controls.DCPropertyTree;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.xsp.api.panels.XPagesAVPage;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.controls.XFacesPropertyTree;
import com.ibm.designer.domino.xsp.internal.loaders.XFacesDOMLoader;
import com.ibm.designer.domino.xsp.internal.panels.attrview.AVUtils;
import com.ibm.etools.attrview.sdk.AVData;
import com.ibm.etools.attrview.sdk.AVFolder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;

public class XFacesTableTreePage extends XPagesAVPage {

	private DCPropertyTree _propertyTree;

	public XFacesTableTreePage(AVFolder folder) {
		super(folder, ResourceHandler.getString(
				"XFacesTableTreePage.str.object.inspector.label") ); //$NON-NLS-1$
	}
	
	@Override
	public boolean isLazyCreated() {
		return true;
	}

	@Override
	public boolean isIndented() {
		return false;
	}

	public void fireValueChange(AVData data) {
	}

	@Override
	protected Control createPanelContents(Composite parent) {
		
		UIUtils.setInfoHelp(parent, "com.ibm.designer.domino.ui.doc.panelsAllPropertiesTab"); //$NON-NLS-1$
		
    	XFacesDOMLoader dataManager = AVUtils.getXFacesDOMLoader(getFolder());
		// Without a faces node or a loader there is nothing to bind, so an empty placeholder
		// composite is returned.
		if (getFacesNode() == null || dataManager == null){
			return new Composite(parent, SWT.NULL);
		}

		// composite that holds the property tree
		Composite switchesComp = new Composite(parent, SWT.NULL);
		switchesComp.setLayout(new GridLayout(3, true)); 
	
		_propertyTree = new XFacesPropertyTree(switchesComp, SWT.BORDER);
		_propertyTree.setWorkBenchPart(getAttributesView().getActivePart());
		// The tree spans two of the three equal grid columns and fills both directions.
		_propertyTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// The tree does not listen to the data node; source changes arrive through sourceUpdated.
		_propertyTree.setListensToDataNode(false);
		_propertyTree.initInstance(dataManager, getFacesNode());

		return switchesComp;
	}
	
	public void sourceUpdated(INodeNotifier notifier, int eventType,
			Object feature, Object oldValue, Object newValue, int pos) {
		// Events are dropped before the tree is created and after it is disposed.
		if (_propertyTree != null && !_propertyTree.isDisposed()) {
			_propertyTree.sourceUpdated(notifier, eventType, feature, oldValue,
					newValue, pos);
		}
	}
	
	/**
	 * Returns null until createPanelContents has built the tree, after dispose, and when the
	 * placeholder composite was returned instead.
	 */
	public DCPropertyTree getTreeControl(){ 
		return _propertyTree;
	}
	
	@Override
	public void dispose() {
		if (_propertyTree != null && !_propertyTree.isDisposed()) {
			//detach the tree from the workbench part before disposing it
			_propertyTree.setWorkBenchPart(null);
			_propertyTree.dispose();
		}
		// The field is cleared even if the tree was already disposed, so sourceUpdated and
		// getTreeControl see no tree afterwards.
		_propertyTree = null;
		super.dispose();
	}
}
