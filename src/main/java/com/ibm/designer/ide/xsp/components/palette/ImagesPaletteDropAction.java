package com.ibm.designer.ide.xsp.components.palette;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ranges.Range;

import com.ibm.designer.domino.xsp.api.util.XPagesDOMUtil;
import com.ibm.designer.domino.xsp.api.util.XPagesEditorUtils;
import com.ibm.designer.domino.xsp.commands.InsertNodeCommand;
import com.ibm.etools.xve.palette.PaletteDropAction;
import com.ibm.xsp.registry.FacesRegistry;

/**
 * The drop action of the Images view's items: an image control showing the dropped image (the item's "url", the
 * image's path in the project) is inserted at the caret where the item was dropped.
 */
public class ImagesPaletteDropAction extends PaletteDropAction {

	@Override
	public void run() {
		Map<?, ?> properties = getProperties();
		Range range = getSelectionMediator() != null ? getSelectionMediator().getRange() : null;
		// Nothing is inserted without a url, a caret range and a document; the drop is silently
		// ignored.
		if (properties == null || properties.get("url") == null || range == null || getDocument() == null) { //$NON-NLS-1$
			return;
		}
		FacesRegistry registry = XPagesEditorUtils.getFacesRegistry(getEditor());
		Element image = XPagesDOMUtil.createElement(getDocument(), registry, "http://www.ibm.com/xsp/core", "image"); //$NON-NLS-1$ //$NON-NLS-2$
		// The leading slash makes the project path root-relative, e.g. "images/logo.png" becomes
		// "/images/logo.png".
		image.setAttribute("url", "/" + properties.get("url")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Ids are made unique before insertion, so the new control cannot clash with an existing
		// id on the page.
		XPagesDOMUtil.ensureUniqueIds(getDocument(), image, registry);
		Node parent = range.getStartContainer();
		Node before = parent.getChildNodes().item(range.getStartOffset());
		// In a text node the start offset counts characters, not children, so the child looked up
		// above is meaningless. The image goes after the whole text instead.
		if (parent.getNodeType() == Node.TEXT_NODE) { // dropped in a text: after it
			before = parent.getNextSibling();
			parent = parent.getParentNode();
		}
		getCommandStack().execute(new InsertNodeCommand(getText(), parent, image, before));
	}
}
