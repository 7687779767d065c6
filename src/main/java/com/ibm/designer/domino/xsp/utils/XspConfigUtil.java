package com.ibm.designer.domino.xsp.utils;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xml.XMLException;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XFacesEditorLogger;
import com.ibm.designer.domino.xsp.editor.XFacesMultiPageEditor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Utility operations for reusable components config elements of DOM documents
 *
 */
public class XspConfigUtil {

    private static final String COMPOSITE_COMPONENT_XPATH = "composite-component";
    public static final String ALL_PROPERTY_NAMES_XPATH = "//property-name";
    public static final String ALL_PROPERTY_DISPLAY_NAMES_XPATH = "//display-name";

    public static final String PROPERTY_ELEMENT = "property";
    public static final String PROPERTY_TYPE_ELEMENT = "property-type";
    public static final String PROPERTY_NAME_ELEMENT = "property-name";
    public static final String PROPERTY_CLASS_ELEMENT = "property-class";
    public static final String COMPOSITE_COMPONENT_ELEMENT = "composite-component";

    public static final String VALIDIATION_FORMULA = "property-extension/designer-extension/validation-formula";
    public static final String VISIBLE = "property-extension/designer-extension/visible";

    /**
     * Returns child nodes of "//composite-component" node
     *
     * @param doc
     * @return
     * @throws XMLException
     */
    public static Object[] getCompositeComponentChildNodes(Document doc) throws XMLException {

        Object[] compositeComponents = DOMUtil.nodes(doc.getDocumentElement(), COMPOSITE_COMPONENT_XPATH);
        // A document with no composite-component element yields an empty array, not an exception.
        if (compositeComponents.length == 0) {
            return new Object[0];
        }

        // Assert that there is just one "//composite-component" node
        Assert.isTrue(compositeComponents.length == 1);

        List<?> childElements = DOMUtil.getChildrenAsList((Element) compositeComponents[0]);
        return childElements.toArray();
    }

    /**
     * Returns list of nodes that are direct children of "//composite-component" and are either represent "root" <property-type> or
     * "root" <property>
     *
     * @param doc
     * @return
     * @throws XMLException
     */
    public static Object[] getAnyRootPropertyDefs(Document doc) throws XMLException {
        Object[] compositeComponentChildNodes = getCompositeComponentChildNodes(doc);
        ArrayList<Object> childList = new ArrayList<Object>();
        for (int i = 0; i < compositeComponentChildNodes.length; i++) {
            if (isAnyPropertyDef((Node) compositeComponentChildNodes[i])) {
                childList.add(compositeComponentChildNodes[i]);
            }
        }

        return childList.toArray(new Object[childList.size()]);
    }

    /**
     * Returns list of direct children nodes of specified node that are either "property-type" or "property" nodes
     *
     * @param node
     * @return
     * @throws XMLException
     */
    public static Object[] getAnyPropertyDefNodes(Node node) throws XMLException {
        // Null is rejected explicitly so the failure happens here rather than inside DOMUtil.
        if (node == null)
            throw new NullPointerException();

        ArrayList<Object> childList = new ArrayList<Object>();

        for (Iterator<?> it = DOMUtil.getChildren(node); it.hasNext();) {
            Node next = (Node) it.next();
            if (isAnyPropertyDef(next)) {
                childList.add(next);
            }
        }

        return childList.toArray();
    }

    /**
     * Returns true if specified node is either "property-type" or "property" node, returns false otherwise
     *
     * @param node
     * @return
     */
    public static boolean isAnyPropertyDef(Node node) {
        // Matching is on the local name only, so the namespace is not checked. For elements
        // created without namespace support, getLocalName may be null and the check fails.
        if ((node.getNodeType() == Node.ELEMENT_NODE) && (PROPERTY_TYPE_ELEMENT.equals(node.getLocalName())
            || PROPERTY_ELEMENT.equals(node.getLocalName())))
            return true;
        else
            return false;
    }

    /**
     * Returns true if node has any direct child nodes of either "property-type" or "property" type, otherwise returns false.
     *
     * @param node
     * @return
     * @throws XMLException
     */
    public static boolean containsAnyPropertyNodes(Node node) throws XMLException {
        if (node == null)
            throw new NullPointerException();
        if (getAnyPropertyDefNodes(node).length > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns a unique property name for a new property based on the name given in base parameter.
     *
     * Example: if property names in-use are: someIdentifier1, someIdentifier2, someIdentifier3, and base param value is
     * "someIdentifier", then method returns "someIdentifier4".
     *
     * @param doc
     * @param base
     * @return unique XML identifier name
     * @throws XMLException
     */
    public static String getUniqueName(Document doc, String base) throws XMLException {

        Object[] nodes = DOMUtil.nodes(doc.getDocumentElement(), ALL_PROPERTY_NAMES_XPATH);
        // With no property-name elements in the document, the first candidate is base plus 1,
        // which matches the loop's starting point below.
        if (nodes == null || nodes.length == 0)
            return base + 1;

        ArrayList<String> nameList = new ArrayList<String>();
        for (int i = 0; i < nodes.length; i++) {
            // Each property-name element is expected to hold a text node as its first child. An
            // empty element makes getFirstChild return null, and getNodeValue then throws.
            Text text = (Text) ((Node) nodes[i]).getFirstChild();
            nameList.add(text.getNodeValue());
        }

        int i = 1;
        // Probing starts at 1, so the base name on its own is never returned. With names a1, a2
        // and a4 in use and base "a", the loop stops at i = 3 and returns "a3", filling the first
        // gap rather than going past the highest suffix.
        while (nameList.contains(base + i)) {
            i++;
        }

        return base + i;
    }

    /**
     * Returns true if specified name is unique in document. Comparison of name is case sensitive.
     *
     * @param doc
     * @param name
     * @return
     * @throws XMLException
     */
    public static boolean isNameUnique(Document doc, String name) throws XMLException {
        // Check name not null

        if (doc == null || name == null)
            throw new NullPointerException();

        // Get names in use
        Object[] nodes = DOMUtil.nodes(doc.getDocumentElement(), ALL_PROPERTY_NAMES_XPATH);
        if (nodes == null || nodes.length == 0)
            return true;

        // check against names in use
        int count = 0;
        for (int i = 0; i < nodes.length; i++) {
            Text text = (Text) ((Node) nodes[i]).getFirstChild();
            if (name.equals(text.getNodeValue())) {
                count++;
                // The name being checked is expected to be in the document already, so a single
                // match counts as unique. Only a second occurrence makes it a duplicate.
                if (count > 1)
                    return false;
            }
        }

        return true;
    }

    /**
     * Returns true if specified display name is unique in document. Comparison of name is case sensitive.
     *
     * @param doc
     * @param displayName
     * @return
     * @throws XMLException
     */
    public static boolean isDisplayNameUnique(Document doc, String displayName) throws XMLException {
        // Check name not null

        if (doc == null || displayName == null)
            throw new NullPointerException();

        // Get names in use
        Object[] nodes = DOMUtil.nodes(doc.getDocumentElement(), ALL_PROPERTY_DISPLAY_NAMES_XPATH);
        if (nodes == null || nodes.length == 0)
            return true;

        // check against names in use
        int count = 0;
        for (int i = 0; i < nodes.length; i++) {
            Text text = (Text) ((Node) nodes[i]).getFirstChild();
            if (text != null && displayName.equals(text.getNodeValue())) {
                count++;
                // As in isNameUnique, one match is taken to be the display name itself, and only a
                // second match fails the check.
                if (count > 1)
                    return false;
            }
        }

        return true;
    }

    /**
     * Adds property node to parent node. If refNode is not null, then inserts before refNode if refNode is a child. Otherwise refNode is
     * ignored, and will just add property node to end of parent child list.
     *
     * @param parent
     * @param refNode
     * @param name
     * @param className
     */
    public static Node addPropertyNode(Node parent, Node refNode, String name, String className) {
        return addPropertyOrPropertyTypeNode(parent, refNode, PROPERTY_ELEMENT, name, className);
    }

    /**
     * Adds property-type node to parent node. If refNode is not null, then inserts before refNode if refNode is a child. Otherwise refNode
     * is ignored, and will just add property-type node to end of parent child list.
     *
     * Note that property-type elements should be added to the "root" of reusable component config file (<property-type> is always a child of
     * <composite-component>)
     *
     * @param parent
     * @param refNode
     * @param name
     */
    public static Node addPropertyTypeNode(Node parent, Node refNode, String name) {
        return addPropertyOrPropertyTypeNode(parent, refNode, PROPERTY_TYPE_ELEMENT, name, null);
    }

    private static Node addPropertyOrPropertyTypeNode(Node parent, Node refNode, String nodeName, String name, String className) {
        // An empty or null name is rejected before any node is created, so the document is never
        // left with a half-built property.
        if (StringUtil.isEmpty(name)) {
            throw new IllegalArgumentException();
        }
        Document doc = parent.getOwnerDocument();

        // The new element takes the parent's namespace, so isAnyPropertyDef, which matches on
        // local name, recognises it. Its child elements are created without a namespace.
        Node propTypeNode = doc.createElementNS(parent.getNamespaceURI(), nodeName);

        // create <property-name>name</property-name>
        Node propNameNode = doc.createElement(PROPERTY_NAME_ELEMENT);
        propTypeNode.appendChild(propNameNode);
        propNameNode.appendChild(doc.createTextNode(name));

        if (className != null) {
            // create <property-class>className</property-class>
            Node propClassNode = doc.createElement(PROPERTY_CLASS_ELEMENT);
            propTypeNode.appendChild(propClassNode);
            propClassNode.appendChild(doc.createTextNode(className));
        }
        // A null refNode makes insertBefore append at the end. A refNode that is not a child of
        // parent raises a DOMException; it is not ignored.
        parent.insertBefore(propTypeNode, refNode);
        setEditorDirty();

        return propTypeNode;
    }

    /**
     * Returns <composite-component> node, or null if not found
     *
     * @param doc
     * @return
     * @throws XMLException
     */
    public static Element getCompositeComponentElement(Document doc) throws XMLException {
        // The cast may fail if the xpath matches a node that is not an element.
        return (Element) DOMUtil.node(doc.getDocumentElement(), COMPOSITE_COMPONENT_ELEMENT);
    }

    /**
     * Returns text String value of element node that is a child of parent node as specified by xpath. If no <Text> child node is found, or
     * searching via the supplied xpath returns null, null is returned. This method assumes that the target element node has only one
     * child text node.
     *
     * @param parent
     * @param xpath
     *            search string
     * @return string value, or null if no text node exists or if element node specified by xpath doesn't exist
     */
    public static String getTextValue(Node parent, String xpath) {
        Text text = getTextChild(parent, xpath);
        return ((text != null) ? text.getNodeValue() : null);
    }

    /**
     * Returns text child node of element node that is a child of parametized parent node, as specified by xpath, or null if no text node
     * exists, or if searching for element node specified by xpath fails
     *
     * It is assumed that target element node has only one child text node.
     *
     * @param parent
     * @param xpath
     * @return Text node
     */
    public static Text getTextChild(Node parent, String xpath) {
        if (xpath == null) {
            throw new NullPointerException("xpath may not be null");
        }
        try {
            // Errors from the xpath are printed and turned into null, so callers cannot tell a bad
            // expression from a missing element.
            Node node = (Node) DOMUtil.node(parent, xpath);
            if (node == null) {
                return null;
            }
            Node child = node.getFirstChild();
            if (child == null) {
                return null;
            }
            // CDATA sections are accepted here because CDATASection extends Text. Reading a value
            // through this method therefore also covers content written by setCDataValue.
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                return (Text) child;
            }
            return null;

        } catch (XMLException ex) {
            ex.printStackTrace();
            return null;
        } // end try
    }

    /**
     * Sets the text node value of the element node that is a child, via xpath specification, of parent node.
     *
     * @param parent
     * @param xpath
     *            to element node, under parent node, under which to set a new value of its text node child.
     * @param value
     *
     */
    public static void setTextValue(Node parent, String xpath, String value) {
        // Try to get the Text node
        Text textNode = getTextChild(parent, xpath);

        if (textNode != null) {
            // Got the Text node : set its value, or delete if new value is null
            if (value != null) {
                textNode.setNodeValue(value);
            } else {
                // A null value removes the whole element named by the xpath, not only its text.
                // The parent's parent must exist for this to happen, so a top-level element is
                // left in place.
                Node parentNode = textNode.getParentNode();
                if (parentNode != null && parentNode.getParentNode() != null) {
                    parentNode.getParentNode().removeChild(parentNode);
                }
            }
            setEditorDirty();
        } else {
            // Didn't get the Text node : Create missing nodes (if any)
            if (value != null) {
                try {
                    // createNodes builds any missing elements along the xpath, and the node is
                    // then looked up again to attach the text. If the element already exists but
                    // has no text child, a text node is appended to it.
                    DOMUtil.createNodes(parent, xpath);
                    ((Node) DOMUtil.node(parent, xpath)).appendChild(parent.getOwnerDocument().createTextNode(value));
                    setEditorDirty();
                } catch (XMLException e) {
                    XFacesEditorLogger.get().error(e, ResourceHandler.getLoggingString("err.DominoViewColumnProvider.Internalerror"), new Object[0]);
                }
            }
        }
    }

    /**
     * Returns CDATA String value of element node that is a child of parent node as specified by xpath. If no <CDATA> child node is found,
     * or searching via the supplied xpath returns null, null is returned. This method assumes that the target element node has only one
     * child CDATA node.
     *
     * @param parent
     * @param xpath
     *            search string
     * @return string value, or null if no CDATA node exists or if element node specified by xpath doesn't exist
     */
    public static String getCDataValue(Node parent, String xpath) {
        CDATASection cdataNode = getCDataChild(parent, xpath);
        return ((cdataNode != null) ? cdataNode.getNodeValue() : null);
    }

    /**
     * Returns CDATA child node of element node that is a child of parametized parent node, as specified by xpath, or null if no CDATA node
     * exists, or if searching for element node specified by xpath fails
     *
     * It is assumed that target element node may have only one child CDATA node.
     *
     * @param parent
     * @param xpath
     * @return CDATASection node
     */
    public static CDATASection getCDataChild(Node parent, String xpath) {
        if (xpath == null)
            throw new NullPointerException("xpath may not be null");

        try {
            Node node = (Node) DOMUtil.node(parent, xpath);
            if (node == null)
                return null;
            Node child = node.getFirstChild();
            if (child == null)
                return null;
            // A plain text child is replaced by a CDATA section holding the same value, so its
            // content is kept and returned to the caller.
            if (child.getNodeType() == Node.TEXT_NODE) {
                // A text node is found, but we expected a CDATA node.
                // Replace the text node with a CDATA section of the same value.
                CDATASection cdata = child.getOwnerDocument().createCDATASection(child.getNodeValue());
                node.replaceChild(cdata, child);
                return cdata;
            }
            if (child.getNodeType() == Node.CDATA_SECTION_NODE) {
                return (CDATASection) child;
            }
            return null;

        } catch (XMLException ex) {
            ex.printStackTrace();
            return null;
        } // end try
    }

    /**
     * Sets the CDATA node value of the element node that is a child, via xpath specification, of parent node.
     *
     * @param parent
     * @param xpath
     *            to element node, under parent node, under which to set a new value of its CDATA node child.
     * @param value
     *
     */
    public static void setCDataValue(Node parent, String xpath, String value) {
        // Try to get the CDATA node
        CDATASection cdataNode = getCDataChild(parent, xpath);

        if (cdataNode != null) {
            // Got the CDATA Node : set its new value, or delete it if new value is null
            if (value != null) {
                cdataNode.setNodeValue(value);
            } else {
                // A null value removes the element that holds the CDATA section, the same way
                // setTextValue does.
                Node parentNode = cdataNode.getParentNode();
                if (parentNode != null && parentNode.getParentNode() != null) {
                    parentNode.getParentNode().removeChild(parentNode);
                }
            }
            setEditorDirty();
        } else {
            // Didn't get the CDATA node : create missing nodes (if any)
            if (value != null) {
                try {
                    // Missing path elements are created first, so the second lookup is expected to
                    // find the target element.
                    DOMUtil.createNodes(parent, xpath);
                    ((Node) DOMUtil.node(parent, xpath)).appendChild(parent.getOwnerDocument().createCDATASection(value));
                    setEditorDirty();
                } catch (XMLException e) {
                    XFacesEditorLogger.get().error(e, ResourceHandler.getLoggingString("err.DominoViewColumnProvider.Internalerror"), new Object[0]);
                }
            }
        }
    }

    /**
     * Marks the current active Editor as "dirty"
     */
    public static void setEditorDirty() {
        // This assumes an active workbench window and page exist. Called off the UI thread or with
        // no open window, this chain can fail before the null check is reached.
        IEditorPart editorPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        // Only an editor that is not already dirty is flagged, and only when it is an
        // XFacesMultiPageEditor. For any other editor type, or when there is no active editor, no
        // dirty state is recorded.
        if (editorPart != null && !editorPart.isDirty()) {
            if (editorPart instanceof XFacesMultiPageEditor) {
                ((XFacesMultiPageEditor) editorPart).getXFacesEditor().setDirty();
            }
        }
    }

    /**
     * Removes the supplied node from its parent
     *
     * @param node
     */
    public static void removePropertyNode(Node node) {

        if (node == null)
            throw new NullPointerException();
        Node parent = node.getParentNode();
        if (parent == null)
            throw new IllegalArgumentException("node does not have a parent");

        parent.removeChild(node);
        setEditorDirty();
    }

    /**
     * Returns true if node is a "property-type".
     *
     * @param node
     * @return
     */
    public static boolean isGroup(Node node) {
        // Unlike isAnyPropertyDef, the node type is not checked here; only the local name is
        // compared.
        if (PROPERTY_TYPE_ELEMENT.equals(node.getLocalName()))
            return true;
        return false;
    }

    /**
     * Returns node specified by xpath, or null if not found.
     *
     * @param parent
     * @param xpath
     * @return
     */
    public static Node getNode(Node parent, String xpath) {
        if (xpath == null)
            throw new NullPointerException("xpath may not be null");
        try {
            return (Node) DOMUtil.node(parent, xpath);
        } catch (XMLException ex) {
            ex.printStackTrace();
            return null;
        } // end try
    }

    /**
     * Removes node specified by xpath, if it exists, as a child of parent node.
     *
     * @param parent
     * @param xpath
     */
    public static void removeNode(Node parent, String xpath) {
        // get node
        Node node = getNode(parent, xpath);
        // if not null
        if (node != null) {
            // get parent node
            Node parentNode = node.getParentNode();
            // if parent not null
            if (parentNode != null) {
                // remove node from parent's child list
                parentNode.removeChild(node);
            }
        }

    }
}
