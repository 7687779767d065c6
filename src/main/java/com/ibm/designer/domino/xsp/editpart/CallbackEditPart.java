/*
 * Shows, as children of a callback element, the facets that the enclosing custom control instance
 * supplies under the name held in this element's "facetName" attribute. To find that instance it
 * climbs the edit part tree to the document edit part for its own document. It takes that part's
 * custom-rendering parent and looks up the edit part registered for the parent's node. Each
 * refresh resolves that node again and puts DOM adapters on it, on its "this.facets" element and
 * on that element's children, so edits there trigger another refresh; deactivate removes them.
 */
package com.ibm.designer.domino.xsp.editpart;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.selection.handlers.CCSelectionHandlerUtil;
import com.ibm.designer.domino.xsp.utils.FacetUtil;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.XFacesNodeFinder;
import com.ibm.designer.domino.xsp.utils.XVEModelForDDE;
import com.ibm.etools.xve.editpart.DocumentEditPart;
import com.ibm.etools.xve.editpart.ModelWrapper;
import com.ibm.etools.xve.editpart.NodeWrapperImpl;
import com.ibm.etools.xve.editpart.XVENodeEditPart;
import com.ibm.etools.xve.viewer.ViewerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.xml.core.internal.document.DOMModelImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CallbackEditPart extends FormElementEditPart {
	
	/**
	 * Orphaned parts do nothing. Listeners are removed before super.refresh and added again
	 * afterwards, so adapters sit only on the node resolved now; hookNodeListeners asserts that
	 * this unhooking has left _childNodes null.
	 */
	public void refresh() {
		if( EditorUtils.isOrphan(this)) {
			return;
		}
		unhookNodeListeners();
		super.refresh();
		XVENodeEditPart namedEditPart = findCustomControlEditPart();
		Node node = ViewerUtil.getNode( namedEditPart );
		hookNodeListeners( node );
	}

	/**
	 * With no enclosing custom control edit part there are no children. Otherwise the facets are
	 * read from the control's node, filtered by this element's "facetName" attribute.
	 */
	protected List getModelChildren() {
		List modelChildren;
		XVENodeEditPart namedEditPart = findCustomControlEditPart();
		if (namedEditPart != null) {
			Node node = ViewerUtil.getNode(namedEditPart);
			Element element = (Element) ViewerUtil.getNode(this);
			String attribute = FormModelUtil.getAttribute(element,
					"facetName");
			modelChildren = FacetUtil.getFacets(node, attribute);
		} else {
			modelChildren = Collections.EMPTY_LIST;
		}
		return modelChildren;
	}
	
	/**
	 * Returns null when getParentCcNode finds no custom control node. Registry keys are compared
	 * by node identity, not equality, and every key is scanned before the direct lookup.
	 */
	public XVENodeEditPart findCustomControlEditPart() {
		Node node = getParentCcNode(this);
		if( node==null) {
			return null;
		}
		
		Map epRegistry = getXMLGrapicalViewer().getEditPartRegistry();
		Object foundEp = null;
		// Prefer an XVENodeEditPart registered under a NodeWrapperImpl for the node;
		// fall back to a direct lookup by the node itself.
		for( Object nodeWrapper : epRegistry.keySet() ) {
			if( nodeWrapper instanceof NodeWrapperImpl) {
				if( ((NodeWrapperImpl)nodeWrapper).getNode()==node ) {
					Object ep = epRegistry.get(nodeWrapper);
					if( ep instanceof XVENodeEditPart) {
						return (XVENodeEditPart)ep;
					}
				}
			}
		}
		// Direct lookup when no wrapper key matched; a missing entry gives null.
		Object object = epRegistry.get(node);
		return (XVENodeEditPart) object;
	}
	
	
	// A cached listener for custom control changes
	private INodeNotifier _ccNode;
	/**
	 * _callbackAdapter is registered on both _ccNode and _facetsNode; _childCallbackAdapter is
	 * registered on each child recorded in _childNodes.
	 */
	private INodeAdapter _callbackAdapter, _childCallbackAdapter;
	private INodeNotifier _facetsNode;
	/**
	 * The children seen at hook time, so unhooking removes the adapter from exactly those nodes
	 * even if the DOM has changed since.
	 */
	private List _childNodes;
	private void hookNodeListeners( Node node ) {
		// Any change on the control node or the facets element triggers a full refresh, which
		// unhooks and hooks again.
		_callbackAdapter = new INodeAdapter() {
			public boolean isAdapterForType(Object type) {
				return false;
			}

			public void notifyChanged(INodeNotifier notifier, int eventType,
					Object feature, Object oldValue, Object newValue,
					int position) {
				
				refresh();
            }
		};
		
		// A null node, or one that is not an INodeNotifier, gets no adapter and leaves _ccNode
		// null.
		if( node instanceof INodeNotifier) {
			_ccNode   = (INodeNotifier)node;
			_ccNode.addAdapter(_callbackAdapter);
		}
		Element element = XFacesNodeFinder.findElementIgnoreNamespace(
				node, "this.facets");
		
		if( element instanceof INodeNotifier ) {		
			_facetsNode = (INodeNotifier)element;
			_facetsNode.addAdapter(_callbackAdapter);
			Assert.isTrue(_childNodes==null,"_childNodes expected to be null");
			_childCallbackAdapter = new INodeAdapter() {
				public boolean isAdapterForType(Object type) {
					return false;
				}
				
				public void notifyChanged(INodeNotifier notifier, int eventType,
						Object feature, Object oldValue, Object newValue,
						int position) {
					// Only a change to the attribute named exactly "xp:key" refreshes; other edits
					// to the children are ignored.
					if( feature instanceof Attr ) {
						String name = ((Attr)feature).getName();
						if( "xp:key".equals(name) ) {
							refresh();
						}
					}
                }
			};
			_childNodes = new ArrayList();
			NodeList childNodes = element.getChildNodes();
			for( int i = 0, n = childNodes.getLength(); i<n; i++ ) {
				Node childNode = childNodes.item(i);
				// Every child, text nodes included, is recorded, but only INodeNotifier children
				// receive the adapter.
				_childNodes.add(childNode);
				if( childNode instanceof INodeNotifier ) {
					INodeNotifier childNotifier = (INodeNotifier)childNode;
					childNotifier.addAdapter(_childCallbackAdapter);
				}
			}
		}
		
	}
	
	/**
	 * Unhooking first means no adapter can call refresh on this part once it is deactivated.
	 */
	public void deactivate(){
		unhookNodeListeners();
		super.deactivate();
	}

	/**
	 * Each field is nulled after its adapters are removed, so a second call does nothing.
	 */
	private void unhookNodeListeners() {
		if( _callbackAdapter!=null ) {
			if( _facetsNode!=null) {
				_facetsNode.removeAdapter(_callbackAdapter);
				_facetsNode = null;
			}
			if( _ccNode!=null ) {
				_ccNode.removeAdapter(_callbackAdapter);
				_ccNode = null;
			}
			_callbackAdapter = null;
		}
		if( _childCallbackAdapter!=null ) {
			if( _childNodes!=null ) {
				int n = _childNodes.size();
				for( int i=0; i<n; i++ ) {
					INodeNotifier notifier = (INodeNotifier) _childNodes.get(i);
					notifier.removeAdapter(_childCallbackAdapter);
				}
				_childNodes.clear();
				_childNodes = null;
			}
			_childCallbackAdapter = null;
		}
	}

	protected AccessibleEditPart createAccessible() {
		return new AccessibleGraphicalEditPart() {
			public void getName(AccessibleEvent e) {
				String name = getNode().getNodeName();
				// When the style supplies an image for index -1, the node name is formatted into
				// the "CallbackEditPart.0containsnocontents" resource message; otherwise the bare
				// node name is used.
				if (getStyle().getImage(-1) != null) {
					Object[] args = new Object[] { name };
					String message = ResourceHandler
							.getString("CallbackEditPart.0containsnocontents");

					e.result = StringUtil.format(message, args);
				} else {
					e.result = name;
				}
			}

			public void getState(AccessibleControlEvent e) {
				// Selection value 2 maps to focused, 1 to selected, and any other value to normal.
				if (getSelected() == 2) {
					e.detail = ACC.STATE_FOCUSED;
				} else if (getSelected() == 1) {
					e.detail = ACC.STATE_SELECTED;
				} else {
					e.detail = ACC.STATE_NORMAL;
				}
			}
		};
	}
	
	public boolean isEmbeddedDocument() {
		// If the model uses the same Document as the view node, this is not an 'embedded document'.
		Document viewNodeDocument = CCSelectionHandlerUtil.getViewNodeDocument(this);
		if (viewNodeDocument != null) {
			Object model = getModel();
			Document otherDocument = null;
			if (model != null) {
				Node n = EditorUtils.getNodeForModel(model);
				if (n != null) {
					otherDocument = n.getOwnerDocument();
				}
				if (otherDocument != null) {
					if (otherDocument == viewNodeDocument) {
						return false;
					}
				}
			}
		}
		// The superclass decides when the view document, the model, its node or the node's
		// document is missing, or when the documents differ.
		return super.isEmbeddedDocument();
	}
	
	/**
	 * Returns null when ep is null, has no node, or no matching ancestor is found.
	 */
	private Node getParentCcNode(EditPart ep) {
		Node node = null;
		if( ep!=null )
		{
			Node epNode = EditorUtils.getNodeForEditPart(ep);
			if( epNode!=null ) {
				Document document = epNode.getOwnerDocument();
				// Now search up for document edit parts
				EditPart parent = ep.getParent();
				// A document part counts only if its document is the same object as ep's owner
				// document; parts that do not match are skipped and the climb continues.
				while( parent!=null ) {
					if( parent instanceof DocumentEditPart ) {
						DocumentEditPart dep   = (DocumentEditPart)parent;
						Object           model = dep.getModel();
						// XVEModelForDDE models are unwrapped to their DOM model before the
						// document is read.
						if( model instanceof XVEModelForDDE ) {
							model = (model !=null && model instanceof XVEModelForDDE) ? ((XVEModelForDDE)model).getDOMModel() : model;
						}
	
						Document modelDoc = null;
						if( model instanceof ModelWrapper) {
							modelDoc = ((ModelWrapper)model).getDocument();

						}
						else if( model instanceof DOMModelImpl)
									modelDoc = ((DOMModelImpl)model).getDocument();
				
						// The document edit part must be for our document
						if( modelDoc!=null && modelDoc==document ) {
							// Obtain its parent edit part
							EditPart parentEp = dep.getParent();
							if (parentEp != null) {
								// The first matching document part whose parent is a
								// custom-rendering part ends the search. For example, callback
								// element, then the DocumentEditPart of its document, then a
								// CCCustomRenderingElementEditPart whose node is returned. A
								// parent of any other type lets the climb go on.
								if (parentEp instanceof CCCustomRenderingElementEditPart
								|| parentEp instanceof CustomRenderingElementEditPart) {
									
									node = EditorUtils
											.getNodeForEditPart(parentEp);
									break;
								}
							}
						}
					}
					parent = parent.getParent();
				}
			}
		}
		return node;
	}

}
