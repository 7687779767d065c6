/*
 * Turns each parse-problem callback into a single handleError call that carries a numeric code
 * from the constants below, a source reference id locating the problem, and the callback's own
 * arguments packed into an Object array, mostly in parameter order. Subclasses supply handleError
 * and handleWarning, so they alone decide what a reported problem leads to. The class holds no
 * fields, so one handler can take callbacks in any order without setup. Adding a new problem kind
 * means a new code constant plus a callback that forwards it the same way.
 */
package com.ibm.xsp.page.parse;

import com.ibm.xsp.page.parse.FacesReader.ReaderContent;
import com.ibm.xsp.page.parse.FacesReader.Tag;
import com.ibm.xsp.page.parse.FacesReader.TextContent;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.FacesItemInstance;
import com.ibm.xsp.page.parse.types.FacesValueMap;
import com.ibm.xsp.page.parse.types.PersistUtil;
import com.ibm.xsp.page.parse.types.PersistenceTreeContent;
import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesDefinition;

public abstract class AbstractDeserialHandler implements DeserialHandler {
    
    //
    // Simplified error handling using the FacesReader ability to extract the sourceReferenceId information easily.
    //
    
    public static final int ROOT_IS_MARKUP = 1;
    public static final int ROOT_IS_NON_VIEW = 2;
    
    /**
     * Codes 3 to 8 report tags, attributes or values whose name or namespace matched no known
     * component, complex type or property.
     */
    public static final int UNKNOWN_COMPONENT = 3;
    public static final int UNKNOWN_COMPLEX_TYPE = 4;
    public static final int UNKNOWN_COMPONENT_XP_VALUE = 5;
    public static final int UNKNOWN_COMPONENT_F_FACET = 6;
    public static final int UNKNOWN_PROPERTY_ATTRIBUTE = 7;
    public static final int UNKNOWN_PROPERTY_TAG = 8;
    
    /**
     * Codes 9 to 17 report a known tag placed where its kind is not allowed, such as a component
     * where a complex value was expected or a facet without a key.
     */
    public static final int PRIMITIVE_PROPERTY_NOT_COMPLEX = 9;
    public static final int COMPLEX_TYPE_NOT_RENDERER = 10;
    public static final int COMPLEX_TYPE_NOT_MARKUP = 11;
    public static final int COMPLEX_TYPE_NOT_NON_PROPERTY = 12;
    public static final int RENDERER_NOT_MARKUP = 13;
    public static final int RENDERER_NOT_NON_PROPERTY = 14;
    public static final int COMPONENT_NOT_COMPLEX = 15;
    public static final int FACET_NO_KEY = 16;
    public static final int RENDERER_NOT_RENDERER = 17;
    
    /**
     * Codes 18 to 21 report bad content under a property-type tag or a facets tag.
     */
    public static final int PROPERTY_TYPE_NOT_TYPE_TAG = 18;
    public static final int PROPERTY_TYPE_NOT_MANY_TYPE_TAGS = 19;
    public static final int FACETS_NOT_TEXT = 20;
    public static final int FACETS_NOT_NON_COMPONENT_TAG = 21;
    
    /**
     * Codes 22 to 31 report property values of the wrong shape or timing, or a property given a
     * second value.
     */
    public static final int PROPERTY_NOT_PROPERTY_TAG = 22;
    public static final int PROPERTY_NOT_MAP = 24;
    public static final int PROPERTY_MAP_EXPECTED = 25;
    public static final int PROPERTY_TAG_NOT_ALLOWED = 26; 
    public static final int PROPERTY_BAD_TAG_TYPE = 27;
    public static final int PROPERTY_NOT_LOAD_TIME = 28;
    public static final int PROPERTY_NOT_RUN_TIME = 29;
    public static final int PROPERTY_NOT_PRIMITIVE = 30;
    public static final int PROPERTY_ALREADY_SET = 31;
    
    /**
     * Codes 32 to 42 report duplicate keys or ids, invalid ids, and renderer or markup tags in the
     * wrong place.
     */
    public static final int COMPONENT_ID_DUPLICATE = 32; 
    public static final int PROPERTY_KEY_DUPLICATE = 33;
    public static final int FACET_KEY_DUPLICATE = 34;
    public static final int MARKUP_NOT_NON_COMPONENT = 35;
    public static final int PROPERTY_NOT_RENDERER = 36;
    public static final int PROPERTY_NOT_MARKUP_TAG = 37;
    public static final int RENDERER_ALREADY_SET = 38; 
    public static final int COMPONENT_ID_INVALID = 39;
    public static final int RENDERER_TAG_NAME = 40;
    public static final int COMPLEX_NOT_MARKUP_TEXT = 41;
    public static final int RENDERER_NOT_MARKUP_TEXT = 42;
    
    /**
     * Codes 43 to 45 report an invalid primitive value, an unknown render kit id and an unknown
     * tag namespace.
     */
    public static final int PRIMITIVE_NOT_VALID = 43;
    public static final int RENDER_KIT_NOT_KNOWN = 44;
    public static final int UNKNOWN_TAG_NAMESPACE = 45;
    
    /**
     * Codes 46 and 47 report a required property left unset; both point at the parent tag, since
     * the missing value has no position of its own.
     */
    public static final int COMPONENT_REQUIRED_PROPERTY = 46;
    public static final int COMPLEX_REQUIRED_PROPERTY = 47;
    
    
    /**
     * errorCode is one of the constants above; sourceRef may be null, as when getItemSourceRef
     * finds no known value kind; args holds the callback's arguments for building a message.
     */
    protected abstract void handleError(int errorCode, String sourceRef, Object[] args);
    protected abstract void handleWarning(int errorCode, String sourceRef, Object[] args);
    
    /**
     * The duplicate is located at the facet key's text rather than at the added component, so the
     * message points at the repeated name.
     */
    public void handleFacetKeyDuplicate(ComponentElement parent, TextContent key, ComponentElement added) {
        handleError(FACET_KEY_DUPLICATE, key.getSourceReferenceId(), new Object[]{parent,key,added});
    }
    /**
     * The position comes from the newly added value, so it is null when that value is neither a
     * binding, a primitive nor an instance.
     */
    public void handlePropertyKeyDuplicate(FacesInstance owner, String propName, FacesValueMap parent, String key,FacesItemInstance added) {
        handleError(PROPERTY_KEY_DUPLICATE, getItemSourceRef(added), new Object[]{owner,propName,parent,key,added});
    }
    /**
     * Tries binding, then primitive, then instance values in turn and returns the source reference
     * id of the first kind that matches; any other content yields null.
     */
    protected String getItemSourceRef(PersistenceTreeContent added) {
        if(PersistUtil.isBindingValue(added)) {
            return PersistUtil.getAsBinding(added).getSourceReferenceId();
        }
        if(PersistUtil.isPrimitiveValue(added)) {
            return PersistUtil.getAsPrimitive(added).getSourceReferenceId();
        }
        if(PersistUtil.isInstanceValue(added)) {
            return PersistUtil.getAsInstance(added).getSourceReferenceId(); 
        }
        return null;
    }
    
    public void handleComponentIdDuplicate(Tag parentTag, String id, String tagName, ComponentElement element) {
        handleError(COMPONENT_ID_DUPLICATE, tagName, new Object[]{parentTag, id, tagName, element});
    }
    public void handleComponentIdInvalid(Tag parentTag, String id, String tagName, ComponentElement element) {
        handleError(COMPONENT_ID_INVALID, tagName, new Object[]{parentTag,id,tagName,element}); 
    }
    /**
     * Both root checks are located at the root tag itself, and the element or definition goes
     * along in args for the message.
     */
    public void handleRootIsMarkup(Tag tag, MarkupTagElement element) {
        handleError( ROOT_IS_MARKUP, tag.getSourceReferenceId(), new Object[]{tag,element});
    }
    public void handleRootIsNonView(Tag tag, ComponentElement element, FacesDefinition def) {
        handleError( ROOT_IS_NON_VIEW, tag.getSourceReferenceId() , new Object[]{tag,element,def});
    }
    /**
     * The unknown-tag callbacks below pass only the tag, since no definition was found to add.
     */
    public void handleUnknownComponentTag(Tag tag) {
        handleError( UNKNOWN_COMPONENT, tag.getSourceReferenceId(), new Object[]{tag});
    }
    public void handleUnknownComplexTypeTag(Tag tag) {
        handleError( UNKNOWN_COMPLEX_TYPE, tag.getSourceReferenceId(), new Object[]{tag});
    }
    public void handleUnknownComponentXpValue(Tag tag) {
        handleError( UNKNOWN_COMPONENT_XP_VALUE, tag.getSourceReferenceId() , new Object[]{tag} );
    }
    public void handleUnknownComponentFFacet(Tag tag) {
        handleError( UNKNOWN_COMPONENT_F_FACET,  tag.getSourceReferenceId(), new Object[]{tag} );
    }
    /**
     * The attribute's position is taken from its owning tag, while the uri, name and text content
     * travel in args.
     */
    public void handleUnknownPropertyAttribute(Tag tag, String uri, String name, TextContent content) {
        handleError( UNKNOWN_PROPERTY_ATTRIBUTE, tag.getSourceReferenceId(), new Object[]{tag,uri,name,content} );
    }
    public void handleUnknownPropertyTag(Tag targetTag, String tagUrl ) {
        handleError( UNKNOWN_PROPERTY_TAG, targetTag.getSourceReferenceId(), new Object[]{targetTag,tagUrl} );
    }
    public void handlePrimitiveNotComplex(Tag tag, String uri, FacesDefinition targetDef) {
        handleError( PRIMITIVE_PROPERTY_NOT_COMPLEX, tag.getSourceReferenceId(), new Object[]{tag,uri,targetDef} );
    }
    public void handleComplexNotRenderer(Tag tag, FacesDefinition def) {
        handleError( COMPLEX_TYPE_NOT_RENDERER, tag.getSourceReferenceId(), new Object[]{tag,def} );
    }
    public void handleComplexTypeNotMarkup(Tag tag, FacesDefinition def) {
        handleError( COMPLEX_TYPE_NOT_MARKUP, tag.getSourceReferenceId(), new Object[]{tag,def} );
    }
    public void handleComplexTypeNotNonProperty(Tag tag, FacesDefinition def) {
        handleError( COMPLEX_TYPE_NOT_NON_PROPERTY, tag.getSourceReferenceId(), new Object[]{tag,def} );
    }
    public void handleRendererNotMarkup(Tag tag, String facesPropertyName, String id, String rendererType) {
        handleError( RENDERER_NOT_MARKUP, tag.getSourceReferenceId(), new Object[]{tag,facesPropertyName,id,rendererType} );
    }
    public void handleRendererNotNonProperty(Tag tag, String facesPropertyName, String id, String rendererType) {
        handleError( RENDERER_NOT_NON_PROPERTY, tag.getSourceReferenceId(), new Object[]{tag,facesPropertyName,id,rendererType} );
    }
    /**
     * uri, complex type id and property name go along so the message can name the renderer
     * property that was misused.
     */
    public void handleRendererNotRenderer(Tag tag, String uri, String complexType, String propName) {
        handleError( RENDERER_NOT_RENDERER, tag.getSourceReferenceId(), new Object[]{tag,uri,complexType,propName} );
    }
    public void handleComponentNotComplex(Tag tag) {
        handleError( COMPONENT_NOT_COMPLEX, tag.getSourceReferenceId() , new Object[]{tag});
    }
    public void handlePropertyTypeNotTypeTag(Tag tag, String uri, FacesDefinition tagDef) {
        handleError( PROPERTY_TYPE_NOT_TYPE_TAG, tag.getSourceReferenceId(), new Object[]{tag,uri,tagDef} );
    }
    public void handlePropertyTypeNotManyTypeTags(Tag tag, String uri, FacesDefinition tagDef) {
        handleError( PROPERTY_TYPE_NOT_MANY_TYPE_TAGS, tag.getSourceReferenceId(), new Object[]{tag,uri,tagDef} );
    }
    /**
     * The key-less facet is located at its tag, with the component element and the target instance
     * in args.
     */
    public void handleFacetNoKey(Tag tag, ComponentElement element, FacesInstance target) {
        handleError( FACET_NO_KEY, tag.getSourceReferenceId(), new Object[]{tag,element,target} );
    }
    /**
     * Stray text inside facets is located at the text content itself, not at the surrounding tag.
     */
    public void handleFacetsNotText(TextContent content, FacesInstance inst) {
        handleError( FACETS_NOT_TEXT, content.getSourceReferenceId(), new Object[]{content,inst} );
    }
    public void handleFacetsNotNonComponentTag(Tag tag, FacesDefinition fdef) {
        handleError( FACETS_NOT_NON_COMPONENT_TAG, tag.getSourceReferenceId(), new Object[]{tag,fdef} );
    }
    public void handlePropertyNotPropertyTag(Tag tag, String uri, FacesDefinition fdef) {
        handleError( PROPERTY_NOT_PROPERTY_TAG, tag.getSourceReferenceId(), new Object[]{tag,uri,fdef} );
    }
    /**
     * ReaderContent can be a tag or text, so the position is that of whichever content carried the
     * wrong-shaped value.
     */
    public void handlePropertyNotMap(FacesInstance inst, String propName,FacesItemInstance value, ReaderContent content) {
        handleError( PROPERTY_NOT_MAP, content.getSourceReferenceId(), new Object[]{inst,propName,value,content} );
    }
    public void handlePropertyMapExpected(FacesInstance inst, String propName, FacesItemInstance value, ReaderContent content) {
        handleError( PROPERTY_MAP_EXPECTED, content.getSourceReferenceId(), new Object[]{inst,propName,value,content});
    }
    public void handlePropertyTagNotAllowed(FacesInstance inst, String propName, FacesItemInstance value, Tag tag) {
        handleError( PROPERTY_TAG_NOT_ALLOWED, tag.getSourceReferenceId(), new Object[]{inst,propName,value,tag} );
    }
    /**
     * Here args start with the uri, then property name, instance and tag, unlike the tag-first
     * order of most callbacks.
     */
    public void handlePropertyBadTypeTag(String uri, String propName, FacesInstance inst, Tag tag) {
        handleError( PROPERTY_BAD_TAG_TYPE, tag.getSourceReferenceId(), new Object[]{uri,propName,inst,tag} );
    }
    /**
     * For the load-time and run-time checks, args start with the property name, then the value,
     * instance and text; a subclass reading args by index must follow this order.
     */
    public void handlePropertyNotLoadTime(String propName, FacesItemInstance value, FacesInstance inst, TextContent content) {
        handleError( PROPERTY_NOT_LOAD_TIME, content.getSourceReferenceId(), new Object[]{propName,value,inst,content} );
    }
    public void handlePropertyNotRunTime(String propName, FacesItemInstance value, FacesInstance inst, TextContent content) {
        handleError( PROPERTY_NOT_RUN_TIME, content.getSourceReferenceId(), new Object[]{propName,value,inst,content} );
    }
    public void handlePropertyNotPrimitive(String propName, FacesItemInstance value, FacesInstance inst, TextContent content) {
        handleError( PROPERTY_NOT_PRIMITIVE, content.getSourceReferenceId(), new Object[]{propName,value,inst,content} );
    }
    public void handlePrimitiveObjectNotValid(String propName, FacesItemInstance value, FacesInstance inst, TextContent content, String method) {
        handleError( PRIMITIVE_NOT_VALID, content.getSourceReferenceId(), new Object[]{propName,value,inst,content} );
    }
    
    /**
     * The position is that of the content carrying the second value for the same property.
     */
    public void handlePropertyAlreadySet(String propName, FacesItemInstance value, FacesInstance inst, ReaderContent content) {
        handleError( PROPERTY_ALREADY_SET, content.getSourceReferenceId(), new Object[]{propName,value,inst,content} );
    }
    /**
     * The markup element is located at its parent tag's position, and the element comes first in
     * args.
     */
    public void handleMarkupNotNonComponent(MarkupTagElement markupElement, Tag parentTag) {
        handleError( MARKUP_NOT_NON_COMPONENT, parentTag.getSourceReferenceId(), new Object[]{markupElement,parentTag} );
    }
    public void handlePropertyNotRenderer(Tag tag, FacesInstance context, String propName) {
        handleError( PROPERTY_NOT_RENDERER, tag.getSourceReferenceId(), new Object[]{tag,context,propName} );
    }
    public void handlePropertyNotMarkupTag(Tag tag, FacesInstance context, String propName) {
        handleError( PROPERTY_NOT_MARKUP_TAG, tag.getSourceReferenceId(), new Object[]{tag,context,propName} );
    }
    /**
     * Reported when a component already holds a renderer for the same render kit id; the kit id is
     * passed in args.
     */
    public void handleRendererAlreadySet(Tag tag, ComponentElement target, String renderKitId) {
        handleError( RENDERER_ALREADY_SET, tag.getSourceReferenceId(), new Object[]{tag,target,renderKitId} );
    }   
    public void handleRendererTagName(Tag tag, FacesComponentDefinition target) {
        handleError( RENDERER_TAG_NAME, tag.getSourceReferenceId(), new Object[]{tag,target} );
    }
    public void handleComplexNotMarkupText(TextContent content, FacesComplexDefinition target) {
        handleError( COMPLEX_NOT_MARKUP_TEXT, content.getSourceReferenceId(), new Object[]{content,target});
    }
    public void handleRendererNotMarkupText(TextContent content, FacesComponentDefinition target, String attrName) {
        handleError( RENDERER_NOT_MARKUP_TEXT, content.getSourceReferenceId(), new Object[]{content,target,attrName});
    }
    /**
     * The unknown kit id is located at the parent tag that named it.
     */
    public void handleRenderKitNotKnown(Tag parentTag, String renderKitId) {
        handleError( RENDER_KIT_NOT_KNOWN, parentTag.getSourceReferenceId(), new Object[]{parentTag,renderKitId});
    }
    /**
     * The element that owns the tag is passed first in args, ahead of the tag with the
     * unrecognised namespace.
     */
    public void handleUnknownTagNamespace(FacesElement element, Tag tag) {
        handleError( UNKNOWN_TAG_NAMESPACE, tag.getSourceReferenceId(), new Object[]{element,tag});
    }
    
    public void handleComponentRequiredProperty(Tag parentTag, ComponentElement element, String propertyName) {
        handleError( COMPONENT_REQUIRED_PROPERTY, parentTag.getSourceReferenceId(), new Object[]{parentTag,element,propertyName});
    }
    public void handleComplexRequiredProperty(Tag parentTag, FacesInstance instance, String propertyName) {
        handleError( COMPLEX_REQUIRED_PROPERTY , parentTag.getSourceReferenceId(), new Object[]{parentTag,instance,propertyName});
    }

}
