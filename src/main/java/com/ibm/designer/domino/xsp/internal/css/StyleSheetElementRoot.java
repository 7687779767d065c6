package com.ibm.designer.domino.xsp.internal.css;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StyleSheetElementRoot extends ResourcesElementRoot {

	private IDominoDesignerProject project;

	public StyleSheetElementRoot(Element viewNode,
			IDominoDesignerProject project) {
		// this root starts as the view
		super(viewNode);
		this.project = project;
		// refresh runs after project is set, since StyleSheetElement construction in
		// initializeModel needs it.
		refresh();
	}
	
	public IDominoDesignerProject getDesignerProject() {
		return this.project;
	}

	@Override
	protected void initializeModel() {
		super.initializeModel();

		// search for all the styleSheet elements
		// under the this.resources root
		NodeList nodes = getElement().getElementsByTagNameNS(
				FormModelUtil.getNamespaceUri(),
				"styleSheet");
		for (int index = 0; index < nodes.getLength(); index++) {
			Element dtElement = (Element) nodes.item(index);
			StyleSheetElement dt = new StyleSheetElement(dtElement, project);
			addElement(dt);
		}
	}

	/**
	 * Check if a style sheet is on this page based on its href value (path)
	 * 
	 * @param href
	 *            the style sheets href value
	 * @return true if a style sheet mapping exists, false if one does not exist
	 */
	public boolean isStyleSheetOnPage(String href) {
		for (Object o : getElements()) {
			// The cast assumes this root only ever holds StyleSheetElement children.
			StyleSheetElement sse = (StyleSheetElement) o;
			String currentHref = sse.getHref();
			if (StringUtil.equals(currentHref, href))
				return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public StyleSheetElement addStyleSheet(String styleSheetPath) {
		Element styleElement = getElement()
				.getOwnerDocument()
				.createElementNS(
						FormModelUtil.getNamespaceUri(),
						FormModelUtil.createQualifiedTagName(
										FormModelUtil.getNamespacePrefix(
														getElement()
																.getOwnerDocument(),
														FormModelUtil
																.getNamespaceUri()),
										"styleSheet"));

		styleElement
				.setAttribute("href",
						styleSheetPath);

		StyleSheetElement styleSheetElement = new StyleSheetElement(styleElement, project);
		// addElement goes through ResourcesElementRoot, which creates this.resources first when
		// missing.
		addElement(styleSheetElement);
		return styleSheetElement;
	}

	public StyleSheetElement editStyleSheet(StyleSheetElement styleSheetElement,
			String styleSheetPath) {
		// The attribute is written directly, with no deferred notification and no listener rehook
		// for the new path.
		FormModelUtil.setAttribute(styleSheetElement.getElement(),
				"href", styleSheetPath);
		return styleSheetElement;
	}
}
