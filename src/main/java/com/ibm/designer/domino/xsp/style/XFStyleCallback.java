/*
 * Styles the editable callback area of a custom control in the page editor: a dashed
 * shadow-coloured border with padding while it holds child edit parts, an icon, and a facet-name
 * label. For the drop-image property it checks the edit-part tree and host document to decide
 * whether to show a drop indicator. Icons are loaded once and shared by every instance.
 */
package com.ibm.designer.domino.xsp.style;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;
import com.ibm.designer.domino.xsp.editpart.CallbackEditPart;
import com.ibm.designer.domino.xsp.selection.handlers.CCSelectionHandlerUtil;
import com.ibm.designer.domino.xsp.utils.FacetUtil;
import com.ibm.designer.domino.xsp.utils.ValueUtil;
import com.ibm.etools.xve.editpart.XVENodeEditPart;
import com.ibm.etools.xve.renderer.style.Length;
import com.ibm.etools.xve.renderer.style.html.HTMLStyleDomUnknownInline;
import com.ibm.etools.xve.viewer.ViewerUtil;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XFStyleCallback extends HTMLStyleDomUnknownInline {

	public static final int PROP_DROP_IMAGE = -1;

	/**
	 * Both icons are static and created on first request, so all callback styles share one image
	 * per path.
	 */
	private static Image _icon;
	private static Image _dropIcon;
	private static final String ICON_PATH = "icons/editableArea.gif"; //$NON-NLS-1$
	private static final String DROP_INDICATOR_ICON_PATH = "icons/callbackDropIndicator.gif"; //$NON-NLS-1$

	/**
	 * Returned for padding and border lengths when the edit part has no children.
	 */
	private static final Length ZERO = new Length(0f, 0);
	private static final Length _padding = new Length(5f, 0);
	private static final Length _border = new Length(1f, 0);


	protected Color getColorFromElement(int propId) {
		
		switch (propId) {
			case 50 :
			case 51 :
			case 52 :
			case 53 :
				// The four border colour properties 50 to 53 all use the system widget shadow
				// colour.
				return Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
		}
		return super.getColorFromElement(propId);					
	}

	protected int getBorderStyleFromElement(int propId) {
		
		switch (propId) {
			case 50 :
			case 51 :
			case 52 :
			case 53 :
				// All four border sides share style value 8; other properties defer to the
				// superclass.
				return 8;						
		}
		return super.getBorderStyleFromElement(propId);
	}
	
	protected int getDisplayTypeFromElement() {
			
			// Display type 19 for every callback element, whatever its attributes.
			return 19;			
	}

	protected Image getImageFromElement(int propId) {
		switch (propId) {
			case 0 :
				return getCallbackImage();
			case XFStyleCallback.PROP_DROP_IMAGE :
				// The drop indicator is shown only for an open embedded callback; otherwise
				// control falls through to null, as it does for any other property.
				if (isOpenEmbeddedCallback()) 
					return getCallbackDropImage();	
		}
		return null;
	}

	private Image getCallbackImage() {
		if (_icon == null) {
			_icon = XFacesEditorPlugin.getImageDescriptor(ICON_PATH).createImage();
		}
		return _icon;
	}
	
	protected Image getCallbackDropImage() {
		if (_dropIcon == null) {
			_dropIcon = XFacesEditorPlugin.getImageDescriptor(DROP_INDICATOR_ICON_PATH).createImage();
		}
		return _dropIcon;
	}
	

	protected String getTextFromElement(int propId) {
		switch (propId) {
			case 0 :
				// Property 0 shows the facet name formatted for the page editor; with no facet
				// name the superclass text is used.
				String facetName = FacetUtil.getFacetName(getDomElement());
				if (StringUtil.isNotEmpty(facetName))
					return ValueUtil.createPageEditorDisplayValue(getDomElement(), facetName, false);
				break;
				
			case 200:
				facetName = FacetUtil.getFacetName(getDomElement());
				// Property 200 returns the raw facet name, without display formatting.
				if (StringUtil.isNotEmpty(facetName))					
				return facetName;
				break;
		}
		return super.getTextFromElement(propId);
	}

	protected Length getLengthFromElement(int propId) {
		switch (propId) {
			case 27 :
			case 28 :
			case 29 :
			case 30 :
				// Padding 5 on each side only while child edit parts exist; an empty callback gets
				// zero padding and, below, zero border width.
				return hasChildren() ? _padding : ZERO;
			case 50 :
			case 51 :
			case 52 :
			case 53 :
				return hasChildren() ? _border : ZERO;
			
		}
		return super.getLengthFromElement(propId);
	}
	
	protected boolean showBorder(){
		return false;
	}

	
	/**
	 * Drop area is shown when the callback is an area of the page fragment
	 * @return true, if area is an embedded page fragment and has editable area editPart and
	 * page fragment is not dropped in this area
	 */
	private boolean isOpenEmbeddedCallback(){
		
		EditPart thisEP = (EditPart) getStyleOwner().getAdapter(
				EditPart.class);
		boolean flag = false;

		// The check applies only to a callback edit part that is also an embedded-document node
		// part; anything else returns false.
		if (thisEP instanceof XVENodeEditPart && ((XVENodeEditPart) thisEP).isEmbeddedDocument()
				&& thisEP instanceof CallbackEditPart) {			
			XVENodeEditPart parentCC = ((CallbackEditPart)thisEP).findCustomControlEditPart();				
			// With no enclosing custom-control edit part, the drop area is always shown.
			if (parentCC == null)
				return true;

			Node resourceNode = ViewerUtil.getNode(parentCC);
			if (resourceNode != null) {
				Document host = CCSelectionHandlerUtil.getViewNodeDocument(thisEP);

				Document resource = resourceNode.getOwnerDocument();
	
				// Facets are checked only when the custom control's node belongs to the same
				// document as this edit part's view.
				if (resource!=null && host != null && resource == host) {

					Element customControlElem = (Element) EditorUtils.getParentCcNode(thisEP, true);
					String facetName = FacetUtil.getFacetName(getDomElement());
					List facets = FacetUtil.getFacets(customControlElem,facetName);
					// No facet content under this callback's facet name means nothing has been
					// dropped yet, so the indicator is shown.
					if(facets.size()==0)
						flag = true;
				}
			}
		}
		return flag;
	}
	
	
	/**
	 * Returns true if contains children edit parts.
	 * 
	 */
	private boolean hasChildren(){
		EditPart thisEP = (EditPart) getStyleOwner().getAdapter(
				EditPart.class);
		// Reads the children of the edit part adapted from the style owner; an empty list means no
		// content.
		List list = thisEP.getChildren();
		if(list.size() == 0)
			return false;
		return true;
	}


}
