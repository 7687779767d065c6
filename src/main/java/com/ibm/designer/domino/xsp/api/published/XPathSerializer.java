/*
 * Turns a node chosen in a schema tree into an XPath string. parseItemNode walks from the chosen
 * item up through its parents and prepends each non-empty item name with "/" separators. It marks
 * an item with "@" when its first wrapped schema component is an attribute declaration or
 * attribute group. Absolute paths get a leading "/". getValue returns "." when the result is
 * empty.
 */
package com.ibm.designer.domino.xsp.api.published;

import com.ibm.commons.swt.controls.CTreeCombo;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xsd.SchemaTreeContent;
import com.ibm.commons.xsdutil.xsd.XSDConcreteComponentWrapper;

import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDAttributeGroupDefinition;
import org.eclipse.xsd.XSDComponent;

public class XPathSerializer implements CTreeCombo.IPathSerializer {

	// Path types.
	public static final int FROMROOT = 0;

	/**
	 * Any pathType other than RELATIVE produces a path starting with "/".
	 */
	public static final int RELATIVE = 2;

	private int pathType;

	public XPathSerializer(int pathType) {
		super();
		this.pathType = pathType;
	}

	public XPathSerializer() {
		this(FROMROOT);
	}

	public String getValue(Object obj) {
		Object internalObject = obj;
		String path = "";

		if (internalObject instanceof SchemaTreeContent.ItemNode) {
			SchemaTreeContent.ItemNode itemNode = (SchemaTreeContent.ItemNode) internalObject;
			path = parseItemNode(itemNode);
		}

		// This mainly occurs in RELATIVE mode, because an absolute path always holds at least "/".
		if (StringUtil.isEmpty(path)) {
			path = ".";
		}

		return path;
	}

	private String parseItemNode(SchemaTreeContent.ItemNode itemNode) {
		SchemaTreeContent.Node node = itemNode;
		StringBuffer ret = new StringBuffer();

		while (node != null) {
			if (node instanceof SchemaTreeContent.ItemNode) {
				SchemaTreeContent.ItemNode currentNode = (SchemaTreeContent.ItemNode) node;
				String itemName = currentNode.getItemName();
				if (!StringUtil.isEmpty(itemName)) {
					if (ret.length() > 0)
						ret.insert(0, '/');
					ret.insert(0, itemName);
					// Attributes are prefixed with '@'
					XSDConcreteComponentWrapper item = currentNode.getItem(0);
					// The instanceof test also skips a null item, and only the item at index 0 is
					// inspected.
					if (item instanceof XSDConcreteComponentWrapper) {
						XSDComponent component = item.getComponent();
						if ((component instanceof XSDAttributeDeclaration)
								|| (component instanceof XSDAttributeGroupDefinition)) {
							ret.insert(0, "@");
						}
					}
				}
			}
			node = node.getParent();
		}

		if (pathType != RELATIVE) {
			ret.insert(0, "/");
		}

		return ret.toString();
	}

}
