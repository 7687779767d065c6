/*
 * Reads and edits the event markup under an XPages DOM element: server script, client script,
 * simple actions and submit options (refresh mode, immediate, execMode, execId, disableValidators)
 * for each named event. Handler lookup and creation go through an EventsModelHelper built on the
 * current element. Simple actions are reached through SimpleActionElementRoot objects, and the
 * methods here dispose each root once they have used it. Every public mutator wraps its DOM
 * changes in suspend()/resume() on an optional listener, and calls updateServerOptions() when it
 * creates a handler in most paths. After content is cleared, the stale-handler checks decide
 * whether the emptied handler element is detached. A client-tab flag chooses client or server
 * simple actions when converting and removing.
 */
package com.ibm.designer.domino.xsp.internal.events;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.TextUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.designer.domino.xsp.api.events.ISimpleActionMetaData;
import com.ibm.designer.domino.xsp.api.events.SimpleActionRegistry;
import com.ibm.designer.domino.xsp.api.util.XPagesDOMUtil;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.uimodel.SimpleActionElement;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.uimodel.SimpleActionElementRoot;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesMethodBindingProperty;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * EventsModel uses an XPages element and provides api for adding, modifying, and removing events.
 */
public class EventsModel {
    
    /**
     * getDataFromNode returns this when there is no node to read, so that path yields "" rather
     * than null.
     */
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
    
    /**
     * Server script is stored wrapped as prefix + code + suffix; addJavaScript adds the wrapper
     * and getJavaScriptFrom strips it, e.g. "a()" is stored as "#{javascript:a()}" and read back
     * as "a()".
     */
    private static final String SERVER_JAVA_SCRIPT_PREFIX = "#{javascript:"; //$NON-NLS-1$
    private static final String SERVER_JAVA_SCRIPT_SUFFIX = "}"; //$NON-NLS-1$
    
    /**
     * Refresh modes passed to the helper's createEventHandler and setRefreshOptions and compared
     * with getRefreshOptions; getRefreshOptions(String) also reports NO_SUBMISSION when an event
     * has no handler at all.
     */
    public static final int COMPLETE_REFRESH = 0;
    public static final int PARTIAL_REFRESH = 1;
    public static final int NO_REFRESH = 2;
    public static final int NO_SUBMISSION = 3;
    public static final int DEFAULT_REFRESH = COMPLETE_REFRESH;

    /**
     * Element whose events are edited; _helper is built on it, so setElement replaces both
     * together.
     */
    private Element _element;
    /**
     * Element searched by getDataSources for its "data" child; the three-argument constructor
     * makes it the same as _element.
     */
    private Element _baseElement;
    private FacesRegistry _facesRegistry;
    private EventsModelHelper _helper;
    private SimpleActionRegistry _simpleRegistry;
    /**
     * Optional; while null, suspend, resume and updateServerOptions do nothing.
     */
    private EventsModelSourceListener _listener; 

    /**
     * Chooses client rather than server simple actions in convertScriptToSimpleAction and
     * removeAllSimpleActions, and in getServerSimpleActionRoot when the handler also holds client
     * script.
     */
    private boolean isClientTab =false;   
    
    public EventsModel (Element xspElement, Element baseElement, FacesRegistry registry, SimpleActionRegistry reg) {
        _element = xspElement;
        _baseElement = baseElement;
        _facesRegistry = registry;
        // The helper is tied to xspElement, so every lookup made by this model is relative to that
        // element.
        _helper = new EventsModelHelper (xspElement, registry);
        _simpleRegistry = reg;
    }

    /**
     * Targets a different element while sharing the source's base element, both registries and
     * listener; the client-tab flag is not copied and starts as false.
     */
    public EventsModel (EventsModel source, Element xspElement) {
        this (xspElement, source.getBaseElement(), source.getFacesRegistry(), source.getSimpleActionRegistry());
        // Set after delegating, because the other constructor leaves the listener null.
        _listener = source._listener; 
    }
    
    public EventsModel (Element xspElement, FacesRegistry registry, SimpleActionRegistry reg) {
        // Uses the element as its own base element for data-source lookups.
        this (xspElement, xspElement, registry, reg);
    }

    private String addJavaScript(String js){
        
        String script = js;
        
        // Only the prefix is checked, so an empty or null value is returned unchanged and
        // "#{javascript:x}" is not wrapped twice; "x()" becomes "#{javascript:x()}".
        if(StringUtil.isNotEmpty(js) && !js.startsWith(SERVER_JAVA_SCRIPT_PREFIX)){
            script = SERVER_JAVA_SCRIPT_PREFIX + js + SERVER_JAVA_SCRIPT_SUFFIX;
        }
        
        return script;
    }
    
    /**
     * Removes the handler of a single event when it no longer has any script or simple action.
     */
    public void checkForStaleEventHandler(String event) {
        
        // The handler is touched only when it exists and hasEvent finds neither script nor simple
        // action; clearElement runs before every early return, so a handler that is kept is still
        // emptied.
        Element eventElement = _helper.getEventHandlerForEvent(event);
        if (eventElement != null && !hasEvent(event)) {
            FormModelUtil.clearElement(eventElement);
            
            // An onclick handler on a button is kept unless its type is 0
            if (eventElement.getParentNode() != null && StringUtil.equals(eventElement.getParentNode().getNamespaceURI(), FormModelUtil.getNamespaceUri())
                    && StringUtil.equals(eventElement.getParentNode().getLocalName(), "button") && StringUtil.equals(eventElement.getAttribute("event"), "onclick")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                if (_helper.getType(event)==0)
                {
                    // do not early exit
                } else
                    return;
            }

            // An immediate handler is emptied but stays in the markup.
            if (isEventImmediate(event) ) 
                return;
            
            // onClientLoad skips the refresh test and is always removed at this point; any other
            // event is removed only under COMPLETE_REFRESH (0) or NO_SUBMISSION (3), so a handler
            // set to PARTIAL_REFRESH (1) or NO_REFRESH (2) stays.
            if (StringUtil.equals("onClientLoad", event)){ //$NON-NLS-1$
                //do not early exit
            }
            else {
                int refreshOptions = _helper.getRefreshOptions(eventElement);
                if ( refreshOptions!= EventsModel.COMPLETE_REFRESH && refreshOptions!=EventsModel.NO_SUBMISSION) { 
                    return;
                }
            }
            
            // Detaching the handler changes what the server options should show, so the listener
            // is told.
            eventElement.getParentNode().removeChild(eventElement);
            updateServerOptions();
        }
    }
    
    public void checkForStalePageEventHandler(String event){
        
        // Same rules as checkForStaleEventHandler but for a method-binding handler, and without
        // the onClientLoad exception; getType and isEventImmediate still look the event up by name
        // through the ordinary handler lookup.
        Element eventElement = _helper.getMethodBindingHandlerForEvent(event);
        if (eventElement != null && !hasEvent(event)) {
            FormModelUtil.clearElement(eventElement);

            // An onclick handler on a button is kept unless its type is 0
            if (eventElement.getParentNode() != null
                    && StringUtil.equals(eventElement.getParentNode().getNamespaceURI(), FormModelUtil.getNamespaceUri())
                    && StringUtil.equals(eventElement.getParentNode().getLocalName(), "button") && StringUtil.equals(eventElement.getAttribute("event"), "onclick")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                if (_helper.getType(event)==0)
                {
                    // do not early exit
                } else
                    return;
            }
            if (isEventImmediate(event))
                return;

            // The refresh mode is read from the method-binding element itself.
            int refreshOptions = _helper.getRefreshOptions(eventElement);
            if (refreshOptions!= EventsModel.COMPLETE_REFRESH && refreshOptions!=EventsModel.NO_SUBMISSION)
                return;

            eventElement.getParentNode().removeChild(eventElement);
            updateServerOptions();
        }
    }

    public void convertScriptToSimpleAction(String eventName) {
        // Works only while the server tab is selected; an empty server script is still cleared.
        if (!isClientTabSelected()) {
            String script = getServerScriptForEvent(eventName);
            if (StringUtil.isNotEmpty(script)) {
                SimpleActionElementRoot root = getServerSimpleActionRoot(eventName);
                ISimpleActionMetaData metaExecuteScript = getSimpleActionRegistry().getSimpleActionMetaData(FormModelUtil.getNamespaceUri(),
                        "executeScript"); //$NON-NLS-1$
                Element newAction = FormModelUtil.createElement(getElement().getOwnerDocument(), getFacesRegistry(),
                        FormModelUtil.getNamespaceUri(), "executeScript"); //$NON-NLS-1$
                
                // getJavaScriptFrom returns its input unchanged only when no wrapper was present,
                // so the script is wrapped exactly once before it is stored in executeScript, e.g.
                // "a()" becomes "#{javascript:a()}".
                if(StringUtil.equals(getJavaScriptFrom(script), script)){
                    script = addJavaScript(script);
                }
                
                FormModelUtil.setAttribute(newAction, "script", script); //$NON-NLS-1$

                SimpleActionElement simpleActionElement = new SimpleActionElement(newAction, metaExecuteScript);
                root.addElement(simpleActionElement);
                // The root is disposed right after use, as everywhere else in this class.
                root.dispose();
                // Clearing the original script afterwards leaves the code only in the new action.
                setServerScriptForEvent(null, eventName);
            } else {
                setServerScriptForEvent(null, eventName);
            }
        }
    }

    public void convertClientScriptToSimpleAction(String eventName, String handlerId) {
        // Reads the text/javascript handler picked by handlerId; unlike the server variant this
        // does not consult the client-tab flag and does not wrap the script.
        String script = getClientScriptForEvent(eventName, "text/javascript", handlerId);
        if (StringUtil.isNotEmpty(script)) {
            SimpleActionElementRoot root = getClientSimpleActionRoot(eventName);
            ISimpleActionMetaData metaExecuteScript = getSimpleActionRegistry().getSimpleActionMetaData(FormModelUtil.getNamespaceUri(),
                    "executeClientScript"); //$NON-NLS-1$
            Element newAction = FormModelUtil.createElement(getElement().getOwnerDocument(), getFacesRegistry(),
                    FormModelUtil.getNamespaceUri(), "executeClientScript"); //$NON-NLS-1$

            FormModelUtil.setAttribute(newAction, "script", script); //$NON-NLS-1$

            SimpleActionElement simpleActionElement = new SimpleActionElement(newAction, metaExecuteScript);
            root.addElement(simpleActionElement);
            root.dispose();
            // Runs only after a non-empty script was found, which means the handler exists and
            // setClientScriptForEvent never reaches its trim() on the null script.
            setClientScriptForEvent(null, eventName, "text/javascript", handlerId);
        }
    }

    /**
     * Appends a new CDATA section holding the script as the last child of scriptElement and
     * returns it.
     */
    private Node createCDataSection (Element scriptElement, String script) {
        Document doc = scriptElement.getOwnerDocument();
        CDATASection cdata = doc.createCDATASection(script);
        scriptElement.appendChild (cdata);
        
        return cdata;
    }
    
    /**
     * A null action gives null; otherwise a "this.script" element created by the helper is
     * appended as the last child of the action.
     */
    private Element createScriptElement (Element action) {
        Element script = null;
        if (action != null) {
            script = _helper.createElement ("this.script"); //$NON-NLS-1$
            action.appendChild(script);
        }
        
        return script;
    }

    public Element createShallowEventHandler(String event) {
        return _helper.createShallowEventHandler(event);
    }

    /**
     * Compares the four fields by identity; the listener and the client-tab flag play no part.
     */
    public boolean equals(Object other) {
        
        if (other instanceof EventsModel) {
            EventsModel otherModel = (EventsModel) other;
            return _element == otherModel.getElement()
                    && _baseElement == otherModel.getBaseElement()
                    && _facesRegistry == otherModel.getFacesRegistry()
                    && _simpleRegistry == otherModel
                            .getSimpleActionRegistry();
        }
        
        return false;
    }

    public boolean hasClientSimpleActionForEvent(String event) {

        boolean hasClientSimpleAction = false;

        // The client root is disposed after its children are inspected; if the constructor ever
        // returned null the answer would be false.
        SimpleActionElementRoot simpleActionElementRoot = getClientSimpleActionRoot(event);
        if (simpleActionElementRoot != null) {
            hasClientSimpleAction = simpleActionElementRoot.hasClientChildren();
            simpleActionElementRoot.dispose();
        }

        return hasClientSimpleAction;
    }

    public Element getBaseElement () {
        return _baseElement;
    }

    /**
     * Returns the first CDATA child only; a null tag or a tag without CDATA gives null.
     */
    private Node getCDataSection (Node tag) {
        if (tag != null) {
            
            NodeList list = tag.getChildNodes();
            for (int i=0; i<list.getLength(); i++) {
                Node child = list.item(i);
                if (child.getNodeType() == Node.CDATA_SECTION_NODE) {
                    return child;
                }
            }
            
            return null;
        }
        
        return null;
    }
    
    public String getClientScriptForEvent(String event, String mimeType, String clientSide) {
        // A platformEvent element keeps all its script under the "onevent" name, whatever event
        // was asked for; the setters apply the same mapping.
        if (StringUtil.equals(_element.getLocalName(), "platformEvent")) {//$NON-NLS-1$
            event = "onevent";//$NON-NLS-1$
        }

        Element handlerForEvent = _helper.getEventHandlerForEvent(event);
        // mimeType and clientSide select one handler among those attached to the event handler.
        Element handler = _helper.getHandler(handlerForEvent, mimeType, clientSide);

        return getScriptFromHandler(handler);
    }

    private String getDataFromNode (Node node) {
        if (node != null) {
            // A CDATA child is preferred; otherwise the first child of any type is read, e.g.
            // <x>abc</x> yields "abc", while a first child that is an element yields null from
            // getNodeValue.
            Node textNode = getCDataSection(node);
            if (textNode == null) {
                textNode = node.getFirstChild();
            }

            if (textNode != null) {
                return textNode.getNodeValue();
            }
        }
        
        return EMPTY_STRING;
    }
    
    /** Returns the definition of the requested data source */
    public FacesDefinition getDataSourceDefinition (Element dataSourceElement) {
        // Looks the definition up by the element's namespace URI and local name.
        return _facesRegistry.findDef(dataSourceElement.getNamespaceURI(), dataSourceElement.getLocalName());
    }
    
    public List<FacesMethodBindingProperty> getDataSourceEvents (Element dataSourceElement) {
        
        List<FacesMethodBindingProperty> events = new ArrayList<FacesMethodBindingProperty>();
        // Only method-binding properties of the definition are collected; an unknown definition
        // gives an empty list, never null.
        FacesDefinition dataSourceDefinition = _facesRegistry.findDef(dataSourceElement.getNamespaceURI(), dataSourceElement.getLocalName());
        
        if (dataSourceDefinition != null) {
            Collection<String> properties = dataSourceDefinition.getPropertyNames();
            for (String propertyName : properties) {
                FacesProperty prop = dataSourceDefinition.getProperty(propertyName);
                if (prop instanceof FacesMethodBindingProperty) {
                    events.add((FacesMethodBindingProperty)prop);
                }
            }
            
            return events;
        }
        
        return events;
    }
    
    /** Returns a list of dataSource (Faces) Elements */
    public List<Element> getDataSources () {
        List<Element> dataSources = new ArrayList<Element>();
        // The "data" attribute element of the base element holds the data sources; each child
        // returned by DOMUtil.getChildren is cast to Element, and a missing "data" element gives
        // an empty list.
        Element dataSource = FormModelUtil.getAttributeElement(_baseElement, "data"); //$NON-NLS-1$
        
        if (dataSource != null) {
            Iterator<?> children = DOMUtil.getChildren(dataSource);
            while (children.hasNext()) {
                dataSources.add((Element) children.next());
            }
            
            return dataSources;
        }
        
        return dataSources;
    }
   
    public Element getElement() {
        return _element;
    }
    
    public Element getEventHandler (String eventName) {
        return _helper.getEventHandlerForEvent(eventName);
    }
    
    public FacesDefinition getFacesDefinition() {
        // Definition of the element currently being edited, found by its namespace URI and local
        // name.
        return _facesRegistry.findDef(_element.getNamespaceURI(), _element.getLocalName());
    }
    
    public FacesRegistry getFacesRegistry() {
        return _facesRegistry;
    }
    
    private String getJavaScriptFrom(String script){
        
        String js = script;
        
        if(StringUtil.isNotEmpty(script)){
            
            // Non-empty input is always trimmed, even when it carries no wrapper; empty or null
            // input is returned as is.
            js = StringUtil.trim(js);
            
            // The wrapper is stripped only when both prefix and suffix are present, e.g. "
            // #{javascript:a()} " becomes "a()" while "#{javascript:a()" stays trimmed but
            // wrapped.
            if(js.startsWith(SERVER_JAVA_SCRIPT_PREFIX) && js.endsWith(SERVER_JAVA_SCRIPT_SUFFIX)){
                
                // Since the string starts with the prefix, indexOf finds it at 0; lastIndexOf of
                // the suffix is the final character, so everything between is kept, inner braces
                // included.
                js = js.substring(js.indexOf(SERVER_JAVA_SCRIPT_PREFIX) + SERVER_JAVA_SCRIPT_PREFIX.length(), js.lastIndexOf(SERVER_JAVA_SCRIPT_SUFFIX));
            }
        }
        
        return js;
    }

    /**
     * Returns null unless a handler exists and its refresh mode is PARTIAL_REFRESH.
     */
    public String getPartialIds(String event) {
        Element actionElement = _helper.getEventHandlerForEvent(event);
        if (actionElement == null) {
            return null;
        }
        if (getRefreshOptions(event) == PARTIAL_REFRESH) {
            return _helper.getPartialIds(actionElement);
        }

        return null;
    }
    
    /**
     * Returns null unless a handler exists and its execMode is "partial".
     */
    public String getExecIds(String event) {
        Element actionElement = _helper.getEventHandlerForEvent(event);
        if (actionElement == null) {
            return null;
        }
        if (isEventPartialExec(event)) {
            return _helper.getPartialExecIds(actionElement);
        }

        return null;
    }

    /**
     * A missing handler counts as NO_SUBMISSION, which lets callers treat "no handler" as "no
     * submit".
     */
    public int getRefreshOptions (String event) {
        Element actionElement = _helper.getEventHandlerForEvent(event);
        if (actionElement == null) {
            // no data as yet!
            return NO_SUBMISSION;
        }
        
        return _helper.getRefreshOptions(actionElement);
    }
        
    /**
     * Script element text wins; when it is empty the "script" attribute is used, decoded with
     * fromXMLString because setClientScriptForEvent stores it encoded with toXMLString.
     */
    private String getScriptFromHandler(Element handler) {
        
        String script = getDataFromNode(_helper.getScriptElement(handler));
        if (handler != null && StringUtil.isEmpty(script)) {
            script = StringUtil.getNonNullString(handler.getAttribute("script"));//$NON-NLS-1$
            if (StringUtil.isNotEmpty(script)){
                script = TextUtil.fromXMLString(script);
            }
        }
        
        return script;
    }

    /**
     * Method-binding events try the action element's text, then the encoded "action" attribute,
     * then the handler's own text; every path returns the unwrapped script.
     */
    public String getServerScriptForEvent(String event) {
        String script = null;
        if (_helper.isMethodBindingEvent(event)) {
            Element actionElement = _helper.getMethodBindingHandlerForEvent(event);
            script = getDataFromNode(_helper.getActionElement(actionElement));
            if (actionElement != null && StringUtil.isEmpty(script)) {
                String action = StringUtil.getNonNullString(actionElement.getAttribute("action"));//$NON-NLS-1$
                if (StringUtil.isNotEmpty(action)){
                    script = TextUtil.fromXMLString(action);
                }
            }

            // For a method-binding event the text inside the handler element itself is used when
            // the lookups above found nothing.
            if (StringUtil.isEmpty(script)) {
                script = getDataFromNode(actionElement);
            }
            return getJavaScriptFrom(script);
}
        // Other events try the action element's text, then the encoded "action" attribute; the
        // result is unwrapped by getJavaScriptFrom.
        Element actionElement = _helper.getEventHandlerForEvent(event);

        script = getDataFromNode(_helper.getActionElement(actionElement));
        if (actionElement != null && StringUtil.isEmpty(script)) {
            script = StringUtil.getNonNullString(actionElement.getAttribute("action"));//$NON-NLS-1$
            if (StringUtil.isNotEmpty(script)){
                script = TextUtil.fromXMLString(script);
            }
        }

        return getJavaScriptFrom(script);
    }

    public SimpleActionRegistry getSimpleActionRegistry () {
        return _simpleRegistry;
    }
    
    public SimpleActionElementRoot getServerSimpleActionRoot(String event) {
        Element parent = null;
        Element actionElement = null;
            
        // A method-binding handler is the parent itself; otherwise the action element is used, and
        // when the handler has client script and the client tab is selected, the client script
        // element replaces it.
        if (_helper.isMethodBindingEvent(event)) {
            parent = _helper.getMethodBindingHandlerForEvent(event);
        } else {
            Element eventHandler = _helper.getEventHandlerForEvent(event);
            if (eventHandler != null) {
                if (_helper.hasAction(eventHandler)){
                    parent = _helper.getActionElement(eventHandler);
                }
                if (_helper.hasClientScript(eventHandler)) {
                    if (isClientTabSelected()) {
                        parent = _helper.getScriptElement(eventHandler);
                    }
                }
            }
        }
        // With no handler or no matching child, the root is built on the model's element; the last
        // constructor argument is false here and true in the client variant.
        if (parent == null) {
            parent = getElement();
        }

        return new SimpleActionElementRoot(parent, this, _helper, _simpleRegistry, event, false);
    }

    public SimpleActionElementRoot getClientSimpleActionRoot(String event) {
        Element parent = null;
        Element actionElement = null;

        // Method-binding events use the same parent as the server variant; other events use the
        // client script element when the handler has client script.
        if (_helper.isMethodBindingEvent(event)) {
            parent = _helper.getMethodBindingHandlerForEvent(event);
        } else {
            Element eventHandler = _helper.getEventHandlerForEvent(event);
            if (eventHandler != null) {
                if (_helper.hasClientScript(eventHandler)) {
                    parent = _helper.getScriptElement(eventHandler);
                }
            }
        }
        if (parent == null) {
            parent = getElement();
        }

        return new SimpleActionElementRoot(parent, this, _helper, _simpleRegistry, event, true);
    }
    
    public boolean hasClientScriptForEvent(String event) {
        boolean has = false;
        Element eventHandler = _helper.getEventHandlerForEvent(event);
        if (eventHandler != null) {
            
            // With a handlers container, any namespace "handler" child holding non-blank script
            // gives true; without one, the event handler's own script decides; whitespace-only
            // script counts as none.
            Element handlers = _helper.getHandlersElement(eventHandler);

            if (handlers != null) {
                String namespaceURI = FormModelUtil.getNamespaceUri();
                NodeList handlersList = DOMUtil.getChildElementsByTagNameNS(handlers,namespaceURI , "handler");//$NON-NLS-1$
                for (int i = 0; i < handlersList.getLength(); i++) {
                    Element handler = (Element) handlersList.item(i);
                    String handlerScript = getScriptFromHandler(handler);
                    if (handlerScript != null && StringUtil.isNotEmpty(handlerScript.trim())) {
                        return true;
                    }
                }
            } else {
                String handlerScript = getScriptFromHandler(eventHandler);
                if (handlerScript != null && StringUtil.isNotEmpty(handlerScript.trim())) {
                    return true;
            }
        }
        }
        return has;
    }
    
    public boolean hasEvent (String event) {
        // The stale-handler checks rely on this: false means the handler has no server or client
        // script and no simple action of either kind.
        if (hasSimpleActionForEvent(event) || hasScriptForEvent(event)) {
            return true;
        }
        
        return false;
    }

    public boolean hasScriptForEvent(String event) {
        if (hasServerScriptForEvent(event) || hasClientScriptForEvent(event)) {
            return true;
        }
        
        return false;
    }

    public boolean hasServerScriptForEvent (String event) {
        // Whitespace-only server script is treated as none.
        String script = getServerScriptForEvent (event);
        if (script != null && StringUtil.isNotEmpty(script.trim())) {
            return true;
        }

        return false;
    }

    public boolean hasServerSimpleActionForEvent(String event) {

        boolean hasServerSimpleAction = false;

        // Reports server simple actions found under the server root, then disposes it.
        SimpleActionElementRoot simpleActionElementRoot = getServerSimpleActionRoot(event);
        if (simpleActionElementRoot != null) {
            hasServerSimpleAction = simpleActionElementRoot.hasServerChildren();
            simpleActionElementRoot.dispose();
        }

        return hasServerSimpleAction;
    }

    public boolean hasSimpleActionForEvent(String event) {

        boolean hasSimpleAction = false;

        // Server simple actions are checked first; the client root is built only when none are
        // found.
        if (hasServerSimpleActionForEvent(event)) {
            return true;
        }

        if (hasClientSimpleActionForEvent(event)) {
            return true;
        }

        return hasSimpleAction;
    }

    public boolean isEventImmediate(String event) {
        Element parent = _helper.getEventHandlerForEvent(event);
        if (parent != null) {
            // The attribute is true only when StringUtil.isTrueValue accepts it; a missing handler
            // gives false.
            String imm = FormModelUtil.getAttribute(parent, "immediate"); //$NON-NLS-1$
            return StringUtil.isTrueValue(imm);
        }
        
        return false;
    }
    
    public boolean isEventDisableValidators(String event) {
        Element parent = _helper.getEventHandlerForEvent(event);

        if (parent != null) {
            // The "disableValidators" attribute is read the same way as "immediate".
            String val = FormModelUtil.getAttribute(parent, "disableValidators"); //$NON-NLS-1$
            return StringUtil.isTrueValue(val);
        }

        return false;
    }
    
    public boolean isEventPartialExec(String event) {
        Element parent = _helper.getEventHandlerForEvent(event);
        
        if (parent != null) {
            String imm = FormModelUtil.getAttribute(parent, "execMode"); //$NON-NLS-1$
            // Case is ignored, so "PARTIAL" also counts as partial execution.
            return StringUtil.equalsIgnoreCase(imm, "partial"); //$NON-NLS-1$
        }
        
        return false;
    }
    
    /** Returns true if the specified FacesProperty represents a server only event property */
    public boolean isServerOnlyEvent (FacesProperty event) {
        // Delegates to the helper.
        return _helper.isServerOnlyEvent(event); 
    }
    
    private void pruneActionElement (Element actionElement) {
        boolean hasOneNonTextChild = false;
        NodeList handlers = actionElement.getChildNodes();
        // Nodes are collected first and removed after the loop because the child NodeList is live
        // and removing during the loop would skip nodes.
        List<Node> toDelete = new ArrayList<Node>(handlers.getLength());
        for (int i=0; i<handlers.getLength(); i++) {

            Node node = handlers.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                hasOneNonTextChild = true;
                continue;
            }

            // schedule it for deletion
            toDelete.add(node);
        }
        
        // With any element child, all text, CDATA and other non-element children go and elements
        // stay, e.g. <a>x<b/></a> becomes <a><b/></a>; with no element child the whole element is
        // detached, e.g. <a>x</a> disappears.
        if (hasOneNonTextChild) {
            // delete them all
            for (Node node : toDelete) {
                actionElement.removeChild(node);
            }
        } else {
            actionElement.getParentNode().removeChild((Node)actionElement);
        }
    }

    public void removeAllSimpleActions(String event) {
        try {
            // Listener notifications stay paused until the finally block, even if a step throws.
            suspend();

            SimpleActionElementRoot root = null;
            // The client-tab flag picks which root is emptied.
            if (!isClientTabSelected()) {
                root = getServerSimpleActionRoot(event);
            } else {
                root = getClientSimpleActionRoot(event);
            }
            root.deleteAllChildren();
            root.dispose();

            Element eventHandler = _helper.getEventHandlerForEvent(event);
            if (eventHandler != null) {
                // The stale check runs only once the handler has neither a script element nor an
                // action element left.
                if (_helper.getScriptElement(eventHandler) == null && _helper.getActionElement(eventHandler) == null) {
                    checkForStaleEventHandler(event);
                }
            }
        } finally {
            resume();
        }
    }

    public void removeEvent(String event, boolean isMethodBinding) {
        
        try {
            // The isMethodBinding argument is not consulted; the helper decides which path runs.
            suspend();

            Element actionElement = null;
            if (_helper.isMethodBindingEvent(event)) {
                // A method-binding handler is detached from its parent first and then cleared and
                // passed to the stale check.
                actionElement = _helper.getMethodBindingHandlerForEvent(event);
                if (actionElement != null) {
                    actionElement.getParentNode().removeChild(actionElement);
                }
            } else {
                actionElement = _helper.getEventHandlerForEvent(event);
        }
            if (actionElement != null) {
                // An ordinary handler is emptied and then the stale check decides whether it
                // stays, so immediate or partially refreshing handlers remain.
                FormModelUtil.clearElement(actionElement);
                checkForStaleEventHandler(event);
            }
        } finally {
            resume();
        }
    }
    
    private void resume() {
        if (_listener != null) {
            // Pairs with suspend(); each mutator calls it in a finally block.
            _listener.resumeNotifications();
        }
    }
    
    public void setClientScriptForEvent (String script, String event, String mimeType, String clientSide) {
        
        try {
            suspend();
            if (StringUtil.equals(_element.getLocalName(), "platformEvent")) { //$NON-NLS-1$
                event = "onevent"; //$NON-NLS-1$
            }

            Element eventHandler = _helper.getEventHandlerForEvent(event);
            // With no handler, a blank script changes nothing; script must be non-null here
            // because trim() is called on it.
            if (eventHandler == null) {
                if (StringUtil.isEmpty(script.trim())) {
                    return;
                } else {
                    // A handler created only to hold client script does not submit, and the
                    // listener is told about the new handler.
                    eventHandler = _helper.createEventHandler(event, EventsModel.NO_SUBMISSION);
                    updateServerOptions();
                }
            }

            Element targetHandler = _helper.getHandler(eventHandler, mimeType, clientSide);

            // Blank script with no matching handler: only the stale check runs.
            if (targetHandler == null && StringUtil.isSpace(script)) {
                checkForStaleEventHandler(event);
                return;
            }

            // An existing matching handler makes a handlers container holding at most one handler
            // be removed, so the script below is written straight into the event handler. With
            // several handlers, the script is written into the matching handler instead.
            Element scriptOwner = eventHandler;
            if (targetHandler != null) {
                Element clientScripts = _helper.getHandlersElement(eventHandler);
                if (clientScripts != null) {
                    NodeList clientHandlers = DOMUtil.getChildElementsByTagName(clientScripts, _helper.getFullyQualifiedTagName(
                            XPagesDOMUtil.getNamespaceUri(), "handler"));//$NON-NLS-1$
                    if (clientHandlers.getLength() > 1) {
                        scriptOwner = targetHandler;
                    } else {
                        FormModelUtil.clearElement(clientScripts);
                        clientScripts.getParentNode().removeChild(clientScripts);
                    }
                }
            }

            // A blank script removes content instead of writing it.
            if (StringUtil.isSpace(script)){
                Element handlers = _helper.getHandlersElement(eventHandler);
                if (handlers != null) {
                    NodeList handlersList = DOMUtil.getChildElementsByTagName(handlers, _helper.getFullyQualifiedTagName(
                            XPagesDOMUtil.getNamespaceUri(), "handler"));//$NON-NLS-1$
                    // With a single handler left, the whole container goes and the event is
                    // pruned. Otherwise only the target handler is removed; with no matching
                    // handler the event handler's own script is cleared below.
                    if (handlersList.getLength() == 1) {
                        handlers.getParentNode().removeChild(handlers);
                        checkForStaleEventHandler(event);
                        return;
                    } else if (targetHandler != eventHandler) {
                        targetHandler.getParentNode().removeChild(targetHandler);
                        return;
                    }
                }
            }
            
            // The script element under the chosen owner is reused, or created as "this.script"
            // when missing.
            Element scriptNode = _helper.getScriptElement(scriptOwner);
            if (scriptNode == null) {
                scriptNode = createScriptElement(scriptOwner);
            }
            
            if (StringUtil.isSpace(script)) {
                pruneActionElement (scriptNode);
                checkForStaleEventHandler(event);
            } else {
                // When getModeForValue returns 3, the script element is pruned and the script is
                // stored XML-encoded in the owner's "script" attribute; otherwise the attribute is
                // removed and the text goes into a CDATA section.
                int mode = FormModelUtil.getModeForValue(script);
                if (mode == 3) {
                    pruneActionElement (scriptNode);
                    scriptOwner.setAttribute("script", TextUtil.toXMLString(script)); //$NON-NLS-1$
                } else {
                    scriptOwner.removeAttribute("script");
                    setScript(scriptNode, script);
                }
            }
            // Formats the matching handler after the change.
            FormModelUtil.formatNode(targetHandler, null);

        } finally {
            resume();
        }

    }

    /**
     * Sets the source tag to new element.
     */
    public void setElement(Element newElement) {
        // The helper is rebuilt so later lookups use the new element; the base element, registries
        // and listener stay as they were.
        _element = newElement;
        _helper = new EventsModelHelper(_element, _facesRegistry);
    }

    public void setImmediate(String event, boolean value) {
        
        try {
            suspend();

            boolean newEvent = false;
            Element actionElement = _helper.getEventHandlerForEvent(event);
            
            // Setting true on an event without a handler creates one with COMPLETE_REFRESH;
            // setting false never creates one.
            if (actionElement == null && value) {
                // add it...
                actionElement = _helper.createEventHandler(event, EventsModel.COMPLETE_REFRESH);
                newEvent = true;
            }
            
            if (actionElement != null) {
                 String imm = null;
                 // false is written as null rather than "false", so the attribute is cleared
                 // instead of stored.
                 if (value) {
                     imm = Boolean.toString(value);
                 }
                 FormModelUtil.setAttribute(actionElement, "immediate", imm); //$NON-NLS-1$
            }
            
            // updateServerOptions runs only when a handler was created here.
            if (newEvent) {
                updateServerOptions();
            }
        } finally {
            resume();
        }
    }

    public void setExecMode(String event, boolean value) {
        
        try {
            suspend();
            Element actionElement = _helper.getEventHandlerForEvent(event);
            
            boolean newEvent = false;
            // A handler is created only when partial execution is turned on.
            if (actionElement == null && value) {
                // add it...
                actionElement = _helper.createEventHandler(event, EventsModel.COMPLETE_REFRESH);
                newEvent = true;
            }
            
            if (actionElement != null) {
                if (value) {
                    FormModelUtil.setAttribute(actionElement, "execMode", "partial"); //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    // Turning partial execution off passes null for "execMode" instead of a value.
                    FormModelUtil.setAttribute(actionElement, "execMode", null); //$NON-NLS-1$
                }
            }

            if (newEvent) {
                updateServerOptions();
            }
        } finally {
            resume();
        }
    }

    public void setExecId(String event, String value) {
        try {
            suspend();
            Element actionElement = _helper.getEventHandlerForEvent(event);
            boolean newEvent = false;
            // A non-empty id on an event without a handler creates one; an empty id never does.
            if (actionElement == null && StringUtil.isNotEmpty(value)) {
                // add it...
                actionElement = _helper.createEventHandler(event, EventsModel.COMPLETE_REFRESH);
                newEvent = true;
            }

            if (actionElement != null) {
                if (StringUtil.isNotEmpty(value)) {
                    FormModelUtil.setAttribute(actionElement, "execId", value); //$NON-NLS-1$
                } else {
                    // An empty or null id passes null for "execId".
                    FormModelUtil.setAttribute(actionElement, "execId", null); //$NON-NLS-1$
                }
            }

            if (newEvent) {
                updateServerOptions();
            }
        } finally {
            resume();
        }
    }

    public void setDisableValidators(String event, boolean value) {

        try {
            suspend();
            Element actionElement = _helper.getEventHandlerForEvent(event);
            boolean newEvent = false;
            // Only true creates a handler; false passes null for the attribute.
            if (actionElement == null && value) {
                // add it...
                actionElement = _helper.createEventHandler(event, EventsModel.COMPLETE_REFRESH);
                newEvent = true;
            }

            if (actionElement != null) {
                // true is stored as "true" and false passes null, the same pattern as
                // setImmediate.
                FormModelUtil.setAttribute(actionElement, "disableValidators", value ? String.valueOf(value) : null); //$NON-NLS-1$
            }

            if (newEvent) {
                updateServerOptions();
            }
        } finally {
            resume();
        }

    }

    public void setListener(EventsModelSourceListener listener) {
        // The listener also receives updateServerOptions calls when handlers are created.
        _listener = listener;
    }
    
    public void setPartialIds(String event, String ids) {
        try {
            suspend();
            Element actionElement = _helper.getEventHandlerForEvent(event);
            // No handler is created, and ids are stored only under PARTIAL_REFRESH, so
            // setRefreshOptions(event, PARTIAL_REFRESH) has to come first or the ids are dropped.
            if (actionElement == null) {
                return;
            }
            int how = getRefreshOptions(event);
            if (how == PARTIAL_REFRESH) {
                _helper.setPartialIds(actionElement, ids);
            }
        } finally {
            resume();
        }
    }

    public void setRefreshOptions (String event, int options) {
        
        try {
            suspend();
            Element actionElement = _helper.getEventHandlerForEvent(event);
            
            // A new handler is created with the given options and formatted; unlike the other
            // setters this path does not call updateServerOptions.
            if (actionElement == null) {
                // the data model has never been created. create it...
                actionElement = _helper.createEventHandler(event, options);
                FormModelUtil.formatNode(actionElement, null);
            } else {
                _helper.setRefreshOptions(actionElement, options);
                // Switching to NO_SUBMISSION keeps the handler with submit="false" when it still
                // has script or simple actions; otherwise the handler is detached.
                if (options == EventsModel.NO_SUBMISSION) {
                    if (hasScriptForEvent(event) || hasSimpleActionForEvent(event)) {
                        FormModelUtil.setAttribute(actionElement, "submit", Boolean.toString(false)); //$NON-NLS-1$
                    } else {
                        // no scripts or simple actions, just prune
                        actionElement.getParentNode().removeChild(actionElement);
                        return;
                    }
                }
            }
        } finally {
            resume();
        }
    }

    /**
     * Only the model's own flag changes; the DOM is not touched.
     */
    public void setClientTab(boolean isClientTab) {
        this.isClientTab = isClientTab;
    }
    public boolean isClientTabSelected() {
        return isClientTab;
    }

    private void setScript (Element parent, String script) {
        // Only the first CDATA child is reused.
        Node textNode = getCDataSection(parent);
        
        int mode = FormModelUtil.getModeForValue(script);
        // Mode 3 removes the CDATA child and stores the XML-encoded script in the "action"
        // attribute.
        if (mode == 3) {
            if (textNode != null) {
                parent.removeChild(textNode);
            }
            parent.setAttribute("action", TextUtil.toXMLString(script)); //$NON-NLS-1$
        } else {
            // Otherwise the attribute is removed and the script goes into the existing CDATA
            // section, or into a new one once the element's old content is cleared.
            parent.removeAttribute("action");
            if (textNode == null) {
                FormModelUtil.clearElement(parent);
                textNode = createCDataSection(parent, script);
                } else {
                textNode.setNodeValue(script);
            }
        }
    }
    
    public void setServerScriptForEvent(String script, String event) {

        try {
            suspend();
            
            // Method-binding events create a page handler if needed, remove its CDATA when the
            // script is blank and then run the page stale check, or else store the wrapped script.
            if (_helper.isMethodBindingEvent(event)){
                Element scriptActionElement = _helper.getMethodBindingHandlerForEvent(event);
                if (scriptActionElement == null) {
                    if (StringUtil.isSpace(script)) {
                        return;
                    }
                    // No page handler yet and a blank script means there is nothing to store.
                    scriptActionElement = _helper.createPageEventHandler(event);
                }
                
                if (StringUtil.isSpace(script)) {
                    Node textNode = getCDataSection(scriptActionElement);
                    if (textNode != null) {
                        scriptActionElement.removeChild(textNode);
            }
                    checkForStalePageEventHandler(event);
                } else {
                    setScript(scriptActionElement, addJavaScript(script));
                }
                
                FormModelUtil.formatNode(scriptActionElement, null);
                
                return;
            }
            
            if (StringUtil.equals(_element.getLocalName(), "platformEvent")) { //$NON-NLS-1$
                event = "onevent"; //$NON-NLS-1$
            }
            
            // Looks the handler up with getServerEventHandlerForEvent, while the other methods use
            // getEventHandlerForEvent.
            Element eventElement = _helper.getServerEventHandlerForEvent(event);
            if (eventElement == null) {
                if (StringUtil.isSpace(script)) {
                    return;
                }

                // A new handler uses COMPLETE_REFRESH, except for onClientLoad, which gets
                // NO_REFRESH.
                if (!StringUtil.equals("onClientLoad", event)){
                    eventElement = _helper.createEventHandler(event, EventsModel.COMPLETE_REFRESH);            
            } else { 
                    // onClientLoad: no refresh
                    eventElement = _helper.createEventHandler(event, EventsModel.NO_REFRESH);
            }
                updateServerOptions();
            }
            
            // With no action element and a blank script, the stale check runs only when the
            // handler has no client handlers, and nothing is created.
            Element scriptElement = _helper.getActionElement(eventElement);
            if (scriptElement == null) {
                if (StringUtil.isSpace(script)) {
                    if (!_helper.hasHandlers(eventElement)) {                
                    checkForStaleEventHandler(event);
                }                    
                    return;
                }
                
                scriptElement = _helper.createAction(eventElement);
            }
            
            // A blank script prunes the action element, which detaches it when it has no element
            // children, before the stale check.
            if (StringUtil.isSpace(script)) {
                pruneActionElement (scriptElement);
                checkForStaleEventHandler(event);
            } else {
                int mode = FormModelUtil.getModeForValue(script);
                // Mode 3 stores the wrapped and XML-encoded script in the handler's "action"
                // attribute after pruning the action element.
                if (mode == 3) {
                    pruneActionElement (scriptElement);
                    eventElement.setAttribute("action", TextUtil.toXMLString(addJavaScript(script))); //$NON-NLS-1$
        } else {
                    eventElement.removeAttribute("action");
                    // Otherwise the "action" attribute is removed and the wrapped script is
                    // written into the action element.
                    setScript(scriptElement, addJavaScript(script));
    }
            }

            FormModelUtil.formatNode(eventElement, null);
        } finally {
            resume();
    }
    }

    private void suspend() {
        if (_listener != null) {
            // Each public mutator calls this at the start of its try block and resume() in its
            // finally block.
            _listener.suspendNotifications();
        }
    }
    
    private void updateServerOptions() {
        if (_listener != null) {
            // Called after a handler is created or detached.
            _listener.updateServerOptions();
        }
    }
}
