/*
 * Edit part for form-model elements in the visual editor: it chooses the style attribute names,
 * builds the list of model children, and reacts to DOM change notifications by refreshing its
 * visuals. When building children, it inserts a wrapper after each dialog node, flattens repeat
 * controls for two display types, and, for unknown tags, turns the keyed children of this.facets
 * into fake facet elements. For unknown-tag styles, refresh removes and re-registers node adapters
 * on the control node, its this.facets element and that element's children, so later edits trigger
 * another refresh; deactivate removes them. setSelected records the viewer's selection range so a
 * repeated selection can be compared against it.
 */
package com.ibm.designer.domino.xsp.editpart;

import com.ibm.commons.css.CSSUtils;
import com.ibm.commons.swt.dialog.LWPDMessageDialog;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.product.ProductUtil;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XSPDropToSourceUtils;
import com.ibm.designer.domino.xsp.editor.properties.api.ControlProperties;
import com.ibm.designer.domino.xsp.fakeelements.FakeFacetElement;
import com.ibm.designer.domino.xsp.internal.api.controls.ControlDescriptor;
import com.ibm.designer.domino.xsp.internal.api.controls.ControlsRegistry;
import com.ibm.designer.domino.xsp.properties.XFacesControlPropertiesRegistry;
import com.ibm.designer.domino.xsp.style.XFStyleUnknownTag;
import com.ibm.designer.domino.xsp.style.factory.XFStyleImageObjectFactory;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.XFacesKeyUtil;
import com.ibm.designer.domino.xsp.utils.XFacesNodeFinder;
import com.ibm.etools.xve.editor.XVEModel;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewerImpl;
import com.ibm.etools.xve.editpart.ElementEditPart;
import com.ibm.etools.xve.editpart.NodeWrapperImpl;
import com.ibm.etools.xve.editpolicies.DefaultResizableEditPolicy;
import com.ibm.etools.xve.internal.editor.viewer.ViewNodeFactory;
import com.ibm.etools.xve.renderer.style.ImageObjectFactory;
import com.ibm.etools.xve.renderer.style.XMLStyle;
import com.ibm.etools.xve.submodel.SubModelAdapter;
import com.ibm.etools.xve.viewer.ViewerUtil;
import com.ibm.etools.xve.viewer.submodel.SubModelContribution;
import com.ibm.etools.xve.viewer.submodel.SubModelLinkInfo;
import com.ibm.xsp.registry.FacesRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

public class FormElementEditPart extends ElementEditPart {
	

	/**
	 * Set on each setSelected call while the part is active: true when the viewer had a selection
	 * range. hasRangeChanged reads it together with _rangeOffset.
	 */
	private boolean _isRangeSelected;
	/**
	 * End offset of the last collapsed range. It is only written when a collapsed range is seen,
	 * so a later non-collapsed range leaves the old value in place.
	 */
	private int _rangeOffset;
	/**
	 * Notifiers that _callbackAdapter was added to, kept so unhookNodeListeners can remove it from
	 * exactly those nodes.
	 */
	private INodeNotifier _controlNode;
	private INodeAdapter _callbackAdapter;
	private INodeAdapter _childCallbackAdapter;
	private INodeNotifier _facetsNode;
	/**
	 * Children of this.facets that received _childCallbackAdapter. It is null whenever nothing is
	 * hooked, and hookNodeListeners asserts this before hooking again.
	 */
	private List _childNodes;
	/**
	 * Created on first use by createAccessible, then reused.
	 */
	private AccessibleEditPart _accEditPart;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#setSelected(int)
	 */
	public void setSelected(int value) {
		// Range bookkeeping only runs for an active part; an inactive part goes straight to
		// super.setSelected.
		if( isActive() ) {
			Range r = ((XVEGraphicalViewerImpl)getViewer()).getSelectionMediator().getRange();
			// For an unchanged selection value, hasRangeChanged returns true when the range
			// matches the recorded one: both absent, or a collapsed range still ending at the
			// stored offset. For example, a stored offset of 12 and a new collapsed range at 12
			// returns early and skips super; a range at 15 instead fires listeners and restarts
			// the drag policy.
			if (getSelected() == value) {
				if (hasRangeChanged(r)) {
					// ignore
					return;
				}
				// Re-activate the drag policy for the current range
				fireSelectionChanged();
				EditPolicy selPolicy = getEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE);
				if (selPolicy instanceof DefaultResizableEditPolicy) {
					DefaultResizableEditPolicy resEditPolicy = (DefaultResizableEditPolicy) selPolicy;
					resEditPolicy.deactivate();
					resEditPolicy.activate();
				}
			}
			// Recorded after the comparison, so the next call is checked against this range.
			_isRangeSelected = (r != null);
			if (_isRangeSelected && r.getCollapsed()) {
				_rangeOffset = r.getEndOffset();
			}
		}
		super.setSelected(value);
	}
	
	@Override
	public void refresh() {
		// Orphaned parts are not refreshed at all.
		if (EditorUtils.isOrphan(this))
			return;

		XMLStyle s = getStyle();

		// For unknown tags, the adapters are removed before super.refresh and hooked again
		// afterwards on the current element. This keeps them on the element being shown and clears
		// _childNodes, which hookNodeListeners asserts is null.
		if (s instanceof XFStyleUnknownTag) {
			unhookNodeListeners();
			super.refresh();
			Element node = getElement();
			if (node instanceof Node) {
				hookNodeListeners((Node) node);
			}
		} else
			super.refresh();
	}
	
	@Override
	public String getStyleClassAttrName() {
		// The node is taken from the element, then the part's node, then the node for the model. A
		// node in the form-model namespace uses "styleClass"; anything else, including no node,
		// defers to super.
		Node node = getElement();
		if (node == null) {
			node = this.getNode();
			if (node == null) {
				node = EditorUtils.getNodeForModel(getModel());
			}
		}
		if (node != null
				&& StringUtil.equals(FormModelUtil.getNamespaceUri(node
						.getOwnerDocument(), node), FormModelUtil
						.getNamespaceUri())) {
			return "styleClass"; //$NON-NLS-1$
		}
		return super.getStyleClassAttrName();
	}

	/**
	 * Always "style"; updateStyleAttribute checks this name for emptiness before delegating.
	 */
	protected String getStyleAttrName() {
		return "style"; //$NON-NLS-1$
	}




	protected String getStyleAttributeText() {
		Element elem = getElement();

		if (elem == null) {
			return null;
		}

		// A missing element gives null. An empty or missing attribute is returned as read, and
		// only a non-empty value is normalised through CSSUtils.getCleanCSSString.
		String style = FormModelUtil.getAttribute(elem, getStyleAttrName());
		if (!StringUtil.isEmpty(style))
			style = CSSUtils.getCleanCSSString(style);
		return style;
	}
	protected boolean isLinkedStyleElement() {
		Element elem = getElement();

		if (elem == null) {
			return false;
		}
		String name = elem.getLocalName();
		String uri = elem.getNamespaceURI();

		// True only for a styleSheet element in the form-model namespace; a null local name or URI
		// gives false.
		if (name != null && name.equals("styleSheet") //$NON-NLS-1$
				&& uri != null && uri.equals(FormModelUtil.getNamespaceUri())) {
			return true;
		}
		return false;
	}
	
	private boolean hasRangeChanged(Range range) {
		if (((range != null) && _isRangeSelected)
				|| ((range == null) && !_isRangeSelected)) {
			if ((range != null)
					&& (!range.getCollapsed() || range.getEndOffset() != _rangeOffset)) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}




	@Override
	protected List wrapModelChildren(List children) {
		// Walks up the ancestors. The children are returned unwrapped at the first ancestor if the
		// document is not embedded, or at any CallbackEditPart ancestor. Super wraps them only for
		// an embedded document with no such ancestor, or when there is no parent.
		EditPart parent = getParent();
		while (parent != null) {
			if (parent instanceof CallbackEditPart || !isEmbeddedDocument())
				return children;
			parent = parent.getParent();
		}
		return super.wrapModelChildren(children);
	}

	@Override
	public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
		boolean refresh = false;
		// Event types 4 and 5 skip the changed-node inspection below, but still reach super and
		// the parent forwarding.
		if (eventType != 4 && eventType != 5) {
			Node changedNode = null;
			// EventType ADD
			if(newValue!=null && newValue instanceof Node ) {
				changedNode = (Node)newValue;	
			}				
			else
			// EventType REMOVE
			if(oldValue!=null && oldValue instanceof Node ) {
				changedNode = (Node)oldValue;	
			}else
			if(notifier instanceof Node ) {
				changedNode = ((Node)notifier).getParentNode();	
			}				
			
			if(changedNode!=null ) {
				// While the source editor is active, an element unknown to the project's faces
				// registry ends the method here. In that case neither super.notifyChanged nor any
				// refresh runs.
				if(changedNode.getNodeType() == Node.ELEMENT_NODE && XSPDropToSourceUtils.isSourceEditorActive() ) {
					IDominoDesignerProject project = EditorUtils.getDesignerProject(EditorUtils.getActiveEditor());
					if(project!=null) {
						FacesRegistry registry = project.getFacesRegistry();
						if(registry!=null) {
							String ns = changedNode.getNamespaceURI();
							String localName = changedNode.getLocalName();
							if(registry.findDef(ns, localName)==null) {
								return;
							}
						}
					}
				}
				// CDATA nodes, this.* nodes and the listed converter and helper tags mark the
				// visuals for refresh; this.style also rewrites the style attribute first.
				if(changedNode.getNodeType()==Node.CDATA_SECTION_NODE) {
					refresh = true;
				}else {
					if(changedNode.getLocalName()!=null && 
							(changedNode.getLocalName().startsWith("this.") ||changedNode.getLocalName().equals("dateTimeHelper")|| changedNode.getLocalName().equals("convertDateTime")|| changedNode.getLocalName().equals("convertMask")|| changedNode.getLocalName().equals("convertNumber"))) {	
						if(changedNode.getLocalName().equals("this.style")) {
							updateStyleAttribute();
						}
						refresh = true;
					}
				}	
			}
		}
		
		super.notifyChanged(notifier, eventType, changedFeature, oldValue, newValue, pos);
		
		Node node = getNode();
		// When this part's own node is CDATA or a this.* element, the same notification is also
		// passed to the parent ElementEditPart, so the enclosing control handles it too.
		if(node!=null && (node.getNodeType()==Node.CDATA_SECTION_NODE || (node.getLocalName()!=null && node.getLocalName().startsWith("this.")) )) {
			EditPart part = getParent();
			if(part!=null && part instanceof ElementEditPart) {
				((ElementEditPart)part).notifyChanged(notifier, eventType, changedFeature, oldValue, newValue, pos);
			}
			
		}
			
		
		// refreshVisuals runs last, after super and the parent have processed the event.
		if(refresh) {
			refreshVisuals();
		}
		
	}

	protected AccessibleEditPart createAccessible() {
		if (_accEditPart == null) {
			_accEditPart = new AccessibleGraphicalEditPart() {

				public void getName(AccessibleEvent e) {
					// The name is the descriptor's display name, or the node name when there is
					// none or it is empty. One resource string is then appended when neither style
					// nor class is set; otherwise a style note and/or a class note is appended.
					Node node = EditorUtils.getNodeForModel(getModel());
					if (node != null) {
						
						XPagesKey key = XFacesKeyUtil.getKeyForEditPart(FormElementEditPart.this);
						ControlDescriptor controlDescriptor = ControlsRegistry
								.getInstance().getControlDescriptor(key);
						StringBuffer text = null;
						if (controlDescriptor != null) {
							// set the text to the control's display name
							String ntext = controlDescriptor.getDisplayName();
							if (StringUtil.isNotEmpty(ntext)) {
								text = new StringBuffer(ntext);
							}
						}

						if (text == null) {
							// fall back to the node name
							text = new StringBuffer(node.getNodeName());
						}


						String styleAttribText = getStyleAttributeText();
						String classAttrib = getStyleClass();
						// Falls back to reading the class attribute directly, using the name from
						// getStyleClassAttrName.
						if(StringUtil.isEmpty(classAttrib) && node instanceof Element) {
							classAttrib = FormModelUtil.getAttribute((Element)node, getStyleClassAttrName());
						}

						if (StringUtil.isEmpty(styleAttribText)
								&& StringUtil.isEmpty(classAttrib)) {
							text.append(ResourceHandler
									.getString("FormElementEditPart.Controlwilluseplatformdependantde")); //$NON-NLS-1$
						} else {

							if (StringUtil.isNotEmpty(styleAttribText)) {
								text
										.append(ResourceHandler
												.getString("FormElementEditPart.Controlhassomevisualstyleproperti")); //$NON-NLS-1$
							}
							if (StringUtil.isNotEmpty(classAttrib)) {
								text
										.append(ResourceHandler
												.getString("FormElementEditPart.Controlhasastyleclassdefinedseest")); //$NON-NLS-1$
							}
						}
						e.result = text.toString();
					}
				}
				
				public void getState(AccessibleControlEvent e) {
					// Primary selection maps to focused, secondary selection to selected, and
					// anything else to normal.
					if (getSelected() == EditPart.SELECTED_PRIMARY)
						e.detail = ACC.STATE_FOCUSED;
					else if (getSelected() == EditPart.SELECTED) {
						e.detail = ACC.STATE_SELECTED;
					} else {
						e.detail = ACC.STATE_NORMAL;
					}
				}

			};
		}
		return _accEditPart;
	}
	
	protected XVEModel getSubModel() {
		XVEModel model = super.getSubModel();
		if (model == null) {
			SubModelAdapter adapter = getSubModelAdapter();
			// When super finds no sub-model and the adapter reports a loop, an error naming the
			// raw URI is queued with asyncExec on the current display. The method still returns
			// null.
			if (adapter != null && adapter.isLoop()) {
				SubModelContribution smc = ViewerUtil.getSubModelContribution(this);
				if (smc != null) {
					SubModelLinkInfo info = smc.getLinkInfo(ViewerUtil.getNode(this), ViewNodeFactory.createViewNode(this));
					if (info != null) {
						final String id = info.getRawURI();
						final String txt = StringUtil.format(ResourceHandler.getString("FormElementEditPart.Errorloading0Itisnotvalidtodefine"), new Object[]{StringUtil.getNonNullString(id)} ); //$NON-NLS-1$
						final Runnable run = new Runnable() {

							@Override
							public void run() {
								LWPDMessageDialog.openError(getViewer().getControl().getShell(), ProductUtil.getProductName(), txt);
							}

						};
						Display.getCurrent().asyncExec(run);

				
					}
				}
			}
		}
		return model;
	}
	
	@SuppressWarnings("unchecked")
	protected List getModelChildren() {
		XMLStyle style = getStyle();
		List children = super.getModelChildren();

		// A NodeWrapperImpl is inserted right after each dialog node. ++i skips the inserted
		// wrapper and nchil grows to match: for example, [a, dialog, b] becomes [a, dialog,
		// wrapper, b], and nchil goes from 3 to 4.
		int nchil = children.size();
		for (int i = 0; i < nchil; i++) {
			Node node = getNode(children.get(i));
			if (FormModelUtil.isTag(node, "dialog", FormModelUtil
					.getNamespaceUri())) {
				children.add(++i, new NodeWrapperImpl(node));
				++nchil;
			}
		}

		if (style != null) {
			int displayType = style.getDisplayType();
			// For these display types, replace <xp:repeat> controls by
			// their element children.
			if (displayType == 4
					|| displayType == 6) {
				// Iterates backwards so that removing and inserting at i never shifts entries not
				// yet visited. Each repeat element is replaced in place by its element children in
				// their original order, because they are inserted last to first at i; non-element
				// children are dropped.
				for(int i=nchil-1; i>=0; i--) {
					Node childNode = getNode(children.get(i));
					if(childNode!=null && FormModelUtil.isXFacesNodeNamed(childNode, "repeat")) {
						List    repeatChildren = DOMUtil.getChildrenAsList((Element) getNode(children.get(i)));
						children.remove(i);
						for(int j=repeatChildren.size()-1; j>=0; j--) {
							Node repeatChild = (Node)repeatChildren.get(j);
							if(repeatChild.getNodeType()==Node.ELEMENT_NODE) {
								children.add( i, repeatChild);
							}
						}
					}
				}
			}
		}

		// For unknown tags, null entries and this.facets elements are dropped. One
		// FakeFacetElement per distinct facet key is appended at the end, and an empty result
		// returns the shared empty list.
		if (style instanceof XFStyleUnknownTag) {
			UnknownControlFacetHandler handler = new UnknownControlFacetHandler();

			// facets below this.facets are shown as fake facet elements
			List list = new ArrayList();

			for (int i = 0; i < children.size(); i++) {
				Object nx = children.get(i);
				if (nx instanceof Element) {
					Element en = (Element) nx;
					if (StringUtil.equals(en.getLocalName(), "this.facets")) { //$NON-NLS-1$
						// the this.facets tag itself is not shown
						handler.handleFacetElement(en);

					} else {
						list.add(en);
					}
				} else if (nx != null) {
					list.add(nx);
				}
			}
			String[] names = handler.getFacetNames();
			if (StringUtil.isNotEmpty(names)) {
				for (int i = 0; i < names.length; i++) {
					String fname = names[i];
					list.add(new FakeFacetElement(getElement(), fname));
				}
			}
			if (list.isEmpty()) {
				return Collections.EMPTY_LIST;
			}
			return list;

		}

		return children;
	}
	
	public Object getAdapter(Class adapter) {
		if (adapter == ImageObjectFactory.class) {
			return XFStyleImageObjectFactory.getInstance();
		}
		return super.getAdapter(adapter);
	}
	
	public void performRequest(Request request) {
		// Direct edit opens an editor on the attribute named by the control's properties, when
		// they allow it; super.performRequest runs for every request.
		if (request.getType() == RequestConstants.REQ_DIRECT_EDIT) {
			XPagesKey key = XFacesKeyUtil.getKeyForEditPart(this);
			ControlProperties props = XFacesControlPropertiesRegistry
					.getInstance().getControlProperties(key);
			if ((props != null) && (props.hasDirectEdit())) {
				performDirectEdit(props.getDirectEditAttr());
			}
		}
		super.performRequest(request);
	}
	
	private void performDirectEdit(String attr) {
		XSPDirectEditManager manager = new XSPDirectEditManager(this,
				new XSPCellEditorLocator(getFigure()), attr);
		manager.show();
	}

	private class UnknownControlFacetHandler {
		/**
		 * Distinct xp:key values, in the order they are first seen.
		 */
		private ArrayList<String> _facetList = new ArrayList<String>();

		public void handleFacetElement(Element facetElement) {
			// Only a this.facets element is handled, and only its element children are passed on.
			if (facetElement == null
					|| !StringUtil.equals(facetElement.getLocalName(),
							"this.facets")) { //$NON-NLS-1$
				return;
			}

			NodeList children = facetElement.getChildNodes();
			if (children.getLength() <= 0) {
				return;
			}

			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if (child.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				handleFacetChild((Element) child);
			}
		}

		public void handleFacetChild(Element element) {
			if (element == null) {
				return;
			}
			String key = FormModelUtil.getAttribute(element, "xp:key"); //$NON-NLS-1$
			if (StringUtil.isNotEmpty(key)) {
				// Children with no key or a repeated key add nothing, so each facet name appears
				// once.
				if (_facetList.contains(key)) {
					return;
				}
				_facetList.add(key);
			}
		}

		public String[] getFacetNames() {
			if (_facetList != null && _facetList.size() > 0) {
				String[] names = new String[_facetList.size()];
				_facetList.toArray(names);
				return names;
			}
			// Returns null rather than an empty array when no keys were found; getModelChildren
			// tests the result with StringUtil.isNotEmpty.
			return null;
		}
	}
	
	private void hookNodeListeners(final Node node) {
		// One adapter refreshes the whole part on any change to the control node or its
		// this.facets element. isAdapterForType returns false, so a lookup by type never returns
		// it.
		_callbackAdapter = new INodeAdapter() {
			public boolean isAdapterForType(Object type) {
				return false;
			}

			public void notifyChanged(INodeNotifier notifier, int eventType,
					Object changedFeature, Object oldValue, Object newValue,
					int pos) {
				refresh();
			}
		};
		if (node instanceof INodeNotifier) {
			_controlNode = (INodeNotifier) node;
			_controlNode.addAdapter(_callbackAdapter);
		}

		Element elem = XFacesNodeFinder.findElement(node,
				"this.facets"); //$NON-NLS-1$
		if (elem instanceof INodeNotifier) {
			_facetsNode = (INodeNotifier) elem;
			_facetsNode.addAdapter(_callbackAdapter);
			// hookNodeListeners must follow unhookNodeListeners, which resets this list; refresh
			// keeps that order.
			Assert.isTrue(_childNodes == null, "_childNodes expected to be null"); //$NON-NLS-1$
			_childCallbackAdapter = new INodeAdapter() {
				public boolean isAdapterForType(Object type) {
					return false;
				}

				public void notifyChanged(INodeNotifier notifier,
						int eventType, Object changedFeature, Object oldValue,
						Object newValue, int pos) {
					// Children only trigger a refresh when their xp:key attribute changes, because
					// those keys become the fake facet names.
					if (changedFeature instanceof Attr
							&& "xp:key".equals(((Attr) changedFeature).getName())) { //$NON-NLS-1$
						refresh();
					}
				}
			};
			// Every child is recorded so unhookNodeListeners can remove the adapter from each of
			// them.
			_childNodes = new ArrayList();
			NodeList children = elem.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				_childNodes.add(child);
				if (child instanceof INodeNotifier) {
					((INodeNotifier) child).addAdapter(_childCallbackAdapter);
				}
			}
		}
	}
	
	public void deactivate() {
		// Adapters are removed before super.deactivate.
		unhookNodeListeners();
		super.deactivate();
	}

	private void unhookNodeListeners() {
		// Each group is removed and its fields nulled, so a second call does nothing.
		if (_callbackAdapter != null) {
			if (_facetsNode != null) {
				_facetsNode.removeAdapter(_callbackAdapter);
				_facetsNode = null;
			}
			if (_controlNode != null) {
				_controlNode.removeAdapter(_callbackAdapter);
				_controlNode = null;
			}
			_callbackAdapter = null;
		}
		if (_childCallbackAdapter != null) {
			if (_childNodes != null) {
				for (int i = 0, n = _childNodes.size(); i < n; i++) {
					INodeNotifier child = (INodeNotifier) _childNodes.get(i);
					child.removeAdapter(_childCallbackAdapter);
				}
				_childNodes.clear();
				_childNodes = null;
			}
			_childCallbackAdapter = null;
		}
	}

	public boolean isSelectable() {
		return true;
	}

	protected void updateStyleAttribute() {
		// Nothing is updated when there is no style attribute name.
		if(StringUtil.isEmpty(getStyleAttrName()))
			return;
		
		super.updateStyleAttribute();
	}

}
