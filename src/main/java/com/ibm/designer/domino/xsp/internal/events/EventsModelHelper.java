/*
 * Reads and writes the event-handler markup beneath one XPages DOM element, using the faces
 * registry to resolve tag namespaces and prefixes. Each instance is bound to the element and
 * registry given at construction, and lookups and creations go through createElement or
 * getFullyQualifiedTagName so that prefixes match the document. An event's handler is an
 * eventHandler child whose event attribute names the event. Its submit, immediate, save,
 * refreshMode and refreshId attributes encode the submit type and refresh behaviour, and its
 * this.action, this.script and this.value children carry the server action, client script and
 * value. Server method bindings are separate this.<event> children of the element.
 */
package com.ibm.designer.domino.xsp.internal.events;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.designer.domino.xsp.api.util.XPagesDOMUtil;
import com.ibm.designer.domino.xsp.utils.DataNodeUtils;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesMethodBindingProperty;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesRegistry;

import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EventsModelHelper {

    public static final int SUBMIT_TYPE = 1; // submit=true, immediate=false, save=true
    public static final int NO_TYPE = 0; // save=false, immediate=false
    public static final int CANCEL_TYPE = 2; // submit=true, immediate=true, save=false

    
    /**
     * The element whose events are edited; handlers are searched among its children and appended
     * to them.
     */
    private Element _element;
    private FacesRegistry _registry;

    public EventsModelHelper( Element element, FacesRegistry registry){
        _element = element;
        _registry = registry;
    }
    
   

	/**
	 * Keeps the element's own namespace when the registry defines the tag there. Otherwise it
	 * scans every registered namespace and takes the last one that defines the tag, or keeps the
	 * element's namespace if none does. The prefix comes from the owner document, and the new
	 * element is returned unattached.
	 */
	public Element createElement( String tagName ) {
		
		String namespaceUri = _element.getNamespaceURI();
		if (_registry.findDef(namespaceUri, tagName) == null) {
			Collection namespaceUris = _registry.getNamespaceUris();
			if (namespaceUris != null) {
				Iterator itr = namespaceUris.iterator();
				while (itr.hasNext()) {
					String nsUri = (String) itr.next();
					if (_registry.findDef(nsUri, tagName) != null) {
						namespaceUri = nsUri;
					}
				}
			}
		}

		return _element.getOwnerDocument().createElementNS(namespaceUri,
				getFullyQualifiedTagName(namespaceUri, tagName));
	}
    
    public String getFullyQualifiedTagName( String namespaceUri, String tagName ) {
        String prefix = getPrefix(namespaceUri, tagName);
        String qualifiedTagName = FormModelUtil.createQualifiedTagName( prefix, tagName );
        return qualifiedTagName;
    }

    private String getPrefix(String namespaceURI, String tagName ) {
        // An empty namespace argument falls back to the default namespace from FormModelUtil.
        String nsUri = StringUtil.isNotEmpty(namespaceURI) ? namespaceURI : getNamespaceUri(); 
    	Document document = _element.getOwnerDocument();
        String prefix = FormModelUtil.getPrefix( document, nsUri, _registry, tagName );
        return prefix;
    }

    private String getNamespaceUri() {
        String namespaceUri = FormModelUtil.getNamespaceUri();
        return namespaceUri;
    }
    
    
    /**
     * Maps the handler's attributes back to a type. CANCEL needs submit true, immediate true and
     * save false; SUBMIT needs submit true, save true and immediate false. For example,
     * submit=true, immediate=true, save=true fits neither and gives NO_TYPE, as does a missing
     * handler.
     */
    public  int getType( String  eventName ){
        Element eventHandler = getEventHandlerForEvent( eventName );
        if(eventHandler != null){
            String save = eventHandler.getAttribute( "save");
            String submit = eventHandler.getAttribute( "submit");
            String immediate = eventHandler.getAttribute( "immediate");
            // check the type CANCEL first, it is more specific
            if(StringUtil.isTrueValue( submit )){ // could still be cancel
                if(StringUtil.isTrueValue( immediate ) && StringUtil.isFalseValue( save )){
                        return CANCEL_TYPE;
                }else{
                    if(StringUtil.isTrueValue( save ) && StringUtil.isFalseValue( immediate )){
                        return SUBMIT_TYPE;
                    }
                }
            }
        }
        return NO_TYPE; // default
    }

    /**
     * Writes the attribute set for a type, creating a handler with its default refresh options
     * only when a non-default type is requested. Setting NO_TYPE on an event without a handler
     * changes nothing. NO_TYPE leaves submit as it is and only clears save and immediate, and any
     * unknown type value is treated as NO_TYPE.
     */
    public void setType( String eventName, int type ){
        Element eventHandler = getEventHandlerForEvent(eventName);
        if( null == eventHandler ){
            if( type != NO_TYPE ){
                // no event handler exists, create if type is not default type
                eventHandler = createEventHandler(eventName);
            }
            else{ // no event handler exists, nothing to set
                return;
            }
        }
        switch(type){
            case SUBMIT_TYPE:
                eventHandler.setAttribute( "submit", Boolean.toString( true ) );
                eventHandler.setAttribute( "immediate", Boolean.toString( false ) );
                eventHandler.setAttribute( "save", Boolean.toString( true ) );
                break;
            case CANCEL_TYPE:
                eventHandler.setAttribute( "submit", Boolean.toString( true ) );
                eventHandler.setAttribute( "immediate", Boolean.toString( true ) );
                eventHandler.setAttribute( "save", Boolean.toString( false ) );
                break;
            default: // NO_TYPE
                eventHandler.setAttribute( "save", Boolean.toString( false ) );
                eventHandler.setAttribute( "immediate", Boolean.toString( false ) );
        }
    }
    
    /**
     * Returns the same handler as getEventHandlerForEvent. When getRefreshOptions reports 3, it
     * also writes submit=false onto the handler, so this lookup can modify the DOM.
     */
    public Element getServerEventHandlerForEvent( String eventName ) {
    	Element eventHandler = getEventHandlerForEvent( eventName );

    	// Without any refresh option the handler is marked as not submitted
        if( null != eventHandler && getRefreshOptions( eventHandler ) == 3 ) {
            FormModelUtil.setAttribute(eventHandler, "submit", Boolean.toString(false ));
            return eventHandler;
        }else {
        	return eventHandler;
        }
    }
    
    /**
     * Matches the event attribute without regard to case and returns the first match. Under a
     * platformEvent element the lookup is always for onevent, whatever name is passed. The tag is
     * qualified in the default namespace, not the element's own.
     */
    public Element getEventHandlerForEvent( String eventName ) {
        if( StringUtil.equals( _element.getLocalName(), "platformEvent") ) {
            eventName = "onevent";
        }
        String qualifiedTagName = getFullyQualifiedTagName( getNamespaceUri(), "eventHandler" );
        NodeList nl = DOMUtil.getChildElementsByTagName( _element, qualifiedTagName );
        for( int i = 0; i < nl.getLength(); i++ ){
            Element eventHandler = (Element)nl.item( i );
            if(eventName.equalsIgnoreCase( eventHandler.getAttribute( "event" ) ) ){
                return eventHandler;
            }
        }
        return null;
    }
    /**
     * Looks for a this.<eventName> child in the element's own namespace, such as this.onclick, and
     * returns the first one found.
     */
    public Element getMethodBindingHandlerForEvent( String eventName ) {
    
    	String qualifiedTagName = getFullyQualifiedTagName( _element.getNamespaceURI(), "this." + eventName );
    	
        NodeList nl = DOMUtil.getChildElementsByTagName( _element, qualifiedTagName );
        if( nl != null && nl.getLength() > 0 ){
            return (Element)nl.item( 0 );
        }
        return null;
    }

    /**
     * Builds the handler and applies the refresh options before placing it, either under the
     * element or under the cloned view node taken from the document. If no view node is found, the
     * handler stays detached. The unique-id step then runs on the element, with its flag false
     * only when the element is the core namespace's view element.
     */
    private Element createEventHandler( String eventName, int refreshOptions, boolean includeInDataView ) {
        Element eventHandler = createElement("eventHandler");
        eventHandler.setAttribute( "event", eventName );
        setRefreshOptions( eventHandler, refreshOptions );
        if( includeInDataView){
            _element.appendChild(eventHandler);
        }else{
            Document doc = _element.getOwnerDocument();
            Node view = DataNodeUtils.getClonedView(doc);
            if( null != view ){
                view.appendChild( eventHandler );
            }
        }
    
        boolean isView = false;
        
        if( null != _element){
            isView =  StringUtil.equals( "http://www.ibm.com/xsp/core", _element.getNamespaceURI()) &&
                    StringUtil.equals("view", _element.getLocalName());
        }
        
        FormModelUtil.ensureUniqueIdForRootIgnoreIfNeeded(_element.getOwnerDocument(), _element, _registry, !isView);
        return eventHandler;
    }
    
    /**
     * Shallow handlers use complete refresh and are placed under the cloned view instead of the
     * element.
     */
    public Element createShallowEventHandler( String eventName ) {
        return createEventHandler( eventName, 0, false ); // complete refresh
    }
    
    public Element createEventHandler( String eventName ) {
    	// onClientLoad defaults to no refresh and every other event to complete refresh; the
    	// handler is appended to the element.
    	int refreshId = 0; // complete refresh
    	if(StringUtil.equals(eventName, "onClientLoad")){
    		refreshId = 2; // no refresh
    	}
        return createEventHandler( eventName, refreshId, true);
    }

    
    public Element createEventHandler( String eventName, int refreshOptions ) {
        return createEventHandler( eventName, refreshOptions, true );
    }
    
    public Element createPageEventHandler( String eventName ) {
        // Page events are added as a complex property through FormModelUtil rather than as an
        // eventHandler.
        return FormModelUtil.addComplexProperty( _element, eventName, null );
    }
    
    // Refresh options: 0 = complete, 1 = partial, 2 = no refresh, 3 = not submitted
    public int getRefreshOptions( Element eventHandler ) {
        // DOM getAttribute returns an empty string for a missing attribute, so a handler without
        // submit gives 3. A handler with submit=true and no refreshMode, or an unrecognised one,
        // falls through to the final 0, which means complete refresh.
        if( eventHandler != null ) {
            String attrValue = eventHandler.getAttribute( "submit" );
            String refreshMode = eventHandler.getAttribute( "refreshMode" );
            
            if(attrValue == null || !StringUtil.isTrueValue(attrValue)) {
                return 3;
            }
            if( refreshMode == null || refreshMode.equalsIgnoreCase( "complete" ) ) {
                return 0;
            }
            if(refreshMode.equalsIgnoreCase( "partial" ) ){
                return 1;
            }
            if(refreshMode.equalsIgnoreCase( "norefresh" ) ){
                return 2;
            }
            
        }
        return 0;
    }
    
    /**
     * Partial refresh keeps any existing refreshId, since setPartialIds stores the target ids
     * there, while the other options remove it. An out-of-range value such as 5 recurses with 0
     * and so becomes complete refresh. A null handler is ignored.
     */
    public void setRefreshOptions( Element eventHandler, int refreshOption ) {
        if( eventHandler != null ) {
            switch( refreshOption ) {
                case 0: // complete
                    eventHandler.setAttribute("submit", Boolean.toString(true));
                    eventHandler.setAttribute("refreshMode", "complete");
                    eventHandler.removeAttribute("refreshId");
                    break;
                case 1: // partial
                    eventHandler.setAttribute("submit", Boolean.toString(true));
                    eventHandler.setAttribute("refreshMode", "partial");
                    break;
                case 2: // no refresh
                    eventHandler.setAttribute("submit", Boolean.toString(true));
                    eventHandler.setAttribute("refreshMode", "norefresh");
                    eventHandler.removeAttribute("refreshId");
                    break;
                case 3: // not submitted
                    eventHandler.setAttribute("submit", Boolean.toString(false));
                    eventHandler.removeAttribute("refreshMode");
                    eventHandler.removeAttribute("refreshId");
                    break;

                default:
                    setRefreshOptions( eventHandler, 0 );
                    break;
            }
        }
    }
    
    public void setPartialIds( Element eventHandler, String partialIds ) {
        if( eventHandler != null ) {
            eventHandler.setAttribute("refreshId", partialIds);
        }
    }

    /**
     * Returns an empty string when the handler has no refreshId, and null only for a null handler.
     */
    public String getPartialIds( Element eventHandler ) {
        if( eventHandler != null ) {
            return  eventHandler.getAttribute("refreshId" );
        }
        return null;
    }
    
    public String getPartialExecIds( Element eventHandler ) {
        if( eventHandler != null ) {
            return XPagesDOMUtil.getAttribute(eventHandler, "execId" );
        }
        return null;
    }
    
    /**
     * The action is appended as the handler's last child, in the namespace resolved by
     * createElement.
     */
    public Element createAction( Element eventHandler ) {
        Element actionElement = createElement( "this.action" );
        eventHandler.appendChild(actionElement);
        Node parent = eventHandler.getParentNode();
        return actionElement;
    }
    public Element createScriptElement( Element eventHandler ) {
        Element script = createElement( "this.script" );
        eventHandler.appendChild( script );
        return script;
    }
    
    
    /**
     * Searches first in the namespace of the handler's parent. If that finds nothing, it searches
     * again in the default namespace, and returns the first match or null.
     */
    public Element getActionElement( Element eventHandler ) {
    	if(eventHandler!=null){
	        String namespaceUri = eventHandler.getParentNode().getNamespaceURI();
	        NodeList childElements = DOMUtil.getChildElementsByTagName( eventHandler, getFullyQualifiedTagName( namespaceUri, "this.action" ) );
	        if( ( !StringUtil.equals( getNamespaceUri(), namespaceUri ) && childElements == null ) || childElements.getLength() == 0 ) {
	            childElements = DOMUtil.getChildElementsByTagName( eventHandler, getFullyQualifiedTagName( this.getNamespaceUri(), "this.action" ) );
	        }
	        if( childElements != null && childElements.getLength() != 0 ) {
	            return (Element)childElements.item( 0 );
	        }
	        return null;
    	}else{
    		return null;
    	}
    }

    /**
     * Uses the same two-step namespace search as getActionElement, here for this.script.
     */
    public Element getScriptElement( Element eventHandler ) {
    	if(eventHandler!=null){
	        String namespaceUri = eventHandler.getParentNode().getNamespaceURI();
	        NodeList childElements = DOMUtil.getChildElementsByTagName( eventHandler, getFullyQualifiedTagName( namespaceUri, "this.script" ) );
	        if( ( !StringUtil.equals( namespaceUri, FormModelUtil.getNamespaceUri() ) && childElements == null ) || childElements.getLength() == 0 ) {
	            childElements = DOMUtil.getChildElementsByTagName( eventHandler, getFullyQualifiedTagName( this.getNamespaceUri(), "this.script" ) );
	        }
	        if( childElements != null && childElements.getLength() != 0 ) {
	            return (Element)childElements.item( 0 );
	        }
	        return null;
    	}else{
    		return null;
    	}
    }
    
    
    public Element createValue( Element eventHandler ) {
        Element value = createElement( "this.value" );
        eventHandler.appendChild(value);
        return value;
    }
    /**
     * Uses the same two-step namespace search as getActionElement, here for this.value.
     */
    public Element getValueElement( Element eventHandler ) {
    	if(eventHandler!=null){
	        String namespaceUri = eventHandler.getParentNode().getNamespaceURI();
	        NodeList childElements = DOMUtil.getChildElementsByTagName( eventHandler, getFullyQualifiedTagName( namespaceUri, "this.value" ) );
	        if( ( !StringUtil.equals( getNamespaceUri(), namespaceUri ) && childElements == null ) || childElements.getLength() < 1 ) {
	            childElements = DOMUtil.getChildElementsByTagName( eventHandler, getFullyQualifiedTagName( this.getNamespaceUri(), "this.value" ) );
	        }
	        if( childElements.getLength() > 0 ) {
	            return (Element)childElements.item( 0 );
	        }
    	}
        return null;
    }
    
    /**
     * Reuses the this.handlers container under the script or creates one. It then appends a new
     * handler whose renderkit attribute is set only when a client type is given.
     */
    public Element createHandler( Element script, String type, String clientType ) {
        Element handlers= getHandlersElement(script);
        if(handlers ==null)
            handlers = createHandlers( script );
        Element handler = createElement( "handler" );
    
        handler.setAttribute( "type", type );
        if( clientType != null ){
            handler.setAttribute( "renderkit", clientType );
        }
        handlers.appendChild( handler );
        return handler;
    }
    
    public Element createHandlers( Element script ) {
    	Element handlers = null;
    	
    	// A null script yields null, and nothing is created.
    	if(script!=null){
	        handlers = createElement( "this.handlers" );
	        script.appendChild( handlers );
    	}
        return handlers;
    }
    
    
    /**
     * A handler matches when its type equals the argument without regard to case and either both
     * client types are absent or the renderkit matches without regard to case. When nothing
     * matches, the script element itself is returned rather than null; null comes back only for a
     * null script.
     */
    public Element getHandler( Element script, String type, String clientType ) {
    	if(script!=null){
	        Element handlers = getHandlersElement(script);
	        if(handlers != null) {
	        	NodeList childElements = DOMUtil.getChildElementsByTagName( handlers, getFullyQualifiedTagName( getNamespaceUri(), "handler" ) );
	            for( int i = 0; i < childElements.getLength(); i++ ){
	                Element handler = (Element)childElements.item( i );
	                if(type.equalsIgnoreCase( handler.getAttribute( "type" ) )){
	                    String attributeClientType = handler.getAttribute( "renderkit" );
	                    if(( clientType == null && StringUtil.isEmpty( attributeClientType )) || ( ( clientType != null ) && clientType.equalsIgnoreCase( handler.getAttribute( "renderkit" ) ) )  ){
	                        return handler;
	                    }
	                }
	            }
	            return script;
	        }
	        return script;
    	}else{
    		return null;
    	}
    }

    /**
     * Only the first this.handlers child counts; DOM item(0) returns null when there is none.
     */
    public Element getHandlersElement( Element script){
    	if(script!=null){
	        String qualifiedTagName = getFullyQualifiedTagName( getNamespaceUri(), "this.handlers" );
	        return (Element) DOMUtil.getChildElementsByTagName( script, qualifiedTagName ).item(0);
    	}
        return null;
    }


    /**
     * True only when a handlers container exists and holds at least one handler child.
     */
    public boolean hasHandlers( Element script ) {
        Element handlers = getHandlersElement(script);
        if(handlers == null || DOMUtil.getChildElementsByTagName( handlers, getFullyQualifiedTagName( getNamespaceUri(), "handler" ) ).getLength() == 0){
            return false;
        }
        return true;
    }
    
    public boolean hasAction( Element eventHandler ) {
        if( getActionElement( eventHandler ) != null ) {
            return true;
        }
        return false;
    }
    
    public boolean hasClientScript( Element eventHandler ) {
        if( getScriptElement( eventHandler ) != null ) {
            return true;
        }
        return false;
    }
    
    public boolean hasValue( Element eventHandler) {
        if( getValueElement( eventHandler ) != null ) {
            return true;
        }
        return false;
    }
    
    /**
     * Decided only by the property's class: method-binding properties are server-only.
     */
    public boolean isServerOnlyEvent( FacesProperty property ) {
        if( property instanceof FacesMethodBindingProperty ) {
            return true;
        }
        return false;
    }
    
    /**
     * Looks up the element's own tag definition in the registry. An empty name, an unknown tag, or
     * a property that is missing or is not a method binding all give false.
     */
    public boolean isMethodBindingEvent( String eventName ) {
        if( StringUtil.isEmpty( eventName ) ) {
            return false;
        }
        boolean serverEvent = false;
        FacesDefinition facesDefinition = _registry.findDef( _element.getNamespaceURI(), _element.getLocalName() );
        if( facesDefinition != null ) {
            FacesProperty property = facesDefinition.getProperty( eventName );
            serverEvent = property instanceof FacesMethodBindingProperty;
        }
        return serverEvent;
    }
}
