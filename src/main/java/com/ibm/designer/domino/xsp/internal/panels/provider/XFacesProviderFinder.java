/*
 * Picks the attributes provider for the current editor selection in a Domino Designer project. For
 * visual-editor selections it first tries a synthetic element, but only when an XML selection
 * mediator exists and the source editor is not active. That element comes from a selected range, a
 * styled-text container, a text node under the caret, or a multi-node list. Otherwise the
 * selection's node list is walked, and each node is lifted to its nearest ancestor that the
 * project's faces registry knows as a tag. The private overload takes a provider from
 * XPAttrPropertiesProviderRegistry and sets its node, custom-control flag and multi-select flag.
 */
package com.ibm.designer.domino.xsp.internal.panels.provider;

import com.ibm.commons.xml.DOMUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.api.panels.XPagesAttributesProvider;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.editor.XSPDropToSourceUtils;
import com.ibm.designer.domino.xsp.internal.dom.AnonymousInlineElementImpl;
import com.ibm.designer.domino.xsp.internal.dom.SelectionElementImpl;
import com.ibm.designer.domino.xsp.internal.dom.StyledTextElementImpl;
import com.ibm.designer.domino.xsp.internal.panels.attrview.IXFacesAttributesProvider;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.ParagraphUtil;
import com.ibm.etools.attrview.AVEditorContextProvider;
import com.ibm.etools.attrview.AVSelection;
import com.ibm.etools.attrview.AbstractEditorContextProvider;
import com.ibm.etools.xve.attrview.IXVEAVSelection;
import com.ibm.etools.xve.selection.XMLSelectionMediator;
import com.ibm.xsp.registry.FacesComponentDefinition;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

public class XFacesProviderFinder {

	private static XFacesProviderFinder theFinder = null;
	
	private XFacesProviderFinder(){
		
	}
	
	public static XFacesProviderFinder getInstance(){
		if (theFinder == null){
			theFinder = new XFacesProviderFinder();
		}
		return theFinder;
	}
	
	public IXFacesAttributesProvider findAttributesProvider(
			IDominoDesignerProject project, AVEditorContextProvider contextProvider) {

		AVSelection avSelection = contextProvider.getSelection();
		// Only IXVEAVSelection selections are handled; any other selection, or none, gives null.
		if( avSelection != null && avSelection instanceof IXVEAVSelection ) {
			XMLSelectionMediator selMediator = null;
			if( contextProvider instanceof AbstractEditorContextProvider ) {
				selMediator = (XMLSelectionMediator)((AbstractEditorContextProvider)contextProvider).getWorkbenchPart().getAdapter(XMLSelectionMediator.class);
				if( selMediator != null ) {
					// While the source editor is active, the range and mediator paths are skipped
					// and only the node-list fallback is used.
					if( !XSPDropToSourceUtils.isSourceEditorActive() ) {

						Range rng = selMediator.getRange();
						if( rng != null ) {
							// A non-collapsed range covers content, so the whole range is wrapped
							// as one SelectionElementImpl.
							if(!rng.getCollapsed() ) {
								IXFacesAttributesProvider providerDecorator = findAttributesProvider(project, new SelectionElementImpl(rng), false );
								if( providerDecorator != null ) {
									return providerDecorator;
								}
							} else {
								// collapsed selection		
								Node focusedNode = selMediator.getFocusedNode();
								// For a caret, an enclosing styled-text node takes precedence and
								// is wrapped in StyledTextElementImpl.
								Element styledTextContainer = ParagraphUtil.getStyledTextNode(focusedNode);
								if( styledTextContainer != null ) {
									styledTextContainer = new StyledTextElementImpl(styledTextContainer);
								}
								else {
									boolean isTextNode = ParagraphUtil.isText(focusedNode);
									if( isTextNode ) {
										// Inside this branch isTextNode is true, so thisNode is
										// the text's parent and the anonymous element gets the
										// range's start offset and the text node itself.
										Node thisNode = isTextNode ? focusedNode.getParentNode() : focusedNode;
										if( thisNode != null && thisNode.getNodeType() == Node.ELEMENT_NODE ) {			
											styledTextContainer = new AnonymousInlineElementImpl(focusedNode.getOwnerDocument(), (Element)thisNode, 
													isTextNode ? rng.getStartOffset() : DOMUtil.getOffsetInParent( focusedNode ),
															isTextNode ? focusedNode : null );
										}
									}
								}
													
								if( styledTextContainer != null ) {
									IXFacesAttributesProvider providerDecorator = findAttributesProvider(project, styledTextContainer, false );
									if( providerDecorator != null ) {
										return providerDecorator;
									}
								}
							}
						} else {
							NodeList nodeList = selMediator.getNodeList();
							// With no range, only a selection of more than one node is wrapped,
							// with multiSelect true; a single node falls through to the list walk
							// below.
							if( nodeList != null && nodeList.getLength() > 1 ) {
								IXFacesAttributesProvider providerDecorator = findAttributesProvider(project, new SelectionElementImpl(nodeList), true );
								if( providerDecorator != null ) {
									return providerDecorator;
								}
							}
						}
					}
				}
			}
			// This fallback is reached whenever none of the paths above returned a provider.
			return findAttributesProvider(project, ((IXVEAVSelection)avSelection).getNodeList());
		}
		return null;
	}

	/**
	 * Returns the context's selection only when it is an IXVEAVSelection, otherwise null.
	 */
	public IXVEAVSelection getSelectionFromContext(
			AVEditorContextProvider contextProvider) {
		AVSelection avSelection = contextProvider.getSelection();
		if( avSelection != null && avSelection instanceof IXVEAVSelection ) {
			return (IXVEAVSelection)avSelection;
		}
		return null;
	}	
	
	public IXFacesAttributesProvider findAttributesProvider(IDominoDesignerProject project, NodeList nodelist){
		if(nodelist == null){
			return null;
		}
		//Loop to find the selected node of the document. Deal with multiple selection as well
		for (int i=0; i<nodelist.getLength(); i++) {
			Node node = nodelist.item(i);
			node = skipToTagParent(project, node);
			if( node == null ) {
				return null;
			}
			IXFacesAttributesProvider xfacesProperties = findAttributesProvider(project, node, false);
			if (xfacesProperties != null){
				return xfacesProperties;
			}
		}
		return null;
	}
	
	private Node skipToTagParent( IDominoDesignerProject project, Node node ) {
		Node parent = node;
		while( parent != null ) {
			if( parent.getNodeType() == Node.ELEMENT_NODE ) {
				// Only element nodes are checked, by namespace URI and local name against the
				// project's faces registry.
				FacesComponentDefinition tagDef = 	project.getFacesRegistry().findComponent(
					parent.getNamespaceURI(), parent.getLocalName());
				if( tagDef != null && tagDef.isTag() ) {
					break;
				}
			}
			parent = parent.getParentNode();
		}
		// This is null when neither the node nor any ancestor is a known tag.
		return parent;
	}
	
	private IXFacesAttributesProvider findAttributesProvider(IDominoDesignerProject project, Node node, boolean multiSelect){
    	IXFacesAttributesProvider xfacesTableProperties = null;
    	// Without a project or a faces registry the result is null.
    	if(project != null && project.getFacesRegistry() != null){ 
    		boolean isCustomControl = FormModelUtil.getCustomControlDef(node, project) != null;
    		// getProvider normally returns a fresh instance, so the setters below configure a
    		// provider for this node alone.
    		XPagesAttributesProvider decorator = XPAttrPropertiesProviderRegistry.getInstance().getProvider(new XPagesKey(node));
    		decorator.setIsCustomControl(isCustomControl);
    		decorator.setIsMultiSelect(multiSelect);
    		decorator.setNode(node);
    		return decorator;
    	}
		return xfacesTableProperties;
	}
	
}
