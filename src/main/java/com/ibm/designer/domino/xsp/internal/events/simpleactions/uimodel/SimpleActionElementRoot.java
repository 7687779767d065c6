/*
 * Acts as the root of the simple-action tree for one event on one side: server actions or client
 * scripts, as chosen by the isClient flag. Its DOM element is not fixed, because initializeModel
 * first repoints it at the event's action container, script element, handler or the model's base
 * element, and only then scans children through the inherited logic. Adding a child makes sure the
 * event handler and the matching container exist, and wraps existing children in a group when a
 * same-side action arrives while children are already present. Deleting a child removes containers
 * left holding only text, and then asks the EventsModel to check for a stale handler.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.uimodel;

import com.ibm.designer.domino.xsp.api.events.SimpleActionRegistry;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.events.EventsModel;
import com.ibm.designer.domino.xsp.internal.events.EventsModelHelper;
import com.ibm.designer.domino.xsp.internal.model.util.ElementModel;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SimpleActionElementRoot extends SimpleActionElement {

    private String _event;
    private EventsModel _model;
    private SimpleActionRegistry _registry;
    private EventsModelHelper _helper;
    /**
     * True when this root models client scripts; a child whose side differs from this flag is
     * parented here but not added to the child list.
     */
    private boolean _clientModel = false;

    public SimpleActionElementRoot(Element element, EventsModel model, EventsModelHelper helper,
            SimpleActionRegistry registry, String event, boolean isClient) {
        // Null metadata is passed, so getName and getArguments are overridden below instead of
        // reading it.
        super(element, null);

        _event = event;
        _model = model;
        _helper = helper;
        _registry = registry;
        _clientModel = isClient;
        setIsRoot(true);
        refresh();
    }

    @Override
    protected Element getTopLevelElement() {
        // Used as the fallback element in initActionElementPointer when the event has no handler.
        return _model.getBaseElement();
    }

    /**
     * Looks only at direct children, so actions inside a group are judged by the group's own
     * metadata; returns false when there are no children.
     */
    public boolean hasServerChildren() {
        if (hasChildren()) {
            Iterator<ElementModel> iter = getElements().iterator();
            while (iter.hasNext()) {
                SimpleActionElement child = (SimpleActionElement) iter.next();
                if (!child.getMetaData().isClientSide()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Mirrors hasServerChildren: returns true as soon as one direct child's metadata is
     * client-side.
     */
    public boolean hasClientChildren() {
        if (hasChildren()) {
            Iterator<ElementModel> iter = getElements().iterator();
            while (iter.hasNext()) {
                SimpleActionElement child = (SimpleActionElement) iter.next();
                if (child.getMetaData().isClientSide()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isContainer() {
        return true;
    }

    @Override
    public SimpleActionRegistry getSimpleActionRegistry() {
        return _registry;
    }

    @Override
    public void addElement(int index, ElementModel element) {
        // Check Notify is mandatory
        boolean checkNotify = checkNotify();
        // A child without metadata is treated as server-side.
        boolean isChildClient = false;

        // Get whether the child element is a client script or a server
        // simpleAction
        if (((SimpleActionElement) element).getMetaData() != null) {
            isChildClient = ((SimpleActionElement) element).getMetaData().isClientSide();
        }

        // Makes sure the handler and the container for the child's side exist before any child is
        // moved, and may repoint this root at a newly created container.
        checkForActionElement(isChildClient);

        // Grouping happens only when children already exist and the new child is on this model's
        // side; for example, adding a second server action to a server root wraps the first action
        // and the new one in an actionGroup, with the new one placed at index inside the group.
        if (getElements().size() > 0 && isChildClient == _clientModel) {
            SimpleActionElement group = null;
            Document doc = getElement().getOwnerDocument();

            // We need to put the event in either a scriptGroup or an
            // actionGroup
            if (!isChildClient && !_clientModel) {
                Element childelem = doc.createElementNS(FormModelUtil.getNamespaceUri(),
                        FormModelUtil.createQualifiedTagName(FormModelUtil.getNamespacePrefix(doc,
                                FormModelUtil.getNamespaceUri()), "actionGroup")); //$NON-NLS-1$
                group = new SimpleActionElement(childelem, getSimpleActionRegistry()
                        .getSimpleActionMetaData(FormModelUtil.getNamespaceUri(), "actionGroup")); //$NON-NLS-1$

            }
            // The child side matches the model side here, so exactly one group is created.
            if (isChildClient && _clientModel) {
                Element childelem = doc.createElementNS(FormModelUtil.getNamespaceUri(),
                        FormModelUtil.createQualifiedTagName(FormModelUtil.getNamespacePrefix(doc,
                                FormModelUtil.getNamespaceUri()), "scriptGroup")); //$NON-NLS-1$
                group = new SimpleActionElement(childelem, getSimpleActionRegistry()
                        .getSimpleActionMetaData(FormModelUtil.getNamespaceUri(), "scriptGroup")); //$NON-NLS-1$
            }

            // Add the existing children to the group in the same order and
            // then remove them from this container
            List<ElementModel> elements = getElements();
            // The loop iterates over a copy because elements, the live child list, is changed
            // inside it.
            List<ElementModel> cpyElements = new ArrayList<ElementModel>(elements);
            for (ElementModel elem : cpyElements) {
                elements.remove(elem);
                group.addElement(elem);
            }

            // And finally add the new child in the right index position
            group.addElement(index, element);
            // Every earlier child has been moved into the group, so the group is added to an empty
            // child list.
            addElement(group);
            // Notifications are resumed briefly so listeners learn of the regrouped root, then
            // suspended again before finishNotify runs.
            resumeNotifications();
            notifyListenersModelUpdated(this);
            suspendNotifications();
        } else {
            if (isChildClient && _clientModel) {
                super.addElement(index, element);
            } else if (!isChildClient && !_clientModel) {
                super.addElement(index, element);
            } else {
                // A child from the other side only gets this root as its parent and is not listed
                // among its children.
                element.setParent(this);
            }
        }
        finishNotify(checkNotify, element);
    }

    @Override
    public int delete(ElementModel element) {
        // The inherited delete runs first; the cleanup below then inspects what is left of the
        // event's handler.
        int index = super.delete(element);

        // For method-binding events the whole handler is removed once the model reports no event
        // left; for other events only the empty container of the currently selected tab is
        // removed.
        if (_helper.isMethodBindingEvent(_event)) {
            Element handler = _helper.getMethodBindingHandlerForEvent(_event);
            if (handler != null && !_model.hasEvent(_event)) {
                // nothing else is left in this method binding handler so delete whole node
                handler.getParentNode().removeChild(handler);
            }
        } else {
            Element eventHandler = _helper.getEventHandlerForEvent(_event);

            if (eventHandler != null) {

                if (!_model.isClientTabSelected()) {
                    // get action container and delete it

                    Element actionContainer = _helper.getActionElement(eventHandler);
                    // A container left with only text, CDATA or comment nodes, such as whitespace,
                    // is treated as empty.
                    if (actionContainer != null && isContainsOnlyText(actionContainer)) {
                        eventHandler.removeChild(actionContainer);
                    }
                }

                else {
                    // get script block and delete it
                    Element scriptBlock = _helper.getScriptElement(eventHandler);
                    if (scriptBlock != null && isContainsOnlyText(scriptBlock)) {
                        eventHandler.removeChild(scriptBlock);
                    }
                }

                // Once neither an action nor a script container remains, the EventsModel decides
                // whether the handler itself is stale.
                if (_helper.getScriptElement(eventHandler) == null
                        && _helper.getActionElement(eventHandler) == null) {
                    _model.checkForStaleEventHandler(_event);

                }

            }
        }
        return index;
    }

    @Override
    public String getArguments() {
        // The root has no properties of its own, so it returns null instead of reading its null
        // metadata.
        return null;
    }

    /**
     * Picks the element whose children are scanned: the action container for a server root, the
     * script element for a client root, the handler itself when the matching container is missing,
     * and the base element when the event has no handler.
     */
    private void initActionElementPointer() {
        Element elem = getTopLevelElement();
        Element topElement = null;

        Element handler = null;
        if (_helper.isMethodBindingEvent(_event)) {
            handler = _helper.getMethodBindingHandlerForEvent(_event);
        } else {
            handler = _helper.getEventHandlerForEvent(_event);
        }

        if (handler != null) {
            if (_helper.hasAction(handler) && !_clientModel) {
                elem = _helper.getActionElement(handler);
            } else if (_helper.hasClientScript(handler) && _clientModel) {
                elem = _helper.getScriptElement(handler);
            } else {
                elem = handler;
            }
        }

        // setElement is called only when the target actually changes.
        if (elem != getElement()) {
            setElement(elem);
        }
    }

    @Override
    protected void initializeModel() {
        // The pointer must be set before super.initializeModel scans getElement's children;
        // otherwise the previous or base element would be scanned.
        initActionElementPointer();
        super.initializeModel();
    }

    @Override
    public String getName() {
        return ResourceHandler.getString("SimpleActionElementRoot.SimpleActionsRoot"); //$NON-NLS-1$
    }

    /**
     * Creates missing DOM on demand: for method-binding events only the handler, and otherwise the
     * handler plus the action or script container for the requested side, pointing this root at
     * whatever was newly created.
     */
    public void checkForActionElement(boolean isClient) {
        if (_helper.isMethodBindingEvent(_event)) {
            Element m = _helper.getMethodBindingHandlerForEvent(_event);
            if (m == null) {
                setElement(_helper.createPageEventHandler(_event));
            }
        } else {
            Element eventHandler = _helper.getServerEventHandlerForEvent(_event);
            // Create an eventHandler, if either the client or server action
            // sets it is not set
            if (eventHandler == null) {
                eventHandler = _helper.createEventHandler(_event);
                // A new handler created for a client script gets submit set to false and its
                // refreshMode cleared.
                if (isClient) {
                    // client scripts do not submit, so turn off submit and
                    // clear the refresh mode
                    FormModelUtil.setAttribute(eventHandler, "submit", Boolean.toString(false)); //$NON-NLS-1$
                    FormModelUtil.setAttribute(eventHandler, "refreshMode", null); //$NON-NLS-1$
                }
            }
            if (isClient) {
                // Creating a script element if the client-side is not set
                if (_helper.getScriptElement(eventHandler) == null) {
                    setElement(_helper.createScriptElement(eventHandler));
                }

            } else {
                // Creating an action element if the server-side is not set
                if (_helper.getActionElement(eventHandler) == null) {
                    setElement(_helper.createAction(eventHandler));
                }
            }
        }
    }

    /**
     * Returns true for a node with no children, since the loop never runs.
     */
    private boolean isContainsOnlyText(Node node) {
        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node nodeIndex = nodeList.item(i);
            // return false as soon as a child is not a text, c-data
            // or comment node
            if ((nodeIndex.getNodeType() != Node.TEXT_NODE)
                    && (nodeIndex.getNodeType() != Node.CDATA_SECTION_NODE)
                    && nodeIndex.getNodeType() != Node.COMMENT_NODE) {
                return false;
            }
        }
        return true;
    }
}
