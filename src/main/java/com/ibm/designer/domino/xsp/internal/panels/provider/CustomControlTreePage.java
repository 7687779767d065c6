/*
 * A lazily created attributes-view page that shows a property tree for the selected faces node,
 * filtered by category. When no faces node or DOM loader is available, createPanelContents returns
 * an empty composite. Otherwise it builds the tree in a three-column grid and binds it to the
 * loader and the node. The tree does not listen to the data node, so source edits reach it through
 * sourceUpdated, which forwards them only while the tree exists and is not disposed.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;

public class CustomControlTreePage extends XPagesAVPage {
	private DCPropertyTree propertyTree;
	private List<String> catFilter;
	
	public CustomControlTreePage(AVFolder folder) {
	    this(folder, (String)null);
	}
	
	public CustomControlTreePage(AVFolder folder, String label){
		this(folder, label, (Image)null);
	}
	
	public CustomControlTreePage(AVFolder folder, String label, Image image) {
		// The label parameter is not used; the title always comes from the
		// "CustomControlTreePage.CustomProperties" resource string.
		super(folder, ResourceHandler.getString("CustomControlTreePage.CustomProperties"), image); //$NON-NLS-1$
		String filters[] = new String[2];
		filters[0] = "custom";  //$NON-NLS-1$
		// This category filter is handed to the tree in createPanelContents; its first entry is
		// "custom".
		catFilter = new ArrayList<String>(Arrays.asList(filters));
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
		// composite stands in for the tree.
		if (getFacesNode() == null || dataManager == null){
			return new Composite(parent, SWT.NULL);
		}

		// composite that holds the property tree
		Composite switchesComp = new Composite(parent, SWT.NULL);
		switchesComp.setLayout(new GridLayout(3, true)); 
	
		propertyTree = new XFacesPropertyTree(switchesComp, SWT.BORDER);
		propertyTree.setIncludeCategoryFilter(catFilter);
		// Categories are filtered but their headings are not shown.
		propertyTree.setDisplayCategories(false);
		propertyTree.setWorkBenchPart(getAttributesView().getActivePart());
		// The tree fills both directions and spans two of the three equal grid columns.
		propertyTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// The tree is told not to listen to the data node; updates reach it through sourceUpdated
		// instead.
		propertyTree.setListensToDataNode(false);
		propertyTree.initInstance(dataManager, getFacesNode());

		return switchesComp;
	}
	
	public void sourceUpdated(INodeNotifier notifier, int eventType,
			Object feature, Object oldValue, Object newValue, int pos) {
		// propertyTree stays null until createPanelContents builds it and can be disposed later,
		// so events arriving before creation or after disposal are dropped.
		if (propertyTree != null && !propertyTree.isDisposed()) {
			propertyTree.sourceUpdated(notifier, eventType, feature, oldValue,
					newValue, pos);
		}
	}
	 
	
}
