package com.ibm.designer.domino.xsp.selection.handlers;

import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editpart.CallbackEditPart;
import com.ibm.designer.domino.xsp.style.XFStyleUnknownTag;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.XFacesKeyUtil;
import com.ibm.etools.xve.editpart.DocumentEditPart;
import com.ibm.etools.xve.editpart.EmbeddedDocumentEditPart;
import com.ibm.etools.xve.editpart.XVENodeEditPart;
import com.ibm.etools.xve.renderer.style.StyleOwner;
import com.ibm.etools.xve.selection.handlers.EmbedElementSelectionHandler;
import com.ibm.etools.xve.selection.handlers.EmbeddedNodeSelectionHandler;
import com.ibm.etools.xve.selection.handlers.HighlightHandler;
import com.ibm.etools.xve.selection.handlers.SelectionHandler;
import com.ibm.etools.xve.selection.handlers.SelectionHandlerFactory;
import com.ibm.etools.xve.viewer.ViewerUtil;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;

/**
 * Any special behavior will need to be implemented by each sub-adapter for a specific custom control.
 *
 */
public final class XFacesSelectionHandlerFactory implements SelectionHandlerFactory {

	private SelectionHandlerFactory _chainedFactory;
	
	public XFacesSelectionHandlerFactory(SelectionHandlerFactory chainedFactory) {
		_chainedFactory = chainedFactory;
	}

	/* (non-Javadoc)
	 * @see com.ibm.etools.xve.selection.handlers.SelectionHandlerFactory#createHighlightHandler(org.eclipse.gef.GraphicalEditPart)
	 */
	public HighlightHandler createHighlightHandler(GraphicalEditPart aEp) {
		// Unknown tags are checked before delegating, so the chained factory never supplies their
		// highlight handler; null is returned when there is no chained factory.
		if ( aEp instanceof StyleOwner ) {
			StyleOwner owner = (StyleOwner)aEp;
			if ( owner.getStyle() instanceof XFStyleUnknownTag ) {
				return new UnknownTagHighlightHandler( aEp );
			}
		}
		HighlightHandler handler = null;
		if ( _chainedFactory != null ) {
			handler = _chainedFactory.createHighlightHandler(aEp);
		}
		return handler;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.etools.xve.selection.handlers.SelectionHandlerFactory#createSelectionHandler(org.eclipse.gef.GraphicalEditPart)
	 */
	public SelectionHandler createSelectionHandler(GraphicalEditPart aEp) {
		// if this editpart has an embedded ep (ie. a LazyEp for a custom control) 
		// AND if the markup matches a pattern of a custom control with attribute-
		// based declaration of tags/attrs, then return the right SelectionHandler
		if (EditorUtils.hasSubModel(aEp)) {
			// test for control with custom declaration in markup
			if (FormModelUtil.isControlWithCustomMarkup(ViewerUtil.getNode(aEp), EditorUtils.getDesignerProject((GraphicalViewer)aEp.getViewer()))
					|| FormModelUtil.isCustomControl(ViewerUtil.getNode(aEp), EditorUtils.getDesignerProject((GraphicalViewer)aEp.getViewer()))) {
				return new CcSelectionHandler(aEp);
			}
			return new EmbedElementSelectionHandler(aEp);
		}

		// This cast assumes every edit part that reaches this point is an XVENodeEditPart.
		if ( EditorUtils.isEmbeddedCallbackControl((XVENodeEditPart)aEp) ) {
			return new EmbeddedCallbackSelectionHandler(aEp);
		}
		// if this Ep is a child of an EmbeddedDocumentEp, then return an embedded handler
		EditPart currentEP = aEp;
		// Walks up the parents; a callback edit part stops the walk before any embedded document
		// above it can be reached, so nodes under a callback keep the regular handlers.
		while (currentEP != null) {
			// if we hit a callback ep then we're going to create a regular ID based selection handler
			// so it will be based on the markup or the model object being bound to
			if (currentEP instanceof CallbackEditPart) {
				break;
			}
			if (currentEP instanceof EmbeddedDocumentEditPart) {
				// let's see if it's an embedded child of a CC
				if (EditorUtils.getParentCcNode(aEp, true) != null) {
					return new CcEmbeddedNodeSelectionHandler(aEp);
				}
				
				return new EmbeddedNodeSelectionHandler(aEp);
			}
			currentEP = currentEP.getParent();
		}
			

		SelectionHandlerFactory factory = XFacesSelectionHandlerRegistry.getInstance().getSelectionHandlerFactory(XFacesKeyUtil.getKeyForEditPart(aEp));
		// make sure we don't call ourselves recursively
		SelectionHandler handler = null;
		// The registry can return this same factory for a key, and calling it again would recurse
		// without end.
		if (factory != null && factory != this) {
			handler = factory.createSelectionHandler(aEp);
		}
		if ( handler != null ) {
			return handler;
		}
		
		// Documents get a NonSelectableDocument selection handler
		if ( aEp instanceof DocumentEditPart ) {
			return new NonSelectableDocument(aEp);
		}
		
		if ( aEp instanceof StyleOwner ) {
			StyleOwner owner = (StyleOwner)aEp;
			if ( owner.getStyle() instanceof XFStyleUnknownTag ) {
				return new UnknownTagSelectionHandler(aEp);
			}
		}
		
		// Returns null when no chained factory was given and nothing above matched.
		if ( _chainedFactory != null ) { // This means that there isn't any Xpages Selection Handler
			handler = _chainedFactory.createSelectionHandler(aEp);
		}
		return handler;
	}

}
