package com.ibm.designer.domino.xsp.api.panels;

import com.ibm.commons.iloader.node.DataChangeNotifier;
import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.IClassDef;
import com.ibm.commons.iloader.node.NodeException;
import com.ibm.commons.iloader.node.collections.SingleCollection;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.XFacesMultiPageEditor;
import com.ibm.designer.domino.xsp.internal.loaders.XFacesMultiObjDOMLoader;
import com.ibm.designer.domino.xsp.internal.panels.attrview.AVUtils;
import com.ibm.designer.domino.xsp.internal.panels.attrview.AttrViewMouseWheelListener;
import com.ibm.designer.domino.xsp.internal.panels.attrview.IXFacesAttributesProvider;
import com.ibm.designer.domino.xsp.internal.panels.attrview.NodeUpdateListener;
import com.ibm.designer.domino.xsp.internal.panels.provider.XFacesTableTreePage;
import com.ibm.designer.domino.xsp.utils.SelectionUtil;
import com.ibm.etools.attrview.AVEditorContextProvider;
import com.ibm.etools.attrview.AttributesView;
import com.ibm.etools.attrview.sdk.AVFolder;
import com.ibm.etools.attrview.sdk.AVPage;

import java.util.ArrayList;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.w3c.dom.Node;

/**
 * Top level folder for XPages
 */
public class XPagesAVFolder extends AVFolder {
	/**
	 * Static, so the last chosen tab name is shared by every folder instance and survives a folder
	 * being rebuilt for a new selection.
	 */
	private static String tabName;
	private AttributesView attributesView;
	private ArrayList<AVPage> pages = new ArrayList<AVPage>();
	private String currentProviderId;
	private AVEditorContextProvider editorContext;
	private int currentIndex;
	private Node currentNode;

	private NodeUpdateListener nodeListener;
	
	public XPagesAVFolder(AttributesView attributesView){
		this.attributesView = attributesView;
		IEditorPart editor = EditorUtils.getActiveEditor();
		// The listener is bound to whichever editor is active when the folder is built; it is kept
		// until dispose, not rebound later.
		nodeListener = new NodeUpdateListener(editor);
		if( editor instanceof XFacesMultiPageEditor ){
			((XFacesMultiPageEditor)editor).registerAttrsFolder(this);
		}		
		attributesView.getActionBars().updateActionBars();
		setView(attributesView);
	}
			
	/**
	 * Does nothing until a node is selected; with no current node, no listener is rebound.
	 */
	private void addNodeListener(DataNode dataNode){
		if( currentNode == null ){
			return;
		}
		if( currentNode instanceof INodeNotifier ){
			//the data node may have changed.  Remove the old listener
			//and add a listener to the new node
			nodeListener.setRootNode(currentNode);
		}
		
		//set the dataNode being edited by nodeListener
		nodeListener.setDataNode(dataNode);

	}
	
	protected void addPage(AVPage page){
		// Null pages are ignored silently, so a provider may return gaps in its array.
		if( page == null || pages == null ){
			return;
		}
		page.setFolder(this);
		pages.add(page);
	}

	//disposes the pages and detaches the nodeListener.
	public void refreshFolder(){
		for( int i = 0; i < pages.size(); i++ ){
			pages.get(i).dispose();
		}
		pages.clear();
		
		removeNodeListener();
		super.dispose();
	}
	
	@Override
	public void dispose(){
		
		if(getAttributesView() != null && getAttributesView().getActionBars() != null) {
			getAttributesView().getActionBars().updateActionBars();
		}
		for( int i = 0; i < pages.size(); i++ ){
			pages.get(i).dispose();
		}
		pages.clear();
		
		removeNodeListener();
		// The object inspector is cleared before the listener is disposed and nulled; after this
		// the folder must not be reused, since later calls dereference nodeListener.
		nodeListener.setObjectInspector(null);
		nodeListener.dispose();
		nodeListener = null;
		editorContext = null;
		 
		super.dispose();
	}
		
	private IClassDef getClassDef(XFacesMultiObjDOMLoader loader){
		IClassDef result = null;
		try {
			// On a NodeException the stack trace is printed and null is returned, so the data node
			// gets a null class definition.
			result = loader.getClassOf(currentNode);
		} catch (NodeException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	private int getPageIndex(AVPage page){
		AVPage[] pages = getPages();
		for( int i = 0; i < pages.length; i++ ){
			// Pages are matched by equality, not by name; returns -1 when the page is not in the
			// folder.
			if( StringUtil.equals(page, pages[i]) ){
				return i;
			}
		}
		return -1;
	}
	
	protected AVPage[] getPages(){
		// Returns a copy, so callers cannot change the folder's page list through it.
		return pages.toArray(new AVPage[]{});
	}
	
	private void removeNodeListener(){
		if( currentNode == null ){
			return;
		}
		// Reads the data node shared through the attributes view under this key; the same key is
		// written in initDataNode and read by XPagesAVPage.create.
		DataNode dataNode = (DataNode)attributesView.getData("com.ibm.commons.ui.datanode");
		if( dataNode != null ){
			dataNode.removeDataNodeUpdaterListener(nodeListener);
		}			
		nodeListener.setRootNode(null);
		nodeListener.setDataNode(null);

	}
	
	@Override
	public void selectTab(int index){
		AVPage[] pages = getPages();
		// Leaving-tab work runs only when the tab really changes and the old index is still within
		// range, because pages may have been cleared since.
		if( currentIndex != index && currentIndex >= 0 && currentIndex < pages.length){
			AVPage currentPage = pages[currentIndex];
			if( currentPage instanceof XPagesAVPage ){
				XPagesAVPage xpageRenderedPage = (XPagesAVPage)currentPage;
				// Lazily created pages are disposed when left, so they are rebuilt fresh the next
				// time they are shown.
				if( xpageRenderedPage.isLazyCreated() ){
					xpageRenderedPage.lazyDispose();
				}
			}
			//remove the nodeListener or the current object inspector if the page we are currently on is the tree page
			//otherwise the tree page will get an update before it has a matching EnumeratedNodesDataProvider to display
			if(currentPage instanceof XFacesTableTreePage){
				nodeListener.setObjectInspector(null);	
			}
			
			//remove the dataNode from the attributes view so that the creation of the next page can readd it
	
			initDataNode();
		}
		
		// The index is stored before the superclass selects the tab, so showPage sees the new tab
		// as current and does not skip it.
		currentIndex = index;
		super.selectTab(index);
	}
	
	@Override
	protected void showPage(AVPage page){
		// A lazily created page that is not the current tab is not shown yet; it waits until its
		// tab is selected.
		if( getPageIndex(page) != currentIndex )			
			if( page instanceof XPagesAVPage ){
				XPagesAVPage xpageRenderedPage = (XPagesAVPage)page;
				boolean isLazyCreated = xpageRenderedPage.isLazyCreated();
				if( isLazyCreated ){
					return;
				}
			}

		if( page instanceof XFacesTableTreePage ){
			XFacesTableTreePage objectInspector = (XFacesTableTreePage)page;
			nodeListener.setObjectInspector(objectInspector);
		}					

		
		//add a mousewheel listener that lets the mousewheel work across all the tabs.
		Composite c = page.getPageContainer();
        // Walks up to the nearest ScrolledComposite ancestor, if there is one. The loop
        // stops at a disposed composite.
        while( c != null && !(c instanceof ScrolledComposite) ){
        	c = c.isDisposed() ? null : c.getParent();
        }
        if( c instanceof ScrolledComposite ){
        	ScrolledComposite sc = (ScrolledComposite)c;
    		// A new wheel listener is added each time a page is shown.
    		sc.addMouseWheelListener(new AttrViewMouseWheelListener(sc, false));
            
    		//add a special mousewheel listener to the property sheet that gets removed when the contents are re-rendered.
    		if( page instanceof XFacesTableTreePage ){
    			AttrViewMouseWheelListener mouseWheelListener2 = new AttrViewMouseWheelListener(sc, true);
    			final XFacesTableTreePage treePage = (XFacesTableTreePage)page;
    			treePage.getTreeControl().addMouseWheelListener(mouseWheelListener2);
    			final AttrViewMouseWheelListener allPropsWheel = mouseWheelListener2;
    			// The tree's wheel listener is removed again when the tree control is disposed,
    			// since the tree is rebuilt when its contents re-render.
    			treePage.getTreeControl().addDisposeListener(new DisposeListener(){
    				public void widgetDisposed(DisposeEvent e) {
   						if( treePage.getTreeControl() != null && !treePage.getTreeControl().isDisposed() ){
   							treePage.getTreeControl().removeMouseWheelListener(allPropsWheel);
   						}
    				}});
    		}

        }
		
        super.showPage(page);
	}
		
	/**
	 * Removes the Node listener and the associated datanode from the 
	 * attrview and then adds a new listener and creates a new dataNode.
	 */
	private void initDataNode(){
		removeNodeListener();
		DataNode dataNode = (DataNode)attributesView.getData("com.ibm.commons.ui.datanode");
		// A fresh DataNode replaces the old one only when a data node already exists and a node is
		// selected; otherwise the old value, possibly null, is handed to the listener.
		if( dataNode != null && currentNode != null ){
			dataNode = new DataNode();
			dataNode.addDataNodeUpdaterListener(nodeListener);
            attributesView.setData("com.ibm.commons.ui.datanode", dataNode);
            XFacesMultiObjDOMLoader xFacesMultiObjLoader = AVUtils.getXFacesMultiObjDOMLoader(attributesView);
            // The loader must have the current selection before getClassDef asks it for the class
            // of currentNode.
            xFacesMultiObjLoader.setObjectList( SelectionUtil.getNodesInSelection(editorContext) );
            dataNode.setClassDef(getClassDef(xFacesMultiObjLoader));
            dataNode.setDataProvider(new SingleCollection(currentNode));
            dataNode.setDataChangeNotifier(new DataChangeNotifier());
		}
		addNodeListener(dataNode);
	}
	
	public void updateAVFolder(IXFacesAttributesProvider provider, IDominoDesignerProject designerProject, AVEditorContextProvider cp ) {
		if( provider == null ){
			return;
		}
		String providerId = provider.getCategoryID();
		
		//If Ids do not match move forward
		boolean changeContext = !providerId.equals(currentProviderId);
		
		if (!changeContext) {
			return;
		}
		currentProviderId = providerId;					
		editorContext = cp;		
		
		// The old pages are disposed before the new ones are added, so pages never mix across
		// selections.
		refreshFolder();

		Object obj = null;
	   	currentNode = provider.getNode();
        XPagesAVPage[] pages = provider.getXPagesAVPages(this);
    	//loop through the tabs and add
        for (int i = 0; pages != null && i < pages.length; i++) {
        	pages[i].setNode( currentNode );
        	addPage(pages[i]);
        }
		// This runs after the pages are set up, so the data node and listener match the new
		// currentNode.
		initDataNode();
        
		AVPage[] tabs = getPages();
	    
		int tIndex = 0;
	    if (tabs != null && tabs.length > 0) {
	    	//if a specific tab is selected, don't reset to zero.
	    	for( int i = 0; i < tabs.length; i++ ){
	    		
	    		// Restores the tab that was last active, found through the static tabName. If no
	    		// tab has that name, the first tab is selected.
	    		if( tabs[i].getName().equals(tabName)){
	    			tabName = tabs[i].getName();
	    			tIndex = i;
	    		}
	    	}
	    	setInitialIndex(tIndex);
	    	currentIndex = tIndex;
	    }
		// Contents are built after the initial index is set, so the right tab is shown first.
		createContents();
	 }
	
	/**
	 *  Updates data objects references for all pages and reselects the active tab.
	 *  
	 * @param cp
	 */
	public void updateData(AVEditorContextProvider cp){
		 
		AVPage[] pages = getPages();
	    if(pages != null && pages.length > 0) {
	    	int tIndex = 0;
	    	for(int i = 0; i < pages.length; i++) { 
	    		//where the tab update happens.
	    		pages[i].updateData(cp);
	    		// The active tab's name is remembered so the next rebuilt folder reopens the same
	    		// tab.
	    		if( this.getActivePage() == pages[i]){
	    			tIndex = i;
	    			tabName = pages[i].getName();
	    		}
	    	}
	    		// Reselecting the active tab gives its index equal to currentIndex, so selectTab
	    		// skips the leave-page cleanup.
	    		selectTab(tIndex);		    		    
	    } 
	}

	public NodeUpdateListener getNodeListener() {
		return nodeListener;
	}
	
	
	  /**
	   * @return the helpContext for this property sheet or null if none.
	   */
	@Override
	public String getHelpId(){
		AVPage activePage = getActivePage();
		if (  activePage != null ){
			return activePage.getHelpId();
		}
		return super.getHelpId();
	}
	
}
