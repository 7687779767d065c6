/*
 * Wraps a DOM element that holds a simple action, or a group of them, as a node in an ElementModel
 * tree, and pairs it with metadata from a SimpleActionRegistry. initializeModel walks the
 * element's direct children and looks each one up in the registry by namespace and local name. It
 * wraps and refreshes only the children the registry knows, so the tree mirrors the registered
 * actions under the element. The registry is taken from the tree's root, which must be a
 * SimpleActionElementRoot. clone and getArguments both work from the same property list in the
 * metadata.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.uimodel;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.api.events.ISimpleActionMetaData;
import com.ibm.designer.domino.xsp.api.events.ISimpleActionPropertyMetaData;
import com.ibm.designer.domino.xsp.api.events.SimpleActionRegistry;
import com.ibm.designer.domino.xsp.internal.model.util.ElementModel;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.ValueUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SimpleActionElement extends ElementModel implements Cloneable {

    /**
     * Describes this action's display name and properties; the root passes null here.
     */
    private ISimpleActionMetaData _metaData;
    private static final String SEPARATOR = ":";

    public SimpleActionElement(Element element, ISimpleActionMetaData metaData) {
        super(element);
        this._metaData = metaData;
    }

    protected ISimpleActionMetaData getMetaData() {
        return this._metaData;
    }

    public void setMetaData(ISimpleActionMetaData metaData) {
        this._metaData = metaData;
    }

    /**
     * The root always counts as a container; any other element does only when its local name is
     * actionGroup or scriptGroup, so ordinary actions report false.
     */
    public boolean isContainer() {
        if (!isRoot()) {
            if (StringUtil.equals(getElement().getLocalName(), "actionGroup") //$NON-NLS-1$
                    || StringUtil.equals(getElement().getLocalName(),
                            "scriptGroup") ) { //$NON-NLS-1$
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public SimpleActionRegistry getSimpleActionRegistry() {
        // Throws ClassCastException if the tree's root is not a SimpleActionElementRoot; the root
        // overrides this method to return its own registry.
        SimpleActionElementRoot root = (SimpleActionElementRoot) getRoot();
        return root.getSimpleActionRegistry();
    }

    @Override
    protected void initializeModel() {
        // The page's view node is skipped, so its children are never scanned as actions.
        if (getElement().equals(FormModelUtil.getViewNode(getElement().getOwnerDocument()))) {
            return;
        }
        for (Node childNode = getElement().getFirstChild(); childNode != null; childNode = childNode
                .getNextSibling()) {
            if (childNode instanceof Element) {
                Element child = (Element) childNode;
                ISimpleActionMetaData metaData = getSimpleActionRegistry().getSimpleActionMetaData(
                        child.getNamespaceURI(), child.getLocalName());
                // Children with no registered metadata are left out of the model, although they
                // stay in the DOM.
                if (metaData != null) {
                    SimpleActionElement actionModel = new SimpleActionElement((Element) childNode,
                            metaData);
                    addElement(actionModel);
                    actionModel.refresh();
                }
            }
        }
    }

    public String getName() {
        // Falls back to the element's local name when the metadata gives no display name; for
        // example, an element named actionGroup with no display name reports "actionGroup".
        String name = _metaData.getDisplayName();
        if (name == null) {
            name = getElement().getLocalName();
        }
        return name;
    }

    @Override
    public Object clone() {
        // cloneNode(false) copies the element and its XML attributes but no child nodes; property
        // elements and child actions are appended separately below, and any other child nodes are
        // left out of the copy.
        SimpleActionElement clone = new SimpleActionElement((Element) getElement()
                .cloneNode(false), getMetaData());

        cloneProperties(clone);

        // clone the children
        Iterator iChildren = getElements().iterator();
        // Children are first gathered into a separate list, and then each child model is cloned
        // recursively and added under the new element.
        List list = new ArrayList<ElementModel>(getElements().size());
        while (iChildren.hasNext()) {
            list.add((ElementModel) iChildren.next());
        }
        for (SimpleActionElement element : (List<SimpleActionElement>) list) {
            clone.addElement((SimpleActionElement) element.clone());
        }
        return clone;
    }

    private void cloneProperties(SimpleActionElement clone) {
        // Only the attribute elements named by the metadata's properties are deep-copied;
        // properties without such an element are skipped, since the element's own XML attributes
        // already came with the shallow clone.
        ISimpleActionPropertyMetaData[] props = _metaData.getProperties();
        for (int i = 0; i < props.length; i++) {
            String attrName = props[i].getAttrName();
            Element attrElement = FormModelUtil.getAttributeElement(getElement(), attrName);
            if (attrElement != null) {
                Node attrElementClone = attrElement.cloneNode(true);
                clone.getElement().appendChild(attrElementClone);
            }
        }
    }

    public String getArguments() {
        ISimpleActionPropertyMetaData[] props = _metaData.getProperties();
        // Each property that has a value appends its display name, with ':' added if it is
        // missing, then a space, ValueUtil's display form of the value, and a trailing space; for
        // example, a property shown as Name gives "Name: ", then the value, then " ".
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < props.length; i++) {
            String attrName = props[i].getAttrName();
            String value = FormModelUtil.getAttribute(getElement(), attrName);
            if (value != null) {
                String displayVal = ValueUtil.createDisplayValue(value);
                String attrDisplayName = props[i].getDisplayName();
                if ((attrDisplayName != null) && (!attrDisplayName.endsWith(SEPARATOR))) {
                    attrDisplayName = attrDisplayName + SEPARATOR;
                }
                buff.append(attrDisplayName + " " + displayVal + " "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            }
        }
        return buff.toString();
    }
}
