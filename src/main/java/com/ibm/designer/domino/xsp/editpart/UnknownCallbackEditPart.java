/*
 * Callback edit part for fake facet elements. Its children are the elements under the control's
 * this.facets whose xp:key equals the facet name; any other element has no children.
 */
package com.ibm.designer.domino.xsp.editpart;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.fakeelements.FakeFacetElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class UnknownCallbackEditPart extends CallbackEditPart {

	public void refresh() {
		if (EditorUtils.isOrphan(this))
			return;

		super.refresh();
	}

	protected List getModelChildren() {
		Element node = getElement();

		if (node instanceof FakeFacetElement) {
			FakeFacetElement fakeCtrl = (FakeFacetElement) node;
			Node ctrlNode = fakeCtrl.getModel();
			String fname = fakeCtrl.getFacetName();
			// A missing control node or facet name, or no matching elements, gives the shared
			// empty list.
			if (ctrlNode != null && StringUtil.isNotEmpty(fname)) {
				List list = getFacets(ctrlNode, fname);
				if (list != null && list.size() > 0) {
					return list;
				}
			}
		}
		return Collections.EMPTY_LIST;
	}

	@SuppressWarnings("unchecked")
	private List<Element> getFacets(Node node, String fname) {

		List list = new ArrayList();

		// A null node or empty facet name returns an empty list.
		if (node == null || !StringUtil.isNotEmpty(fname)) {
			return list;
		}

		Iterator it = DOMUtil.getChildren(node);
		while (it.hasNext()) {
			Element el = (Element) it.next();
			String name = el.getLocalName();
			// Every this.facets child of the control is searched, not only the first one.
			if ("this.facets".equals(name)) { //$NON-NLS-1$
				Iterator it2 = DOMUtil.getChildren(el);
				while (it2.hasNext()) {
					Element el2 = (Element) it2.next();
					String key = DOMUtil.getAttributeValue(el2, "xp:key"); //$NON-NLS-1$
					// Every element whose key matches is kept, in document order, including
					// several with the same key.
					if (StringUtil.isNotEmpty(key)
							&& StringUtil.equals(key, fname)) {
						list.add(el2);
					}
				}
			}
		}

		return list;
	}

}
