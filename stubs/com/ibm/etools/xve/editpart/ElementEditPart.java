/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editpart;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.w3c.dom.Element;

import com.ibm.etools.xve.editor.XVEModel;
import com.ibm.etools.xve.renderer.figures.IElementFigure;
import com.ibm.etools.xve.renderer.style.XMLStyle;
import com.ibm.etools.xve.submodel.SubModelAdapter;
import com.ibm.etools.xve.viewer.ViewerUtil;

/**
 * The edit part of an element. It listens to its DOM node (when the node is a notifier of the
 * structured model) and refreshes when the node changes.
 */
public class ElementEditPart extends XVENodeEditPart implements INodeAdapter {

	public Element getElement() {
		return (Element) getNode();
	}

	/** The style computed for the element, held by its figure. */
	public XMLStyle getStyle() {
		return getFigure() instanceof IElementFigure ? (XMLStyle) ((IElementFigure) getFigure()).getStyle() : null;
	}

	/** The attribute that holds the element's style classes. */
	public String getStyleClassAttrName() {
		return "class"; //$NON-NLS-1$
	}

	/** The element's style classes (the value of its style-class attribute), or null. */
	public String getStyleClass() {
		Element e = getElement();
		return e != null && e.hasAttribute(getStyleClassAttrName()) ? e.getAttribute(getStyleClassAttrName()) : null;
	}

	/** Computes the style again after the element's style attribute changed and lays the figure out anew. */
	protected void updateStyleAttribute() {
		XMLStyle style = getStyle();
		if (style != null) {
			style.update(false);
			getFigure().revalidate();
			getFigure().repaint();
		}
	}

	/** The model of a document this element shows (an include), or null. */
	protected XVEModel getSubModel() {
		SubModelAdapter a = getSubModelAdapter();
		return a != null ? a.getModel() : null;
	}

	protected SubModelAdapter getSubModelAdapter() {
		return ViewerUtil.getXMLGraphicalViewer(this).getSubModelAdapterFactory().getAdapter(this);
	}

	public boolean isAdapterForType(Object type) {
		return type == ElementEditPart.class;
	}

	public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
		if (isActive()) {
			refresh();
		}
	}

	@Override
	public void refresh() {
		super.refresh();
	}
}
