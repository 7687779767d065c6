/*
 * Keeps selection in step between the XSP editor's viewers and the attributes view, and points
 * context help at the selected control. initPart gets the part's editor context provider and
 * registers a listener on it. On each context change caused by a selection, the listener selects
 * the graphical edit part of the first selected node when the source editor is active, then picks
 * a help ID from that node's local name. convert creates and registers a FormElementEditPart when
 * an outline tree part has no counterpart in the target viewer. selectionChanged redirects a
 * selection of the outline's model root to a child item.
 */
package com.ibm.designer.domino.xsp.editor;

import com.ibm.commons.swt.util.UIUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.outlineview.XFElementTreeEditPart;
import com.ibm.designer.domino.xsp.editor.outlineview.XFModelTreeEditPart;
import com.ibm.designer.domino.xsp.editpart.FormElementEditPart;
import com.ibm.etools.attrview.AVEditorContextChangeListener;
import com.ibm.etools.attrview.AVEditorContextChangedEvent;
import com.ibm.etools.attrview.AVEditorContextProvider;
import com.ibm.etools.attrview.AbstractEditorContextProvider;
import com.ibm.etools.xve.attrview.IXVEAVSelection;
import com.ibm.etools.xve.internal.editor.XVESelectionSynchronizer;
import com.ibm.etools.xve.selection.XMLSelectionMediator;
import com.ibm.etools.xve.viewer.ViewerUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XSPSelectionSynchronizer extends XVESelectionSynchronizer {

	/**
	 * Local names that have their own help topic. A name listed twice has no extra effect, because
	 * the list is only queried with contains.
	 */
	private static final List<String> tagsThatHaveHelp = new ArrayList<String>();

    /**
     * Set through setGraphicalViewer. The listener dereferences it whenever the source editor is
     * active and a node list exists, so it must be set before such context changes arrive.
     */
    private GraphicalViewer graphicalViewer;
    /**
     * Handles only context changes whose source is a SelectionChangedEvent and whose provider is
     * an AbstractEditorContextProvider; every other change is ignored.
     */
    private AVEditorContextChangeListener avEditorContextChangedListener = new AVEditorContextChangeListener() {

        public void contextChanged(AVEditorContextChangedEvent event) {
            if (event.getSource() instanceof SelectionChangedEvent) {
                if (editorContext instanceof AbstractEditorContextProvider) {
                    XMLSelectionMediator xms = (XMLSelectionMediator) ((AbstractEditorContextProvider) editorContext).getWorkbenchPart()
                            .getAdapter(XMLSelectionMediator.class);
                    IXVEAVSelection avContext = (IXVEAVSelection) editorContext.getSelection();
                    // While the source editor is active, the graphical viewer's registry maps the
                    // first selected node to its edit part. That part is fed through
                    // selectionChanged so the other viewers follow the selection made in the
                    // source.
                    if (XSPDropToSourceUtils.isSourceEditorActive() && avContext != null) {
                        
                        NodeList nodes = avContext.getNodeList();
                        if (nodes != null) {
                            EditPart ep = (EditPart) graphicalViewer.getEditPartRegistry().get(nodes.item(0));
                            if (ep != null) {
                                SelectionChangedEvent selectionChangedEvent = new SelectionChangedEvent(graphicalViewer, new StructuredSelection(ep));
                                selectionChanged(selectionChangedEvent);
                            }
                        }
                    }
                    if (avContext != null) {
                        NodeList nodes = avContext.getNodeList();
                        // Help is attached to a control taken from the active editor. Editors
                        // other than XFacesEditor and XFacesMultiPageEditor leave c null, and then
                        // no help ID is set.
                        IEditorPart editorPart = EditorUtils.getActiveEditor();
                        Composite c = null;
                        if (editorPart instanceof XFacesEditor) {
                            c = ((XFacesEditor) editorPart).getControlToSetHelpOn();
                        } else if (editorPart instanceof XFacesMultiPageEditor) {
                            c = ((XFacesMultiPageEditor) editorPart).getControlToSetHelpOn();
                        }
                        if (c != null) {
                            boolean useDesignerHelp = false;
                            if (nodes != null && nodes.getLength() > 0) {
                                String localName = nodes.item(0).getLocalName();
                                // Child tags borrow their container's help topic. For example, a
                                // selected "td" becomes "table", giving the ID
                                // "com.ibm.designer.domino.ui.doc.table".
                                if( StringUtil.equals(localName, "viewColumn") || StringUtil.equals(localName,"viewColumnHeader")){
                                    localName = "viewPanel";
                                }else if( StringUtil.equals(localName, "td") || StringUtil.equals(localName,"tr")){
                                    localName = "table";
                                }else if( StringUtil.equals(localName, "tabPanel")){
                                    localName = "tabbedPanel";
                                }else if( StringUtil.equals(localName, "column")){
                                    localName = "dataTable";
                                }
                                // A null local name, or a name not in tagsThatHaveHelp, leaves
                                // useDesignerHelp false, so the generic help below applies.
                                if(StringUtil.isNotEmpty(localName) && tagsThatHaveHelp.contains(localName)){
                                    UIUtils.setInfoHelp(c, "com.ibm.designer.domino.ui.doc." + localName);
                                    useDesignerHelp = true;
                                }                                
                            }
                            // Generic fallback: the custom-control help topic while a custom
                            // control is being edited, the web-page help topic otherwise.
                            if (!useDesignerHelp) {
                                if(EditorUtils.isEditingCustomControl(editorPart)){
                                    UIUtils.setInfoHelp(c, "com.ibm.designer.domino.ui.doc.designerCustomControls");
                                }else{
                                    UIUtils.setInfoHelp(c, "com.ibm.designer.domino.ui.doc.designerWebPages");
                                }
                            }
                        }
                    }
                }
            }
        }

    };
    /**
     * Context provider adapted from the part given to initPart. It is null until then and again
     * after initPart(null).
     */
    private AVEditorContextProvider editorContext;
	
	static {
	    tagsThatHaveHelp.add("inputText");
        tagsThatHaveHelp.add("inputRichText");
        tagsThatHaveHelp.add("checkBox");
        tagsThatHaveHelp.add("checkBoxGroup");
        tagsThatHaveHelp.add("radio");
        tagsThatHaveHelp.add("radioGroup");
        tagsThatHaveHelp.add("viewPanel");
	    tagsThatHaveHelp.add("comboBox");
        tagsThatHaveHelp.add("panel");
        tagsThatHaveHelp.add("br");
        tagsThatHaveHelp.add("button");
        tagsThatHaveHelp.add("comboBox");
        tagsThatHaveHelp.add("text");
        tagsThatHaveHelp.add("dataTable");
        tagsThatHaveHelp.add("div");
        tagsThatHaveHelp.add("fileDownload");
        tagsThatHaveHelp.add("image");
        tagsThatHaveHelp.add("include");
        tagsThatHaveHelp.add("inputHidden");
        tagsThatHaveHelp.add("fileUpload");
        tagsThatHaveHelp.add("label");
        tagsThatHaveHelp.add("link");
        tagsThatHaveHelp.add("listBox");
        tagsThatHaveHelp.add("message");
        tagsThatHaveHelp.add("messages");
        tagsThatHaveHelp.add("inputTextarea");
        tagsThatHaveHelp.add("pager");
        tagsThatHaveHelp.add("pagerControl");
        tagsThatHaveHelp.add("span");
        tagsThatHaveHelp.add("repeat");
        tagsThatHaveHelp.add("script");
        tagsThatHaveHelp.add("section");
        tagsThatHaveHelp.add("selectItem");
        tagsThatHaveHelp.add("selectItems");
        tagsThatHaveHelp.add("paragraph");
        tagsThatHaveHelp.add("tabbedPanel");
        tagsThatHaveHelp.add("table");
        tagsThatHaveHelp.add("typeAhead");
        tagsThatHaveHelp.add("viewPanel");
        tagsThatHaveHelp.add("scriptBlock");
        tagsThatHaveHelp.add("callback");
        tagsThatHaveHelp.add("dateTimeHelper");
	}
    
    
    /**
     * Set the graphical viewer whose edit parts are selected when the
     * source editor is active.
     */
    public void setGraphicalViewer(GraphicalViewer graphicalViewer) {
        this.graphicalViewer = graphicalViewer;
    }
    
    /**
     * Removes a viewer from the group of viewers to synch with. When it is
     * the graphical viewer, the editor context listener is removed as well,
     * after the viewer itself has been removed.
     */
    public void removeViewer(EditPartViewer viewer) {
        super.removeViewer(viewer);

        // The listener is removed only if initPart found a context provider. Removing any viewer
        // other than the graphical one leaves the listener registered.
        if (viewer == graphicalViewer && editorContext!= null) {
            editorContext.removeContextChangeListener(avEditorContextChangedListener);
        }
    }

    /**
     * Each non-null part is adapted to AVEditorContextProvider, and the listener is registered on
     * the provider found. A null part only forgets the provider and does not unregister the
     * listener from it.
     */
    public void initPart(IWorkbenchPart part) {
        if (part != null) {
            editorContext = (AVEditorContextProvider) part.getAdapter(AVEditorContextProvider.class);
            if (editorContext != null) {
                editorContext.addContextChangeListener(avEditorContextChangedListener);
            }
        } else if (editorContext != null) {
            editorContext = null;
        }
    }

    /**
     * Only steps in when the base conversion yields null and the source part is an outline element
     * part. An edit part already registered for the same node in the target viewer is reused.
     * Otherwise, for an element node, a FormElementEditPart is created, registered and given the
     * nearest ancestor's edit part as its parent.
     */
    protected EditPart convert(EditPartViewer viewer, EditPart part) {
        EditPart ep = super.convert(viewer, part);
        if( ep == null && part instanceof XFElementTreeEditPart){
           

            
            Object o = ViewerUtil.getNode(part);
            if(o instanceof Node){
                Node node = (Node)o;
               

                Object tepp = viewer.getEditPartRegistry().get(node);
                if(tepp !=null && tepp instanceof EditPart){
                    return (EditPart)tepp;
                }
                
                // Non-element nodes get no new part, so the base result, null, is returned.
                if(node.getNodeType() == Node.ELEMENT_NODE)
                {
                    FormElementEditPart eep = new FormElementEditPart();
                    eep.setModel(node);
                    // The new part is registered before the ancestor search. If the walk reaches a
                    // node with no parent, the method returns ep, which is null here, and the
                    // registry entry stays in place.
                    viewer.getEditPartRegistry().put(node, eep);
                    // attach the new edit part to the nearest ancestor that has one
                    while( tepp ==null){
                        Node p = node.getParentNode();
                        if(p == null ) return ep;
                        node = p;
                        tepp = viewer.getEditPartRegistry().get(node);
                        if(tepp !=null && tepp instanceof EditPart){
                            eep.setParent((EditPart)tepp);
                            return (EditPart)eep;                        
                        }
                    }
                    
                    
                }
            }
        }
        return ep;
    }
	/**
	 * The redirection below applies only while the source editor is not active and exactly one
	 * item is selected; every other event passes through unchanged.
	 */
	public void 	selectionChanged( SelectionChangedEvent event ){
		ISelection selection = event.getSelection();
		if(!XSPDropToSourceUtils.isSourceEditorActive() && selection instanceof StructuredSelection){
			StructuredSelection str = (StructuredSelection)selection;
			if(str.size() == 1){
				Object o = str.getFirstElement();
				// Selecting the outline's model root part is replaced by the data of the second
				// child of the tree's first item. For example, if that item has children a and b,
				// the new selection holds b's data, and the original selection provider is kept.
				if(o instanceof XFModelTreeEditPart){
					Widget w = ((XFModelTreeEditPart)o).getWidget();
					if(w instanceof Tree){
						Tree t = (Tree)w;
						if(t.getItemCount() >0){
							TreeItem tit = t.getItem(0);
							if(tit !=null){
								// With fewer than two children, the root-part selection is passed
								// on unchanged.
								if(tit.getItemCount() >1){
									TreeItem ttit = tit.getItem(1);
									if(ttit!= null){
										event = new SelectionChangedEvent( event.getSelectionProvider(), new StructuredSelection(ttit.getData() ));

									}
								}
							}
							
						}
					}
				}
			}
			
		}
		// Whichever event applies, original or redirected, reaches the base synchronizer.
		super.selectionChanged(event);
	}
}
