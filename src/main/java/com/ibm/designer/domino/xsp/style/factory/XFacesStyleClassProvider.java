/*
 * Chooses the style class for a node in the visual editor. Processing instructions, comments and
 * elements judged non-visual get the parent-notifying style, and an embedded view inside a custom
 * control gets the custom-control body style. Other elements are looked up by key in
 * XFacesStyleRegistry, first as a direct class and then through a per-key provider. Remaining
 * nodes may get an embedded-document or include style from their edit part; otherwise null is
 * returned.
 */
package com.ibm.designer.domino.xsp.style.factory;

import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.XFacesKeyUtil;
import com.ibm.etools.xve.editpart.ElementEditPart;
import com.ibm.etools.xve.renderer.style.AbstractStyleClassProvider;
import com.ibm.etools.xve.renderer.style.StyleClassProvider;
import com.ibm.etools.xve.renderer.style.StyleOwner;
import com.ibm.etools.xve.renderer.style.html.HTMLStyleEmbeddedDocument;
import com.ibm.etools.xve.renderer.style.html.HTMLStyleInclude;
import com.ibm.etools.xve.viewer.ViewerUtil;
import com.ibm.xsp.page.parse.SerializationUtil;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesRegistry;

import org.eclipse.gef.EditPart;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XFacesStyleClassProvider extends AbstractStyleClassProvider
{
    /**
     * Used by isNonVisual to find definitions, so it must be non-null whenever an element reaches
     * that check.
     */
    private FacesRegistry _reg = null;

    /**
     * These style classes are named as strings and loaded through loadClass.
     */
    private static final String NON_VISUAL_STYLE="com.ibm.designer.domino.xsp.style.XFStyleNotifyParent";
	private static final String CC_BODY_STYLE="com.ibm.designer.domino.xsp.style.XFStyleCcBody";
    public XFacesStyleClassProvider(FacesRegistry reg)
    {
        super(XFacesEditorPlugin.getDefault().getBundle());
        _reg = reg;
    }
    @Override
    public Class getStyleClass(StyleOwner elementStyleContext)
    {
        if( elementStyleContext == null )
        {
        	return null;
        }
    	// Non-element nodes are resolved first, before any element or edit-part lookup.
    	int nodeType = elementStyleContext.getNodeType();
    	if( nodeType == Node.PROCESSING_INSTRUCTION_NODE)
    	{
    		return getNonVisualStyle();
    	}
    	if( nodeType == Node.COMMENT_NODE)
    	{
			return getNonVisualStyle();
    	}
    	
    	// Checked before the registry lookup, so an embedded view node inside a custom control
    	// always gets the body style, whatever its key.
    	if( isEmbeddedViewNode(elementStyleContext)){
    		return loadClass(CC_BODY_STYLE);
    	}
    	
    	Element element =  elementStyleContext.getElement();
		if( element != null )
		{
		        XPagesKey key = XFacesKeyUtil.getKeyForStyleOwner( elementStyleContext );
		        // An element without a key returns null at once and skips the non-visual and
		        // edit-part checks.
		        if( key == null )
		        {
		            return null;
		        }
		        XFacesStyleRegistry styleReg = XFacesStyleRegistry.getInstance();
		        // Can we provide a style class for the key even though it may not
		        // be in the palette registry.
		        Class cl = styleReg.getStyleClass(key);
		        if( cl != null )
		        {
		            return cl;
		        }
		        StyleClassProvider provider = styleReg.getStyleClassProvider(key);
		        if( provider != null )
		        {
		            cl = provider.getStyleClass(elementStyleContext);
		            if( cl != null )
		            {
		                return cl;
		            }
		        }
		        // Reached only when neither the registry class nor the per-key provider gave a
		        // class.
		        if( isNonVisual(elementStyleContext.getElement()))
		        {
		        	return getNonVisualStyle();
		        }
		}
        // When element is null, the node comes from the edit part. This also covers the document
        // node of an embedded document.
        EditPart part = (EditPart) elementStyleContext.getAdapter( EditPart.class );
        
    	Node node = element;
		if( node == null )
		{
			node = ViewerUtil.getNode(part);
		}
		if( node == null )
		{
			return null;
		}
		// A document node whose parent edit part has a sub-model is drawn as an embedded document.
		if( node.getNodeType() == Node.DOCUMENT_NODE)
		{
			// Handle an embedded document editpart without any anchor
			EditPart parentPart = (part!=null)?part.getParent():null;
			if( EditorUtils.hasSubModel(parentPart))
			{
				return HTMLStyleEmbeddedDocument.class;
			}
		}
        // Any element edit part that carries a sub-model gets the include style.
        if( part instanceof ElementEditPart && EditorUtils.hasSubModel(part))
        {
            return HTMLStyleInclude.class;
        }
        return null;
    }
    /**
     * Counts as non-visual: a null element, a local name starting with "this.", a registry
     * definition marked not visible, or a tag with no definition that the registry treats as a
     * renderer tag.
     */
    private boolean isNonVisual(Element element)
    {
        if( element == null )
        {
        	return true;
        }

		String localName = element.getLocalName();
		if( localName != null )
		{
			// root of a tree element - not visual (it will create the standard root tree node element)
			if( localName.startsWith("this."))
			{
				return true;
			}
		}
		FacesDefinition def = _reg.findDef(element.getNamespaceURI(), localName);
		if( def != null && ! DesignerExtensionUtil.isVisible(def))
		{
			return true;
		}
		if( def == null )
		{
			if( SerializationUtil.isRendererTag(_reg, element.getLocalName(), element.getNamespaceURI()) )
			{
				return true;
			}
		}
        return false;
    }

	/**
	 * Loaded on first use and reused after that. If loadClass returns null, the field stays null
	 * and loading is tried again on the next call.
	 */
	private Class _nonVisualClass;
	private Class getNonVisualStyle()
	{
		if( _nonVisualClass == null )
		{
			_nonVisualClass = loadClass(NON_VISUAL_STYLE);
		}
		return _nonVisualClass;
	}
	
	/**
	 * True only when the node, taken from the element or else from the edit part, is the
	 * document's view node, its edit part is an embedded document, and a custom-control parent
	 * node is found for that part.
	 */
	private boolean isEmbeddedViewNode(StyleOwner elementStyleContext){
		Node elementNode = elementStyleContext.getElement();
    	EditPart part = (EditPart)elementStyleContext.getAdapter(EditPart.class);
		if( elementNode == null )
		{
			elementNode = ViewerUtil.getNode(part);
		}
		if( elementNode == null )
		{
			return false;
		}
		if(part instanceof ElementEditPart){
			ElementEditPart elementPart = (ElementEditPart)part;
			if(elementPart.isEmbeddedDocument()
					&& elementNode == FormModelUtil.getViewNode(elementNode.getOwnerDocument())
					&& EditorUtils.getParentCcNode(elementPart, true) != null)
			{
				return true;
			}
		}
		return false;
	}
}
