/*
 * Builds the ordered list of attribute-view pages for one selected DOM node. The owner sets the
 * node and the custom-control and multi-select flags, and then the folder calls getCategoryID and
 * getXPagesAVPages. Registry panels come first, followed by any custom-control definition pages, a
 * facet page, a custom-control tree page and the all-properties tree page. Some of these extra
 * pages depend on the flags, on the active editor and on the node's position in its document.
 */
package com.ibm.designer.domino.xsp.api.panels;

import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.cc.panels.CcDefPropertyPage;
import com.ibm.designer.domino.xsp.internal.panels.CustomControlRendering.CCRenderingAVPage;
import com.ibm.designer.domino.xsp.internal.panels.attrview.IXFacesAttributesProvider;
import com.ibm.designer.domino.xsp.internal.panels.facet.FacetAVPage;
import com.ibm.designer.domino.xsp.internal.panels.provider.CustomControlTreePage;
import com.ibm.designer.domino.xsp.internal.panels.provider.XFacesPanelRegistry;
import com.ibm.designer.domino.xsp.internal.panels.provider.XFacesTableTreePage;
import com.ibm.designer.domino.xsp.utils.FacetUtil;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class provides the AvPages to display in the attr view based on the node
 * selected on the editor.
 * This class provides properties that allow to display ccTreePage, facetAvPage
 * & allProperty tree panel.
 */
public class XPagesAttributesProvider implements IXFacesAttributesProvider {
	
	private Node node;
	
	private boolean isMultiSelect;
	private boolean isCustomControl ;
	
	private static String CUSTOM_CONTROL_LOCAL_NAME = "_customControl"; //$NON-NLS-1$
	private static String MULTI_SELECTION_LOCAL_NAME = "_multiSelection"; //$NON-NLS-1$

	public void setIsCustomControl(boolean isCustomControl) {
		this.isCustomControl = isCustomControl;
	}

	public void setIsMultiSelect(boolean isMultiSelect) {
		this.isMultiSelect = isMultiSelect;
	}

	public void setNode(Node node ) {
		this.node = node;
	}

	@Override
	public String getCategoryID() {
		// XPagesAVFolder.updateAVFolder compares this ID with the previous one and rebuilds its
		// pages only when they differ. Reselecting the same node object keeps the existing tabs.
		return String.valueOf(node.hashCode());
	}

	@Override
	public Node getNode() {
		return node;
	}
	
	@Override
	public XPagesAVPage[] getXPagesAVPages(XPagesAVFolder folder){
		List<XPagesAVPage> tabList = new ArrayList<XPagesAVPage>();
		XPagesKey tag = null;
		// A single ordinary node is looked up by its own key. Otherwise the key is built from a
		// freshly created attribute named "_customControl" or "_multiSelection" in the page's
		// namespace. The custom-control name wins when both flags are set. createAttributeNS only
		// creates the attribute and does not insert it into the document.
		if( !isCustomControl && !isMultiSelect){
			tag = new XPagesKey( node );
		}
		else{
			String attrName = (isCustomControl) ? CUSTOM_CONTROL_LOCAL_NAME : MULTI_SELECTION_LOCAL_NAME;
			Document document = node.getOwnerDocument();
			String nsUri = FormModelUtil.getNamespaceUri();
			Attr node = this.node.getOwnerDocument().createAttributeNS(nsUri, FormModelUtil.createQualifiedTagName(FormModelUtil.getNamespacePrefix(document, nsUri), attrName));
			tag = new XPagesKey( node );
		}		

		XPagesAVPage[] pages = doGetAVPagesForTag(tag, folder);
		
		List<XPagesAVPage>pageList = new ArrayList<XPagesAVPage>(Arrays.asList(pages));
		
		// This applies only to the view root while a custom control is being edited. Two
		// definition pages are appended, and whichever page is first is renamed. If the registry
		// returned no pages, that first page is the CcDefPropertyPage.
		if( isEditingCustomControl() && node == FormModelUtil.getViewNode(node.getOwnerDocument()) ){
			pageList.add(new CcDefPropertyPage(folder));
			pageList.add(new CCRenderingAVPage(folder));
			
			pageList.get(0).setName(ResourceHandler.getString("XFacesProviderFinder.CustomControl"));
		}
		
	    if(node instanceof Element){
		   
	    	// Faces Facet
	    	if((FacetUtil.getFacetKey((Element)node) != null) ){
	    		pageList.add(new FacetAVPage(folder));    		
	    	}
	    }
	    
	    
	    
	    // The all-properties tree page is left out for multi-selection. When it is added it is
	    // always last, after the custom-control tree page.
	    XPagesAVPage objectInspector = null;
		//add custom faces elements.
		if( !isMultiSelect ){
			if( isCustomControl ){
				XPagesAVPage pf = new CustomControlTreePage(folder);
				pageList.add(pf);
			}
			
			objectInspector = getAllPropertiesTab(folder);
			pageList.add(objectInspector);
		}
				
		return pageList.toArray(new XPagesAVPage[]{});
	}
	
	/**
	 * Subclasses can override this to supply a different all-properties page.
	 */
	protected XPagesAVPage getAllPropertiesTab(XPagesAVFolder fape){
		return new XFacesTableTreePage(fape);
	}

	protected XPagesAVPage[] doGetAVPagesForTag(XPagesKey atid, XPagesAVFolder fape){
		return XFacesPanelRegistry.getInstance().lookupPanels(atid, fape);
	}
	
	/**
	 * This reads the workbench's active editor, not an editor tied to this node, and returns false
	 * when no editor is open.
	 */
	private boolean isEditingCustomControl(){
		IEditorPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		
		if( part != null ){
			return EditorUtils.isEditingCustomControl( part );
		}
		return false;
	}

}
