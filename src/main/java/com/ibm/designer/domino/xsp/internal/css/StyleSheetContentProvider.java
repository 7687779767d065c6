package com.ibm.designer.domino.xsp.internal.css;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.api.panels.IPanelExtraData;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.model.util.IElementModelListener;
import com.ibm.designer.domino.xsp.util.StyleClass;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * The content provider providing style class elements to the style sheet editor.
 * 
 */
public class StyleSheetContentProvider implements ITreeContentProvider {

	public static final String RECENT_STYLES = ResourceHandler
			.getString("StyleSheetContentProvider.Recentlyusedstyles");
	public static final String EXTERNAL_STYLES = ResourceHandler
			.getString("StyleSheetContentProvider.Stylesheetsonthepage");

	/**
	 * The two localized strings act as the fixed top-level tree nodes; getChildren and hasChildren
	 * match them by equals.
	 */
	private static final String[] ROOT_ELEMENTS = { RECENT_STYLES,
			EXTERNAL_STYLES };

	private StyleSheetElementRoot styleSheetRoot;

	private List<StyleClass> recentStyles;
	private IElementModelListener listener;
	private IPanelExtraData data;

	public StyleSheetContentProvider(boolean showComputed) {
	}

	public StyleSheetContentProvider(IElementModelListener listener) {
		this.listener = listener;
	}

	public void dispose() {
		if (styleSheetRoot != null) {
			styleSheetRoot.dispose();
		}
	}

	private boolean equals(StyleClass styleClass, String className) {
		if (styleClass != null) {
			return StringUtil.equals(styleClass.getClassName(), className);
		} else {
			return false;
		}
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement != null) {
			if (parentElement.equals(RECENT_STYLES)) {
				// recentStyles is null until update runs with input data, so this path requires
				// inputChanged to have been called first.
				return recentStyles.toArray();
			}

			if (parentElement.equals(EXTERNAL_STYLES)) {
				return styleSheetRoot.getElements().toArray();
			}

			if (parentElement instanceof StyleSheetElement) {
				return ((StyleSheetElement) parentElement).getClasses()
						.toArray();
			}
		}
		// returning null means the element has no children
		return null;
	}

	public Object[] getElements(Object inputElement) {
		return ROOT_ELEMENTS;
	}

	public Object getParent(Object element) {
		if (element != null) {
			if (recentStyles != null && recentStyles.contains(element)) {
				return RECENT_STYLES;
			}

			if (styleSheetRoot != null
					&& styleSheetRoot.getElements().contains(element)) {
				return EXTERNAL_STYLES;
			}
		}

		return null;
	}

	/**
	 * Every element with the same namespace and local name as the selected node is scanned, in
	 * document order.
	 */
	private List<StyleClass> getRecentStyles(Document doc, Node node) {
		String tagName = node.getLocalName();

		String tagNamespace = node.getNamespaceURI();

		NodeList styleNodes = doc.getElementsByTagNameNS(tagNamespace, tagName);

		List<StyleClass> recentStyles = new ArrayList<StyleClass>();

		for (int i = 0; i < styleNodes.getLength(); i++) {
			Node styleNode = styleNodes.item(i);
			if (styleNode != null && styleNode instanceof Element) {
				String classString = ((Element) styleNode)
						.getAttribute("styleClass");
				if (StringUtil.isNotEmpty(classString)) {
					// so we have class names
					// must be single class name or combination of class names
					// separated by spaces

					// regardless of whether it is a single
					// or multiple class name we track it as one item in the
					// recentStyles list
					// if it is single then it might resolve to class else we
					// just use a custom one
					StyleClass recentStyle = getStyleClass(classString);
					// A class string with several names, or one that matches no sheet, becomes a
					// synthetic StyleClass whose name and full name are the whole string.
					if (recentStyle == null) {
						recentStyle = new StyleClass(classString, classString);
					}

					// Deduplication relies on StyleClass equality; the first occurrence keeps its
					// position.
					if (!recentStyles.contains(recentStyle)) {
						// we add to recent styles preserving order
						// if we have seen it before then don't add it at
						// all just leave the existing one
						// where it may have been put in the list
						recentStyles.add(recentStyle);
					}
				}
			}
		}

		return recentStyles;
	}

	/**
	 * 
	 * Returns the style class elements on the page corresponding to the given
	 * string <code>styleClassString</code>.
	 * 
	 * If multiple style classes (separated by space) are specified in this
	 * string, the corresponding style class elements are returned. Style
	 * classes with no corresponding style class elements on the page are
	 * skipped.
	 * 
	 * If the string is empty or nothing matches, the matching element is the
	 * <b>Recent used style</b> so that is returned.
	 * 
	 * The style class elements corresponding to a string are to be used as
	 * selection when the proper entry showing that class name must be activated
	 * or scrolled to.
	 */
	public List getSelectionFor(String styleClassString) {
		List found = null;
		if (StringUtil.isNotEmpty(styleClassString)) {
			StringTokenizer st = new StringTokenizer(styleClassString);
			// Tokens are split on whitespace, so "a  b" yields two lookups; unmatched names are
			// dropped rather than kept as placeholders.
			found = new ArrayList(st.countTokens());
			while (st.hasMoreTokens()) {
				String className = st.nextToken();
				StyleClass styleClass = getStyleClass(className);
				if (styleClass != null) {
					found.add(styleClass);
				}
			}
		}
		if (found == null || found.isEmpty()) {
			// The returned singleton list is immutable; callers must not add to it.
			found = Collections.singletonList(RECENT_STYLES);
		}
		return found;
	}

	/**
	 * Gets a style class element representing a class element on a CSS page.
	 * 
	 * Style sheets on the page are looked up in reverse order, from last to
	 * first, with the assumption that the last one is on the top in
	 * the cascade and should be matched first.
	 */
	private StyleClass getStyleClass(String className) {
		if (StringUtil.isNotEmpty(className)) {
			List<StyleSheetElement> cssFiles = (List) this.styleSheetRoot.getElements();
			// Walking both lists backwards means a later sheet, and a later rule within a sheet,
			// wins when a class name is defined more than once.
			for (int i = cssFiles.size() - 1; i >= 0; i--) {
				StyleSheetElement cssFile = cssFiles.get(i);
				List<StyleClass> classes = cssFile.getClasses();
				for (int j = classes.size() - 1; j >= 0; j--) {
					StyleClass styleClass = classes.get(j);					
					if (equals(styleClass, className)) {
						return styleClass;
					}
				}
			}
		}
		return null;
	}

	public StyleSheetElementRoot getStyleSheetRoot() {
		return styleSheetRoot;
	}

	public boolean hasChildren(Object element) {
		if (element instanceof StyleClass) {
			return false;
		}
		if (element != null) {
			if (element.equals(RECENT_STYLES)) {
				// Same precondition as getChildren: recentStyles must have been built by update.
				if (recentStyles.size() > 0) {
					return true;
				} else {
					return false;
				}
			}

			if (element.equals(EXTERNAL_STYLES)) {
				return styleSheetRoot.hasChildren();
			}

			if (element instanceof StyleSheetElement) {
				// style sheet elements are always shown as expandable
				return true;
			}
		}
		return false;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (styleSheetRoot != null) {
			// The old root holds a workspace resource listener per sheet, so it must be disposed
			// before being replaced.
			styleSheetRoot.removeElementModelListener(listener);
			styleSheetRoot.dispose();
		}
		if (newInput != null) {
			// Input is assumed to be IPanelExtraData; any other non-null input throws
			// ClassCastException.
			IPanelExtraData data = (IPanelExtraData) newInput;
			this.data = data;
			styleSheetRoot = new StyleSheetElementRoot(FormModelUtil
					.getViewNode(data.getDocument()),
					(IDominoDesignerProject) data.getDesignerProject());

			styleSheetRoot.addElementModelListener(listener);
			update();
		}
	}

	public void update() {
		if (data != null) {
			this.recentStyles = getRecentStyles(data.getDocument(), data
					.getNode());
		}
	}
}
