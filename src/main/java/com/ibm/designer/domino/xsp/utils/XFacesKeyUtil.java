/*
 * Builds an XPagesKey from an element's namespace URI and local name, reached from a node, an edit
 * part, or a figure whose XMLStyle leads to its owning element; every entry point returns null
 * when a link in that chain is null.
 */
package com.ibm.designer.domino.xsp.utils;

import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.etools.xve.renderer.figures.IElementFigure;
import com.ibm.etools.xve.renderer.style.Style;
import com.ibm.etools.xve.renderer.style.StyleOwner;
import com.ibm.etools.xve.renderer.style.XMLStyle;

import org.eclipse.gef.EditPart;
import org.w3c.dom.Node;

public class XFacesKeyUtil {
	
	public static XPagesKey getKeyForStyle( Style style ) {
		// Only an XMLStyle exposes a style owner, so any other style type gives null.
		if ( style != null && style instanceof XMLStyle ) {
			XMLStyle xmlStyle = (XMLStyle)style;
			StyleOwner owner = xmlStyle.getStyleOwner();
			return XFacesKeyUtil.getKeyForStyleOwner( owner );
		}
		return null;
	}
	
	
	public static XPagesKey getKeyForStyleOwner( StyleOwner owner ) {
		if ( owner != null && owner.getElement() != null ) {
			// Both the owner and its element must be non-null before the key is built.
			return getKey( owner.getElement().getNamespaceURI(), owner.getElement().getLocalName() );
		}
		return null;
	}
	
	private static XPagesKey getKey( String namespaceURI, String localName ) {
		return new XPagesKey ( namespaceURI, localName );
	}
	
	public static XPagesKey getKeyForFigure( IElementFigure ief ) {
		if ( ief != null ) {
			Style style = ief.getStyle();
			return getKeyForStyle( style );
		}
		return null;
	}
	
	public static XPagesKey getKeyForNode( Node node ) {
		if ( node != null ) {
			String namespaceURI = node.getNamespaceURI();
			String localName = node.getLocalName();
			// Nodes made by non-namespace DOM methods report null for both values, and those nulls
			// pass into the key unchanged.
			return getKey( namespaceURI, localName );
	    }
		return null;
	}
	
	public static XPagesKey getKeyForEditPart( EditPart editPart ) {
		Node node = EditorUtils.getNodeForEditPart( editPart );
		// Same result as getKeyForNode on the resolved node.
		if ( node != null ) {
			return getKey( node.getNamespaceURI(), node.getLocalName() );
		}
		return null;
	}
}
