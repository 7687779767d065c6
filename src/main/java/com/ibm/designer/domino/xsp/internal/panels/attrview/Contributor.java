/*
 * Supplies the attributes-view contents for XPages selections. getContentsFor returns null when
 * the selection is a single callback node from a document other than the one shown in the active
 * graphical editor. Otherwise it keeps one XPagesAVFolder per view in the view's data, creating it
 * along with a new DataNode on first use. On every call it refreshes the folder with the project
 * and the attributes provider found for the current context. viewDestroyed disposes the folder and
 * clears its slot. The designer project is cached per view under the key AVUtils also uses.
 */
package com.ibm.designer.domino.xsp.internal.panels.attrview;

import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.api.panels.XPagesAVFolder;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.internal.panels.provider.XFacesProviderFinder;
import com.ibm.etools.attrview.AVContents;
import com.ibm.etools.attrview.AVEditorContextProvider;
import com.ibm.etools.attrview.AVSelection;
import com.ibm.etools.attrview.AttributesView;
import com.ibm.etools.xve.attrview.AbstractXVEAttributesViewContributor;
import com.ibm.etools.xve.attrview.IXVEAVSelection;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewer;
import com.ibm.etools.xve.editpart.XVENodeEditPart;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Contributor extends AbstractXVEAttributesViewContributor {
  
  /**
   * Keys into the view's data map; IDESIGNER_PROJECT is public, and AVUtils reads the same string.
   */
  private static final String CONTENTS_MANAGER_KEY = "com.ibm.workplace.designer.attributes.contents.manager"; //$NON-NLS-1$
  private static final String AV_FOLDER = "com.ibm.workplace.designer.attributes.contents"; //$NON-NLS-1$
  public static final String IDESIGNER_PROJECT = "com.ibm.workplace.designer.attributes.designer.project"; //$NON-NLS-1$
  
  public Contributor() {
  }

  public AVContents getContentsFor(AttributesView view,
      AVEditorContextProvider provider) {
    
    IXVEAVSelection selection = XFacesProviderFinder.getInstance().getSelectionFromContext(provider);
    if(selection != null) {
        // Don't provide an AV folder for a callback from a document other than the active one
        NodeList nodes = selection.getNodeList();
        // Only a selection of exactly one node is checked; any other selection goes straight to
        // the folder.
        if(nodes != null && nodes.getLength()==1) {
            Node callbackNode = nodes.item(0);
            // Compares the local name only, so a callback node in any namespace matches.
            if(StringUtil.equals( callbackNode.getLocalName(), "callback" )) { //$NON-NLS-1$
                Document callbackDoc = callbackNode.getOwnerDocument();
                if(callbackDoc != null) {
                    GraphicalViewer viewer = EditorUtils.getActiveGraphicalViewer();
					if (viewer instanceof XVEGraphicalViewer) {
						EditPart activeDocumentEditPart = ((XVEGraphicalViewer) viewer).getActiveDocumentEditPart();
						if (activeDocumentEditPart != null) {
							XVENodeEditPart view2 = EditorUtils.findView(activeDocumentEditPart);
							if(view2 != null) {
								Object modelObj = view2.getModel();
								// The edit part's model may be an element or the document itself,
								// so an element is mapped to its owner document before comparing.
								if(modelObj instanceof Element) {
									modelObj = ((Element)modelObj).getOwnerDocument();
								}
								// A missing viewer, edit part, view or model keeps the folder; it
								// is suppressed only when the document is known to differ.
								if(modelObj != null && !modelObj.equals( callbackDoc )) {
									return null;
								}
							}
						}
					}
                }
            }
        }
    }
    
    // The folder and DataNode are created together once per view; later calls reuse them and only
    // refresh the folder.
    XPagesAVFolder aVFolder = (XPagesAVFolder) view.getData(AV_FOLDER);
    if (aVFolder == null) {
      aVFolder = createXFacesAVFolder(view);
      view.setData(AV_FOLDER, aVFolder);
      DataNode dataNode = new DataNode();
      // The DataNode is kept under its own key, next to the folder.
      view.setData("com.ibm.commons.ui.datanode", dataNode); //$NON-NLS-1$
    }
    IDominoDesignerProject dsgnProject = getDesignerProject(view);
    // Runs on every request, so the folder follows the current project and provider.
    aVFolder.updateAVFolder(findAttributesProvider(dsgnProject,provider),dsgnProject, provider);
    return aVFolder;
  }

  public NodeList getSelectedNodes(AVEditorContextProvider provider) {
    AVSelection selection = provider.getSelection();
    if (selection != null && selection instanceof IXVEAVSelection) {
    } 
    return null;
  }
  
  /**
   * Clearing the slot makes the next getContentsFor build a new folder and DataNode.
   */
  public void viewDestroyed(AttributesView view) {
    XPagesAVFolder aVFolder = (XPagesAVFolder) view.getData(AV_FOLDER);
    if (aVFolder != null) {
      aVFolder.dispose();
      view.setData(AV_FOLDER, null);
    }
  }
  
  /**
   * 
   * @param view, the attr view to obtain project from
   * @return the IDominoDesignerProject
   */
  private IDominoDesignerProject getDesignerProject(AttributesView view) {
    // Checks the view's data first, then adapts from the active part and caches the result, which
    // may be null, on the view.
    if (view == null) {
      return null;
    }
    IDominoDesignerProject dsnrProj = (IDominoDesignerProject) view.getData(IDESIGNER_PROJECT);
    if (dsnrProj==null && view.getActivePart() != null) {
      dsnrProj = (IDominoDesignerProject) view.getActivePart().getAdapter(IDominoDesignerProject.class);
      //cache the value on the view
      view.setData(IDESIGNER_PROJECT, dsnrProj);
    }
    
    return dsnrProj;
  }
  
  private XPagesAVFolder createXFacesAVFolder(AttributesView view) {
    return new XPagesAVFolder(view);
  }
  
  private IXFacesAttributesProvider findAttributesProvider(IDominoDesignerProject project, AVEditorContextProvider provider) {
    return XFacesProviderFinder.getInstance().findAttributesProvider(project, provider);
  }

  /**
   * Alternative lookup through an AttributesContentsManager cached per view under
   * CONTENTS_MANAGER_KEY.
   */
  public AVContents getContentsFor2(AttributesView view, AVEditorContextProvider provider) {
    AttributesContentsManager contentsManager = (AttributesContentsManager) view
        .getData(CONTENTS_MANAGER_KEY);
    if (contentsManager == null) {
      contentsManager = new AttributesContentsManager(view);
      view.setData(CONTENTS_MANAGER_KEY, contentsManager);
    }
    
    AVContents contents = contentsManager.getContentsFor(provider);
    
    if (contents != null)
      return contents;
    else
      return null;
  }

  private class AttributesContentsManager {

    public AttributesContentsManager(AttributesView view) {
      
    }

    /**
     * Walks each selected node up to its nearest element. A node with no element ancestor, or
     * whose element is outside the XSP core namespace, ends the search with null; otherwise the
     * first folder found is returned.
     */
    public AVContents getContentsFor(AVEditorContextProvider provider) {
      AVSelection selection = provider.getSelection();
      if (selection != null && selection instanceof IXVEAVSelection) {
        
        NodeList nodes = ((IXVEAVSelection) selection).getNodeList();
        if (nodes == null)
          return null;
          
        for (int i = 0; i < nodes.getLength(); i++) {
          Node node = nodes.item(i);
          while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getParentNode();
          }
          
          if (node == null
              || !"http://www.ibm.com/xsp/core".equals(node.getNamespaceURI())) //$NON-NLS-1$
            return null;
          
          AVContents folder = findFolder(node);
          if (folder != null)
            return folder;
        }

      }
      return null;
    }

    private AVContents findFolder(Node node) {
      return null;
    }

  }

}
