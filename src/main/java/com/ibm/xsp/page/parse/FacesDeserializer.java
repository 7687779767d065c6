package com.ibm.xsp.page.parse;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.page.FacesPageException;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.FacesPrimitiveInstance;
import com.ibm.xsp.page.parse.types.PassThroughAttribute;
import com.ibm.xsp.page.parse.types.PropertyAccessRendererWrapper;
import com.ibm.xsp.page.parse.types.RendererPropertyInfo;
import com.ibm.xsp.page.parse.types.RendererPropertyInfoImpl;
import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesContainerProperty;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesRegistry;
import com.ibm.xsp.registry.FacesRenderKitLibrary;
import com.ibm.xsp.registry.FacesRendererDefinition;
import com.ibm.xsp.registry.RegistryUtil;
import com.ibm.xsp.registry.parse.ParseUtil;
import com.ibm.xsp.util.NullArgumentException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.faces.component.UIViewRoot;

/**
 * Reads XPages XML files and creates elements from the registry information.
 * Element trees are objects derived either from FacesElement or FacesInstance.
 */
public class FacesDeserializer {

    // The parser (handler) is used to handle errors when parsing the files
    public static final String OPTION_ERROR_HANDLER = "errorHandler";
    // Whether to allow non xhtml namespaced markup tags
    public static final String OPTION_ALLOW_NAMESPACED_MARKUP_TAGS = "allowNamespacedMarkupTags";
    
    // Old faces-config definition of xmlns:xp and the header xp:facet
    private static final String OLD_FACET_TAG_NAMESPACE = "http://www.ibm.com/xsp/jsf/core";
    private static final String OLD_FACET_TAG_NAME = "facet";
    
    private static final String XHTML_NAMESPACE = "http://www.w3.org/1999/xhtml";

    protected class PageInfo {

        private ComponentIdList _idList;

        private PageInfo() {
            _idList = new ComponentIdList();
        }

        public ComponentIdList getIdList() {
            return _idList;
        }
    }

    protected final FacesRegistry _facesRegistry;
    private final DeserialHandler _handler;
    // Default true
    private final boolean _allowNamespacedMarkupTags;

    // =========================================================
    // Constructor
    // =========================================================

    public FacesDeserializer(final FacesRegistry facesRegistry) {
        // The cast picks the Map constructor over the DeserialHandler one, since a bare null would
        // be ambiguous.
        this(facesRegistry, (Map<String,Object>)null);
    }
    public FacesDeserializer(final FacesRegistry facesRegistry, DeserialHandler handler) {
        this(facesRegistry, createHandlerOption(handler));
    }
    private static Map<String,Object> createHandlerOption(DeserialHandler handler) {
        Map<String,Object> map = new HashMap<String,Object>(1);
        map.put(OPTION_ERROR_HANDLER, handler);
        return map;
    }
    public FacesDeserializer(final FacesRegistry facesRegistry, Map<String,Object> options) {
        _facesRegistry = facesRegistry;
        // The field is assigned before the null check, but the exception stops construction, so no
        // instance ever holds a null registry.
        if (facesRegistry == null)
            throw new NullArgumentException(FacesRegistry.class);
        if(options == null) {
            options = Collections.emptyMap();
        }
        // Get the handler, or create a default
        DeserialHandler handler = (DeserialHandler)options.get(OPTION_ERROR_HANDLER);
        // A missing or null handler option falls back to the default handler, so _handler is never
        // null after construction.
        if(handler==null) {
            _handler = new DefaultDeserialHandler();
        } else {
            _handler = handler;
        }
        // Read the extra options
        Boolean namespacedtags = (Boolean)options.get(OPTION_ALLOW_NAMESPACED_MARKUP_TAGS);
        // Only a missing option means the default true; a non-Boolean value would fail the cast
        // above with a ClassCastException.
        if(namespacedtags==null) {
            _allowNamespacedMarkupTags = true; // Default is to allow
        } else {
            _allowNamespacedMarkupTags = namespacedtags;
        }
    }

    // =========================================================
    // Parsing methods
    // =========================================================

    public ComponentElement readRoot(final FacesReader reader) throws FacesPageException {
        // The real root is read as if it were content of a markup tag, so that text, markup and
        // component roots all go through one path; the first child of this dummy is the page root.
        MarkupTagElement tag = createDummyMarkupTag();
        MarkupTagElement rootTag = tag;
        PageInfo pageInfo = new PageInfo();
        // This should return the one root elem
        readMarkupTagContents(pageInfo, rootTag, reader.getRootTag());
        // Get the first element inside the "Dummy" tag
        FacesElement element = null;
        // The dummy tag has no children when the root content was whitespace-only text, a rejected
        // tag, or a component whose definition was not found; element then stays null.
        if(rootTag.getChildren().size() > 0){
        	element = rootTag.getChildren().get(0);
        }
        if (element == null) {
            // _handler is always set by the constructor, so this branch is not taken and an empty
            // root returns null without an exception.
            if (_handler == null) {
                final String msg = ResourceHandler.getString("FacesDeserializer.Therootofthepagecannotbenull");
                throw new IllegalArgumentException(msg);
            }
            return null;
        }
        if (element instanceof MarkupTagElement) {
            MarkupTagElement markup = (MarkupTagElement) element;
            _handler.handleRootIsMarkup(reader.getRootTag(), markup);
            return null;
        }
        if (element instanceof ComponentElement) {
            ComponentElement instance = (ComponentElement) element;
            FacesDefinition def = instance.getDefinition();
            // Only a view-root component (UIViewRoot or a subclass) is returned; any other
            // component at the root is reported to the handler and the page yields null.
            if(UIViewRoot.class.isAssignableFrom(def.getJavaClass())) {
                return instance;
            }
            _handler.handleRootIsNonView(reader.getRootTag(), instance, def);
            return null;
        }
        
        final String msg = StringUtil.format(ResourceHandler.getString("FacesDeserializer.TherootwasofanunexpectedtypeItisa"), element.getClass().getName(), element);
        throw new IllegalArgumentException(msg);
    }

	
	/* Create a dummy markup element that we can use to house any element that is returned from
	 * readMarkupTagContents
	 */
	private MarkupTagElement createDummyMarkupTag(){
		// Empty name with null namespace and prefix: the tag is never added to a tree, it only
		// collects the children read into it.
		return new MarkupTagElement("",null,null);
	}

    /*
     * This method reads one piece of content inside a component tag.
     * 
     * Given a renderer tag, it reads the renderer values for the parent component
     * Given an xp-children tag, it reads each child content into the parent
     *   and returns Boolean.FALSE
     * Given an xp-facets tag, it reads each sub-tag as a facet of the parent
     *   and returns Boolean.TRUE
     * Given an xp-property tag, it returns the PropertyHandler
     * Given any other known tag, it returns the new component element
     * Markup tags and text are added to the parent as markup elements
     */
    protected Object readComponentContents(PageInfo pageInfo, FacesReader.ReaderContent content, ComponentElement parent, FacesInstance parentInstance) {
        // Anything that is not a tag is taken to be text content; the cast fails for any other
        // content kind.
        if (SerializationUtil.isTag(content)) {
            FacesReader.Tag tag = (FacesReader.Tag)content;
            if (isKnownNamespace(tag)) {
                if(isRendererTag(tag)) {
                    return readRendererTag(tag, parent, parentInstance);
                }
                else if (SerializationUtil.isChildrenTag(tag)) {
                    // Children of the children tag are read into the same parent, as if they were
                    // written directly inside the component.
                    for (FacesReader.ReaderContent c : tag.getChildIterable()) {
                        readComponentContents(pageInfo, c, parent, parentInstance);
                    }
                    // The return values tell the caller what was read: FALSE for children, TRUE
                    // for facets, a handler for a property tag, an instance otherwise.
                    return Boolean.FALSE;
                }                                                       
                else if (SerializationUtil.isFacetsTag(tag)) {
                    return readFacetsTag(pageInfo, tag, parent, parentInstance);
                }
                // This is "<this.property>" syntax for property tag
                else if(SerializationUtil.isPropertyTag(tag)) {
					return readPropertyTag(tag, parent, parentInstance);
                }
                else {
				    return readComponentInstance(pageInfo, tag, parent, false);
				}
            }
            else {
                return readMarkupTag(pageInfo, tag, parent);
            }
        }
        return readMarkupText((FacesReader.TextContent)content, parent);
    }

    /*
     * This method checks the namespace and tag in order to determine
     *   if the element can be converted to a component element
     * 
     * Returning true means we will be able to convert to a component element
     */
    protected boolean isComponentTag(FacesRegistry registry, FacesInstance parentInstance, FacesReader.Tag tag) {
        // Order matters: renderer tags are excluded first because they sit in a known namespace
        // yet are not components.
        if (isRendererTag(tag)) {
            return false;
        }
        if (!isKnownNamespace(tag)) {
            return false;
        }
        if (SerializationUtil.isFacetsTag(tag)) {
            return false;
        }
        if(SerializationUtil.isPropertyTag(tag)) {
			return false;
        }
        return true;
    }

    /*
     * This method will read the full element of a xp-value tag.
     * For example, <xp:value>this.something</xp:value>,
     *   the content of the xp-value tag is "this.something"
     */
    protected String readValueTag(FacesReader.Tag childtag, FacesInstance parent, PropertyHandler property) {
        FacesReader.TextContent textChild = childtag.getText();
        //xp:value contains one simple textnode
        if (textChild == null) {
            return null;
        }
        // With no key the text replaces the property value; with a key it is put under that key,
        // as for a map-valued property.
        if (StringUtil.isEmpty(SerializationUtil.getKey(childtag))) {
            property.setValue(parent, textChild);
        }
        else {
            property.putValue(parent, SerializationUtil.getKey(childtag), textChild);
        }
        return textChild.getText();
    }

    /*
     * Read the information inside a markup to a renderer property,
     *   then create a FacesInstance and set it as renderer.
     */
    protected FacesInstance readRendererTag(FacesReader.Tag rendertag, ComponentElement parent, FacesInstance parentInstance) throws FacesPageException {
        // A renderer tag needs the instance of the component it configures; a null here is a
        // programming error, not a page error.
        if (parentInstance == null) {
            throw new NullArgumentException(FacesInstance.class);
        }
        FacesComponentDefinition compdef = parent.getDefinition();
        FacesRenderKitLibrary rkdef = getRenderKitLibrary(rendertag, compdef);
        if (rkdef == null) {
            return null;
        }
        // rendererDef may be null when the kit has no renderer for this component family and type;
        // the property info accepts that.
        FacesRendererDefinition rendererDef = getRendererDefinition(rkdef, compdef);
        // Check if already done
        String rendererKitId = rkdef.getRenderKitId();
        // Each render kit may be set only once per component; a second renderer tag for the same
        // kit is reported and ignored.
        if (parent.isRendererValueSet(rendererKitId)) {
            _handler.handleRendererAlreadySet(rendertag, parent, rkdef.getRenderKitId());
            return null;
        }
        // Build a pass-through attribute for this tag
        PassThroughAttribute tag = new PassThroughAttribute(rendertag.getNamespaceURI(), rendertag.getNamespacePrefix(), rendertag.getName());
        RendererPropertyInfo rendererpropinfo = new RendererPropertyInfoImpl(compdef, rendererKitId, tag, rendererDef);
        FacesInstance rendererInstance = createTagInstance(rendertag, null, rendererpropinfo);
        // Set itself as kitInstance
        ((RendererPropertyInfoImpl)rendererpropinfo).setKitTagInstance(rendererInstance);
        parent.setRendererValue(rendererpropinfo, rendererInstance);
        for (FacesReader.ReaderContent c : rendertag.getChildIterable()) {
            readRendererTagContents(parent, rendererInstance, rendertag, c);
        }
        return rendererInstance;
    }

    protected boolean isRendererTag(FacesReader.Tag tag) {
        return SerializationUtil.isRendererTag(tag, _facesRegistry);
    }

    protected FacesRenderKitLibrary getRenderKitLibrary(FacesReader.Tag tag, FacesComponentDefinition def) {
        String tn = def.getTagName();
        // A wrong prefix is only reported; parsing goes on and still takes the kit id from after
        // the first dot.
        if (!tag.getName().startsWith(tn + '.')) {
            _handler.handleRendererTagName(tag, def);
        }
        
        String rendererTag = tag.getName();
        // The kit id is everything after the first dot, e.g. "inputText.html" gives "html"; with
        // no dot the whole name is used, since indexOf returns -1.
        String renderKitId = rendererTag.substring(rendererTag.indexOf('.') + 1);
        FacesRenderKitLibrary rkLib = _facesRegistry.getRenderKitLibrary(renderKitId);
        if(rkLib==null) {
            // Get by alias
            rkLib = RegistryUtil.getRenderKitByAlias(_facesRegistry, renderKitId);
        }
        if (rkLib==null) {
            _handler.handleRenderKitNotKnown(tag, renderKitId);
        }
        return rkLib;
    }

    private FacesRendererDefinition getRendererDefinition(FacesRenderKitLibrary rkLib, FacesComponentDefinition compdef) {
        FacesRendererDefinition rendererDef = rkLib.getRenderer(RegistryUtil.getRendererKey(compdef.getComponentFamily(),
                compdef.getRendererType()));
        if (rendererDef == null) {
            if(CoreLogger.get().isTraceDebugEnabled()) {
                CoreLogger.get().traceDebugp(this, "getRendererDefinition", "No renderer definition for renderKit "+rkLib.getRenderKitId()+" and component "+ParseUtil.getTagRef(compdef), new Object[0]);
            }
        }
        return rendererDef;
    }

    private FacesDefinition getDefinitionForTag(FacesReader.Tag tag, FacesInstance parentInstance, PropertyHandler property, final boolean componentDefOnly) {
        // An xsi:type on the tag takes precedence over the lookup by namespace and name.
        FacesDefinition def = tag.getXsiTypeDefinition(_facesRegistry);
        if (def == null) {
            def = _facesRegistry.findDef(tag.getNamespaceURI(), tag.getName());
        }
        // For complex property tags, try and get the property definition for this tag
        if ((!componentDefOnly) && (def == null) && (parentInstance != null) && (property != null)) {
            // This is a complex data object
            FacesProperty propertyDef = parentInstance.getFacesPropertyType(property.getName(), tag.getNamespaceURI());
            if (propertyDef instanceof FacesDefinition) {
                def = (FacesDefinition) propertyDef;
                // A single-typed property must be written with that type's own tag name; any other
                // tag is reported and rejected.
                if (!def.getTagName().equals(tag.getName())) {
                    _handler.handlePropertyTypeNotTypeTag(tag, property.getName(), (FacesDefinition) propertyDef);
                    return null;
                }
            }
            else if (propertyDef instanceof FacesContainerProperty) {
                // Array types
                FacesContainerProperty ctrProp = (FacesContainerProperty) propertyDef;
                // For a container property the item type is matched instead; non-definition item
                // types leave def unchanged.
                if (ctrProp.getItemProperty() instanceof FacesDefinition) {
                    FacesDefinition itemDef = (FacesDefinition) ctrProp.getItemProperty();
                    if (!itemDef.getTagName().equals(tag.getName())) {
                        _handler.handlePropertyTypeNotManyTypeTags(tag, property.getName(), itemDef);
                        return null;
                    }
                    def = itemDef;
                }
            }
        }

        // return definition
        if (def != null && def.isTag()) {
            return def;
        }
        
        // fall back
        if(componentDefOnly && OLD_FACET_TAG_NAME.equals(tag.getName()) && OLD_FACET_TAG_NAMESPACE.equals(tag.getNamespaceURI())) {
            // The old faces-config defines "xmlns:xp & the header xp:facet" which is no longer valid
            _handler.handleUnknownComponentFFacet(tag);
            return null;
        }
        
        // A value tag read where a component is expected gets its own message before the generic
        // one.
        if(componentDefOnly && SerializationUtil.isValueTag(tag)) {
            // An xp:value tag is not a component tag
            _handler.handleUnknownComponentXpValue(tag);
            return null;
        }
        
        // No definition... So we find out why
        if(componentDefOnly) {
            _handler.handleUnknownComponentTag(tag);
        }
        else {
            _handler.handleUnknownComplexTypeTag(tag);
        }
        return null;
    }

    protected FacesInstance readComplexInstance(FacesReader.Tag tag, ComponentElement parent, FacesInstance parentInstance, PropertyHandler property) throws FacesPageException {
        FacesDefinition def = getDefinitionForTag(tag, parentInstance, property, false);
        if (def == null) {
            return null;
        }

        // The instance is built before the primitive check, so a rejected primitive still costs
        // one instance that is then dropped.
        FacesInstance instance = createTagInstance(tag, def, null);

        if (property != null) {
            // A primitive property cannot hold a complex object; the tag is reported and nothing
            // is set.
            if(property.isPrimitive()) {
                _handler.handlePrimitiveNotComplex(tag, property.getName(), def);
                return null;
            }
    
            if (parentInstance != null) {
                String key = SerializationUtil.getKey(tag);
                if (StringUtil.isEmpty(key)) {
                    property.setValue(parentInstance, instance, tag);
                }
                else {
                    property.putValue(parentInstance, key, instance, tag);
                }
            }
        }
        
        for (FacesReader.ReaderContent c : tag.getChildIterable()) {
            readComplexInstanceContents(parent, instance, tag, c);
        }
        // Required properties are checked after all children are read, since children may set
        // them; a null element marks a complex instance.
        checkRequiredPropsOnDef(instance, tag, null);
        return instance;
    }

    /**
     * This method takes xml information from the ReaderContent
     * and puts it into a complex type instance, either through
     * a property tag or through the default property of the
     * complex type.
     **/
    protected void readComplexInstanceContents(ComponentElement parent, FacesInstance instance, FacesReader.Tag tag, FacesReader.ReaderContent tagcontent) {
        if (!SerializationUtil.isTag(tagcontent)) {
            FacesReader.TextContent textcontent = (FacesReader.TextContent) tagcontent;
            String value = textcontent.getText();
            // Whitespace between child tags is ignored everywhere in complex contents.
            if (SerializationUtil.isWhitespace(value)) {
                return;
            }
            // Find the default value - if none , then this cannot be handled
            FacesComplexDefinition complexDef = instance.getFacesComplexDefinition();
            FacesProperty def = complexDef.getDefaultFacesProperty();
            if (def != null) {
                // Non-blank text is passed to the default property of the complex type, if it has
                // one.
                readDefaultProperty(tag, tagcontent, parent, instance, def);
                return;
            }
            _handler.handleComplexNotMarkupText(textcontent, complexDef);
            return;
        }
        FacesReader.Tag child_tag = (FacesReader.Tag) tagcontent;
        if (isRendererTag(child_tag)) {
            _handler.handleComplexNotRenderer(child_tag, instance.getFacesComplexDefinition());
            return;
        }
        if (!isKnownNamespace(child_tag)) {
            _handler.handleComplexTypeNotMarkup(child_tag, instance.getFacesComplexDefinition());
            return;
        }
        if (!SerializationUtil.isPropertyTag(child_tag)) {
            // See if there's a default property for this complex object)
            FacesProperty def = instance.getFacesDefaultProperty();
            if (def != null) {
                // A non-property tag is treated as the value of the default property; the tag is
                // both the context and the content here.
                readDefaultProperty(child_tag, child_tag, parent, instance, def);
                return;
            }
            _handler.handleComplexTypeNotNonProperty(child_tag, instance.getFacesComplexDefinition());
            return;
        }
        readPropertyTag(child_tag, parent, instance);
    }

    /**
     * This method helps us to get the xml information from
     * tagcontent then put them to component parent 
     * renderer wrapper
     **/
    protected void readRendererTagContents(ComponentElement parent, FacesInstance rendererInstance, FacesReader.Tag tag, FacesReader.ReaderContent tagcontent) {
        // Renderer tags take only property tags; text, nested renderer tags, markup and other tags
        // are each reported and skipped.
        if (!SerializationUtil.isTag(tagcontent)) {
            FacesReader.TextContent textcontent = (FacesReader.TextContent) tagcontent;
            if (SerializationUtil.isWhitespace(textcontent.getText())) {
                return;
            }
            PropertyAccessRendererWrapper rendererWrapper = rendererInstance.getPropertyAccessRendererWrapper();
            // the renderer only accepts child tags for properties, not markup text
            _handler.handleRendererNotMarkupText(textcontent, rendererWrapper.getFacesComponentDefinition(), rendererWrapper.getTagRef());
            return;
        }
        FacesReader.Tag child_tag = (FacesReader.Tag) tagcontent;
        if (isRendererTag(child_tag)) {
            // The renderer doesn't support renderer-type properties
            PropertyAccessRendererWrapper rendererWrapper = rendererInstance.getPropertyAccessRendererWrapper();
            _handler.handleRendererNotRenderer(child_tag, rendererWrapper.getRenderKitId(), rendererWrapper.getComponentFamily(), rendererWrapper.getRendererType());
            return;
        }
        if (!isKnownNamespace(child_tag)) {
            PropertyAccessRendererWrapper rendererWrapper = rendererInstance.getPropertyAccessRendererWrapper();
            _handler.handleRendererNotMarkup(child_tag, rendererWrapper.getRenderKitId(), rendererWrapper.getComponentFamily(), rendererWrapper.getRendererType());
            return;
        }
        if (!SerializationUtil.isPropertyTag(child_tag)) {
            PropertyAccessRendererWrapper rendererWrapper = rendererInstance.getPropertyAccessRendererWrapper();
            _handler.handleRendererNotNonProperty(child_tag, rendererWrapper.getRenderKitId(), rendererWrapper.getComponentFamily(), rendererWrapper.getRendererType());
            return;
        }
        readPropertyTag(child_tag, parent, rendererInstance);
    }

    /**
     *
     * The component instance could be the Faces View, a facet, or a component
     * inside this. 
     * It is an instance of a component. A component is a class that has 
     * its own property, making it has its own specific effect
     */
    protected ComponentElement readComponentInstance(PageInfo pageInfo, FacesReader.Tag tag, FacesElement parent, final boolean facet) throws FacesPageException {
        // Component tags never fall back to property-type lookup; componentDefOnly is true and no
        // parent or property is given.
        FacesDefinition def = getDefinitionForTag(tag, null, null, true);
        if (def == null) {
            return null;
        }
        // A complex-type tag found in component position is rejected.
        if (def instanceof FacesComplexDefinition) {
            _handler.handleComponentNotComplex(tag);
            return null;
        }

        FacesInstance instance = createTagInstance(tag, def, null);
        ComponentElement element = new ComponentElement(instance);
        // A facet is stored by its key on the parent, never added as a child; a facet without a
        // key is dropped.
        if (facet) {
            ComponentElement parentElement = (ComponentElement) parent;
            // Find the facet key
            String key = SerializationUtil.getKey(tag);
            if (StringUtil.isEmpty(key)) {
                _handler.handleFacetNoKey(tag, parentElement, instance);
                return null;
            }
            
            FacesComponentDefinition parentDef = parentElement.getDefinition();
            // The unexpected-facet check runs only with debug tracing on, and only traces; the
            // facet is still stored below.
            if(isHandleUnexpectedFacet() && parentDef.getFacet(key)==null) {
                // The facet is not defined on the def, check the renderer definitions
                boolean validrenderer = false;
                // Check the kits for this element
                for(String rendererKitId : element.getRenderKitTagKitIds()) {
                    FacesRendererDefinition rendererDef = element.getRendererInfo(rendererKitId).getRendererDefinition();
                    if(rendererDef!=null && rendererDef.getFacet(key)!=null) {
                        validrenderer = true;
                        break;
                    }
                }
                if(!validrenderer) {
                    // There are no renderers which would know about this facet
                    handleUnexpectedFacet(key, element);
                }
            }
            // Check if the key is already defined
            if (parentElement.getFacet(key) != null) {
                FacesReader.TextContent attrname = tag.getAttribute("http://www.ibm.com/xsp/core", "key");
                _handler.handleFacetKeyDuplicate(parentElement, attrname, element);
            }
            
            parentElement.putFacet(key, element);
        } else {
            parent.addElement(element);
        }

        // Children are read after the element is attached to its parent, so nested ids are checked
        // before this element's own id.
        for (FacesReader.ReaderContent c : tag.getChildIterable()) {
            readComponentContents(pageInfo, c, element, instance);
        }

        // Now check the id
        ComponentIdList idList = pageInfo.getIdList();
        String[] compAttrInfo = idList.getIdAndRef(element);
        if (idList.isInvalidId(compAttrInfo)) {
            _handler.handleComponentIdInvalid(tag, compAttrInfo[0], compAttrInfo[1], element);
        }
        else if (idList.addComponent(compAttrInfo)) {
            _handler.handleComponentIdDuplicate(tag, compAttrInfo[0], compAttrInfo[1], element);
        }
        
        checkRequiredPropsOnDef(instance, tag, element);

        return element;
    }
    private void checkRequiredPropsOnDef(FacesInstance instance, FacesReader.Tag tag, ComponentElement element) {
		// Check for required properties that were not set
		for(String reqPropName : instance.getFacesPropertyNames()) {
		    FacesProperty reqProp = instance.getFacesProperty(reqPropName);
		    // A property counts as missing only when it is required and was never set on the
		    // instance.
		    if(reqProp.isRequired() && !instance.isSet(reqProp.getName())) {
		        String propName = reqProp.getName();
		        if(element!=null) {
	                _handler.handleComponentRequiredProperty(tag, element, propName);
		        }
		        else {
		            _handler.handleComplexRequiredProperty(tag, instance, propName);
		        }
		    }
		}
        
    }

    /**
     * Trace of unexpected facet
     */
    private boolean isHandleUnexpectedFacet() {
        // The unexpected-facet check costs a loop over render kits, so it runs only when its trace
        // would be written.
        return CoreLogger.get().isTraceDebugEnabled();
    }
    private void handleUnexpectedFacet(String facetName, ComponentElement parentElement) {
        if(CoreLogger.get().isTraceDebugEnabled()) {
            String tagRef = ParseUtil.getTagRef(parentElement.getDefinition());
            String msg = "Encountered an unexpected facet named "+facetName+", on the tag "+tagRef+".";
            CoreLogger.get().traceDebugp(this, "readComponentInstance", msg, new Object[0]);
        }
    }

    protected PropertyHandler readPropertyTag(FacesReader.Tag tag, ComponentElement parent, FacesInstance instance) throws FacesPageException {
        if (instance == null) {
            throw new NullArgumentException(FacesInstance.class);
        }
        // The property name comes from the tag, e.g. "this.value" names "value"; an unknown name
        // is reported and null returned.
        FacesProperty def = instance.getFacesProperty(SerializationUtil.getPropertyName(tag));
        if (def == null) {
            _handler.handleUnknownPropertyTag(tag, instance.getTagRef());
            return null;
        }
        PropertyHandler property = new PropertyHandler(def, _handler);
        for (FacesReader.ReaderContent c : tag.getChildIterable()) {
            readPropertyTagContents(parent, instance, property, c);
        }
        return property;
    }

    private PropertyHandler readDefaultProperty(final FacesReader.Tag tag, FacesReader.ReaderContent tagcontent, ComponentElement parent, FacesInstance parentInstance,
            FacesProperty def) {
        // Default-property reading needs a real property; callers check for null first.
        if (def == null) {
            throw new NullArgumentException(FacesProperty.class);
        }
        PropertyHandler property = new PropertyHandler(def, _handler);
        readPropertyTagContents(parent, parentInstance, property, tagcontent);
        return property;
    }

    protected Boolean readFacetsTag(PageInfo pageInfo, FacesReader.Tag tag, ComponentElement parent, FacesInstance parentInstance) {
        if (parentInstance == null) {
            throw new NullArgumentException(FacesInstance.class);
        }
        for (FacesReader.ReaderContent tagcontent : tag.getChildIterable()) {
            readFacetsContents(pageInfo, parent, parentInstance, tagcontent);
        }
        return Boolean.TRUE;
    }

    protected Object readFacetsContents(PageInfo pageInfo, ComponentElement parent, FacesInstance parentInstance, FacesReader.ReaderContent node) {
        // <this.facets> only accepts a subset of tags
        if (!SerializationUtil.isTag(node)) {
            FacesReader.TextContent textcontent = (FacesReader.TextContent) node;
            if (SerializationUtil.isWhitespace(textcontent.getText())) {
                return null;
            }
            
            _handler.handleFacetsNotText(textcontent, parentInstance);
            return null;
        }
        final FacesReader.Tag tag = (FacesReader.Tag) node;
        
        // in any of these cases, we cannot map the markup to this.facets
        boolean invalidTag = false;
        
        // renderer tag or renderer contents
        if(isRendererTag(tag)) {
            if(CoreLogger.get().isTraceDebugEnabled()) {
                CoreLogger.get().traceDebugp(this, "readFacetsContents", "Invalid renderer contents of the this.facets tag for "+parentInstance.getTagRef()+". The contents is: "+tag, new Object[0]);
            }
            invalidTag = true;
        }
        
        // non-component passthrough tags
        if(!invalidTag && !isKnownNamespace(tag)) {
            if(CoreLogger.get().isTraceDebugEnabled()) {
                CoreLogger.get().traceDebugp(this, "readFacetsContents", "Invalid passthrough contents of the this.facets tag for "+parentInstance.getTagRef()+". The contents is: "+tag, new Object[0]);
            }
            invalidTag = true;
        }
        
        // <this.facets> contents
        if(!invalidTag && SerializationUtil.isFacetsTag(tag)) {
            if(CoreLogger.get().isTraceDebugEnabled()) {
                CoreLogger.get().traceDebugp(this, "readFacetsContents", "Invalid <this.facets> contents of the this.facets tag for "+parentInstance.getTagRef()+". The contents is: "+tag, new Object[0]);
            }
            invalidTag = true;
        }
        
        // <this.something> contents
        if(!invalidTag && SerializationUtil.isPropertyTag(tag)) {
            if(CoreLogger.get().isTraceDebugEnabled()) {
                CoreLogger.get().traceDebugp(this, "readFacetsContents", "Invalid <this.something> contents of the this.facets tag for "+parentInstance.getTagRef()+". The contents is: "+tag, new Object[0]);
            }
            invalidTag = true;
        }
        
        if(invalidTag) {
            _handler.handleFacetsNotNonComponentTag(tag, parent.getDefinition());
            return null;
        }
        
        // We assume here that it's a "good" component-like tag
        return readComponentInstance(pageInfo, tag, parent, true);
    }

    /**
     * Given a property and an xml tagcontent, this method convert xml
     * information to its properties then put them into the property 
     **/
    protected Object readPropertyTagContents(ComponentElement parent, FacesInstance parentInstance, PropertyHandler property, FacesReader.ReaderContent tagcontent) {
        if (!SerializationUtil.isTag(tagcontent)) {
            FacesReader.TextContent textcontent = (FacesReader.TextContent) tagcontent;
            String value = textcontent.getText();
            // Text that is not whitespace sets the property value directly; it does not put a
            // keyed entry.
            if (SerializationUtil.isWhitespace(value)) {
                return null;
            }
            property.setValue(parentInstance, textcontent);
            return value;
        }
        
        // From now on, we handle a Tag
        final FacesReader.Tag childTag = (FacesReader.Tag) tagcontent;
        String propertyName = property.getName();
        
        // Now the inner part of the tag
        if (isRendererTag(childTag)) {
            _handler.handlePropertyNotRenderer(childTag, parentInstance, propertyName);
            return null;
        }
        if (!isKnownNamespace(childTag)) {
            _handler.handlePropertyNotMarkupTag(childTag, parentInstance, propertyName);
            return null;
        }
        // Property tags cannot nest directly inside another property tag.
        if (SerializationUtil.isPropertyTag(childTag)) {
            _handler.handlePropertyNotPropertyTag(childTag, propertyName, parent.getDefinition());
            return null;
        }
        
        // Split on a value or a complex tag
        if (SerializationUtil.isValueTag(childTag)) {
            return readValueTag(childTag, parentInstance, property);
        }
        return readComplexInstance(childTag, parent, parentInstance, property);
    }

    protected MarkupTextElement readMarkupText(FacesReader.TextContent tagcontent, FacesElement parent) throws FacesPageException {
        String value = tagcontent.getText();
        // Whitespace-only text is dropped, so indentation never becomes markup elements.
        if (SerializationUtil.isWhitespace(value)) {
            return null;
        }
        MarkupTextElement textelem = createMarkupTextElement(value, tagcontent.getSourceReferenceId());
        parent.addElement(textelem);
        return textelem;
    }

    protected MarkupTagElement readMarkupTag(PageInfo pageInfo, FacesReader.Tag tag, FacesElement parent) throws FacesPageException {
        
        // Markup tags in a namespace other than xhtml are only accepted
        // when namespaced markup tags are allowed
        if(!StringUtil.isEmpty(tag.getNamespaceURI()) && !XHTML_NAMESPACE.equals(tag.getNamespaceURI()) && !_allowNamespacedMarkupTags) { // Assume that any name without a namespace is the default
            _handler.handleUnknownTagNamespace(parent, tag);
            return null;
        }
        
        MarkupTagElement markupelem = createMarkupTagElement(tag);
        parent.addElement(markupelem);
        for (FacesReader.ReaderContent tagcontent : tag.getChildIterable()) {
            readMarkupTagContents(pageInfo, markupelem, tagcontent);
        }
        return markupelem;
    }

    /*
     * This method reads one piece of content inside a markup tag.
     * Text is added as a markup text element, known tags are read as
     * component instances and other tags as markup tags.
     * Renderer, facets and property tags are not allowed inside markup.
     */
    protected void readMarkupTagContents(PageInfo pageInfo, MarkupTagElement parent, FacesReader.ReaderContent tagcontent) {
        if (!SerializationUtil.isTag(tagcontent)) {
            readMarkupText((FacesReader.TextContent) tagcontent, parent);
            return;
        }
        FacesReader.Tag tag = (FacesReader.Tag) tagcontent;
        boolean knownNamespace = isKnownNamespace(tag);
        // Renderer tags are rejected in markup in any namespace; facets and property tags only
        // when their namespace is known.
        if( isRendererTag(tag) || 
            (knownNamespace && (SerializationUtil.isFacetsTag(tag) || SerializationUtil.isPropertyTag(tag)))) {
            _handler.handleMarkupNotNonComponent(parent, tag);
        }
        // Component tags are allowed in between markup
        else if(knownNamespace) {
            readComponentInstance(pageInfo, tag,parent, false);
        }
        else {
            readMarkupTag(pageInfo, tag, parent);
        }
    }

    private FacesInstance createTagInstance(FacesReader.Tag tag, FacesDefinition def, RendererPropertyInfo rendererinfo) {
        FacesInstance instance;
        if (rendererinfo == null) {
            instance = new FacesInstance(def, tag.getSourceReferenceId());
        } else {
            instance = new FacesInstance(rendererinfo, tag.getSourceReferenceId());
        }
        // Unknown attributes of a complex object are not passed through
        boolean isComplex = (def instanceof FacesComplexDefinition);
        for (int i = 0; i < tag.getAttributeCount(); ++i) {
            String name = tag.getAttributeName(i);
            final String value = tag.getAttributeValue(i);
            // Take out the namespace, using prefix first
            String ns;
            // A prefixed attribute uses its own namespace; an unprefixed "xmlns" gets the XML
            // namespace URI; other unprefixed attributes take the tag's namespace.
            if (tag.getAttributeNamespacePrefix(i) != null) {
                ns = tag.getAttributeNamespaceUri(i);
            }
            else if ("xmlns".equals(name)) {
                ns = "http://www.w3.org/2000/xmlns/";
            }
            else {
                ns = tag.getNamespaceURI();
            }
            // An attribute can be a property only when it shares the tag's namespace, is not the
            // key attribute, and names a known property.
            boolean noNamespaceUpdate = StringUtil.equals(tag.getNamespaceURI(), ns);
            // Check if we are a key
            boolean isKey = SerializationUtil.isKey(ns, name);
            
            // Typical use case for a property
            FacesProperty prop;
            if (rendererinfo == null) {
                prop = def.getProperty(name);
            }
            else {
                // For renderer tags, renderer properties take precedence over the component's own
                // properties of the same name.
                FacesRendererDefinition rendererDef = rendererinfo.getRendererDefinition(); // Can be null
                prop = (rendererDef != null) ? rendererDef.getProperty(name) : null;
                if (prop == null) {
                    prop = rendererinfo.getComponentDefinition().getProperty(name);
                }
            }
            // Handle as a property, or handle as an attribute
            boolean isPassThrough = (noNamespaceUpdate && (!isKey) && (prop!=null)) ? false : true;
            // Namespace declarations are skipped
            boolean isXmlns = SerializationUtil.isXmlnsNamespace(ns);
            // Key attributes and namespace declarations are never stored, neither as properties
            // nor as pass-through attributes.
            if (isPassThrough && (!isKey) && (!isXmlns)) {
                // Unknown attributes of complex objects, and of known namespaces, are reported;
                // only foreign-namespace attributes on components pass through.
                boolean isAttribute = isComplex || isKnownNamespace(ns);
                if (isAttribute) {
                    String childTagRef = ParseUtil.getTagRef(name, tag.getAttributeNamespacePrefix(i));
                    FacesReader.TextContent textcontent = tag.getAttribute(i);
                    String def2 = (rendererinfo != null) ? rendererinfo.getInstanceInfo().getQualifiedName() : DefaultDeserialHandler.getTagRef(def);
                    _handler.handleUnknownPropertyAttribute(tag, childTagRef, def2, textcontent);
                }
                else {
                    // Now, we create a pass-through instance
                    PassThroughAttribute attr = new PassThroughAttribute(ns, tag.getAttributeNamespacePrefix(i), name);
                    String srcRef = tag.getSourceReferenceId(name);
                    instance.setPassThroughAttribute(attr, new FacesPrimitiveInstance(value, srcRef));
                }
            } else if (prop != null) {
                // A simple property
                PropertyHandler pdesc = new PropertyHandler(prop, _handler);
                pdesc.setValue(instance, tag.getAttribute(i));
            }
        }
        return instance;
    }

    // =========================================================
    // Namespace checks
    // =========================================================

    protected boolean isKnownNamespace(FacesReader.Tag tag) throws FacesPageException {
        return isKnownNamespace(tag.getNamespaceURI());
    }

    private boolean isKnownNamespace(String namespaceUri) {
        return _facesRegistry.isNamespaceUri(namespaceUri);
    }

    // =========================================================

    protected MarkupTagElement createMarkupTagElement(FacesReader.Tag tag) {
        MarkupTagElement markup = new MarkupTagElement(tag.getName(), tag.getNamespaceURI(), tag.getNamespacePrefix());
        // The namespace and name passed to the constructor are set again here.
        markup.setNamespaceUri(tag.getNamespaceURI());
        markup.setName(tag.getName());
        for (int i = 0; i < tag.getAttributeCount(); ++i) {
            FacesReader.TextContent value = tag.getAttribute(i);
            markup.addAttribute(tag.getAttributeName(i), value);
        }
        return markup;
    }

    protected MarkupTextElement createMarkupTextElement(String textValue, String srcref) {
        return new MarkupTextElement(textValue, srcref);
    }
}
