package com.ibm.designer.domino.xsp.internal.builder;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.xsp.page.parse.AbstractDeserialHandler;
import com.ibm.xsp.page.parse.ComponentElement;
import com.ibm.xsp.page.parse.DefaultDeserialHandler;
import com.ibm.xsp.page.parse.FacesElement;
import com.ibm.xsp.page.parse.FacesReader;
import com.ibm.xsp.page.parse.MarkupTagElement;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.FacesItemInstance;
import com.ibm.xsp.page.parse.types.FacesValueMap;
import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.parse.ParseUtil;
import com.ibm.xsp.util.NullArgumentException;

import javax.faces.component.UIViewRoot;

public class ValidationDeserialHandler extends AbstractDeserialHandler {

    private MessageHandler _errorHandler;
    public ValidationDeserialHandler(MessageHandler errorHandler) {
        _errorHandler = errorHandler;
        // The handler is rejected when null so that no report method needs to check it later. The
        // field is set before the check, but the exception means no instance with a null handler
        // escapes the constructor.
        if (errorHandler == null) {
            throw new NullArgumentException(MessageHandler.class);
        }
    }

    @Override
    protected void handleError(int errorId, String ref, Object[] args) {
        // Now we build a string and send it away
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Thereisanerrorinthepageat0"),
                new Object[] { ref });
        // The message carries only the location. errorId and args are dropped, so every generic
        // parse error reads the same apart from ref. It goes through the String overload, so
        // overriding that overload catches these errors too.
        handleError(ref, msg);
    }

    @Override
    protected void handleWarning(int errorId, String ref, Object[] args) {
        // As with errors, only ref is placed in the text. errorId and args are ignored.
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Thereisanissueinthepageat0"),
                new Object[] { ref });
        handleWarning(ref, msg);
    }

    /**
     * Every error this class reports ends in this method. Subclasses can override it to filter or
     * collect all errors in one place.
     */
    protected void handleError(String ref, String msg) {
        _errorHandler.handleError(ref, msg);
    }

    /**
     * All warnings end here, the counterpart of the error sink above.
     */
    protected void handleWarning(String ref, String msg) {
        _errorHandler.handleWarning(ref, msg);
    }

    private String getTagRef(FacesReader.Tag tag) {
        // Tag references for reader tags all go through this helper, so the format matches across
        // messages.
        return ParseUtil.getTagRef(tag);
    }

    public void handleComplexNotRenderer(FacesReader.Tag tag, FacesDefinition parent) {
        //%0 This renderer tag %1 is not allowed on a complex tag.
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Renderertag0isnotallowedinacomple"),
                new Object[] { getTagRef(tag) });
        // The parent definition is not used. The message names only the offending tag.
        handleError(tag.getSourceReferenceId(), msg);
    }

    public void handleComplexTypeNotMarkup(FacesReader.Tag tag, FacesDefinition parent) {
        //%0 This tag %1 is not allowed here. The tag comes from an unknown namespace.
        // Do not translate unknown.
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Tagfromanunknownnamespace0isnotal"),
                new Object[] { getTagRef(tag) });
        handleError(tag.getSourceReferenceId(), msg);
    }

    public void handleComplexTypeNotNonProperty(FacesReader.Tag tag, FacesDefinition parent) {
        //%0 The complex type tag %1 only allows properties to be part of it.
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Thecomplextypetag0onlyallowsprope"),
                new Object[] { parent.getId(), getTagRef(tag) });
        handleError(tag.getSourceReferenceId(), msg);
    }

    public void handleComponentNotComplex(FacesReader.Tag tag) {
        //%0 The tag %1 must be within a property tag of ctype flavor.
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Thecomplextypetag0mustbewithinapr"),
                new Object[] { getTagRef(tag) });
        handleError(tag.getSourceReferenceId(), msg);
    }

    /**
     * errRef is where the error is reported. elemRef names the element that already holds the id.
     * The message therefore points at one node and names the other.
     */
    public void handleComponentIdDuplicate(FacesReader.Tag tag, String id, String errRef, ComponentElement elem) {
    	String msg = ResourceHandler.getString("XSPValidator.Duplicateid0fornode1");
        String elemRef = elem.getFacesInstance().getTagRef();
        msg = StringUtil.format(msg, new Object[]{id,elemRef});
        handleError(errRef, msg);
    }
    public void handleComponentIdInvalid(FacesReader.Tag tag, String id, String errRef, ComponentElement elem) {
        String msg;
        // A null or empty id gets a fixed message with no placeholder, because there is no id to
        // quote.
        if(StringUtil.isEmpty(id)) {
            msg = ResourceHandler.getString("ValidationDeserialHandler.Invalidcontrolid"); //$NON-NLS-1$
        } else {
            msg = ResourceHandler.getString("XSPValidator.Invalidid0");
            msg = StringUtil.format(msg, new Object[]{id});
        }
        handleError(errRef,msg);
    }
    public void handleFacetNoKey(FacesReader.Tag tag, ComponentElement parent, FacesInstance inst) {
        //%0 The facet control %1 must have an %2 attribute.
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Thefacetcontrol0musthavean1attrib"),
                new Object[] { getTagRef(tag), "xp:key" });
        handleError(tag.getSourceReferenceId(), msg);
    }
    public void handleFacetsNotNonComponentTag(FacesReader.Tag tag, FacesDefinition parent/*allowed*/) {
        //%0 The %1 tag can only contain controls, not tags like %2.
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.The0tagcanonlycontaincontrolsnott"),
                new Object[] { "<xp:this.facets>", getTagRef(tag) });
        handleError(tag.getSourceReferenceId(), msg);
    }
    public void handleFacetsNotText(FacesReader.TextContent text, FacesInstance inst) {
        //%0 The %1 tag can only contain controls, not text.
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.The0tagcanonlycontaincontrolsnott.1"),
                new Object[] { "<xp:this.facets>", text.getText() });
        handleError(text.getSourceReferenceId(), msg);
    }
    public void handlePrimitiveNotComplex(FacesReader.Tag tag, String name, FacesDefinition parent/*allowed*/) {
        //%0 The complex type tag %1 is not allowed for the property %2.
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Complextypetag0notallowedforthepr"),
                new Object[] { getTagRef(tag), name });
        handleError(tag.getSourceReferenceId(), msg);
    }
    public void handlePropertyNotPropertyTag(FacesReader.Tag tag, String tagName, FacesDefinition parent) {
        //%0 The property tag %1 is not allowed in the property %2.
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Propertytag0notallowedintheproper"),
                new Object[] { getTagRef(tag), tagName });
        handleError(tag.getSourceReferenceId(), msg);
    }
    public void handlePropertyTypeNotManyTypeTags(FacesReader.Tag tag, String tagName, FacesDefinition parent) {
        //%0 The property %1 in the type tag %2 can only contain tags named %3.
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Theproperty0canonlycontaintagsnam"),
                new Object[] { tagName, parent.getTagName() , getTagRef(tag)});
        handleError(tag.getSourceReferenceId(), msg);
    }
    public void handlePropertyTypeNotTypeTag(FacesReader.Tag tag, String tagName, FacesDefinition parent) {
        //%0 The property %1 in the type tag %2 can only contain a tag named %3.
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Theproperty0canonlycontainatagnam"),
                new Object[] { tagName, parent.getTagName() , getTagRef(tag)});
        handleError(tag.getSourceReferenceId(), msg);
    }
    public void handleRendererNotMarkup(FacesReader.Tag tag, String renderKitId, String rendererType, String namespaceUri) {
        //%0 This tag %1 is not allowed here. The tag comes from an unknown namespace.
        // Do not translate unknown.
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Tagfromanunknownnamespace0notallo"),
                new Object[] { getTagRef(tag) });
        handleError(tag.getSourceReferenceId(), msg);
    }
    public void handleRendererNotNonProperty(FacesReader.Tag tag, String renderKitId, String rendererType, String namespaceUri) {
        //%0 The tag %1 within a renderer tag must be in no namespace or in the same namespace as this tag.
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Thetag0withinarenderertagmustbein"),
                new Object[] { getTagRef(tag)});
        handleError(tag.getSourceReferenceId(), msg);
    }
    public void handleRendererNotRenderer(FacesReader.Tag tag, String renderKitId, String rendererType, String namespaceUri) {
        // %0 The renderer tag %1 is not allowed within this tag.
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Therenderertag0isnotallowedwithin"),
                new Object[] { getTagRef(tag)});
        handleError(tag.getSourceReferenceId(), msg);
    }
    public void handleRootIsMarkup(FacesReader.Tag tag, MarkupTagElement elem/*markup*/) {
        // The tag at the root of the page cannot be from an unknown namespace
        String msg = ResourceHandler.getString("ValidationDeserialHandler.Thetagattherootofthepagecannotbef");
        handleError(tag.getSourceReferenceId(), msg);
    }
    public void handleRootIsNonView(FacesReader.Tag tag, ComponentElement parent/*non component*/, FacesDefinition parentDef) {
        // The tag root of the page must be a view root, %0
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Thetagrootofthepagemustbeaviewroo"),
                new Object[] { UIViewRoot.class.getName()});
        handleError(tag.getSourceReferenceId(), msg);
    }
    public void handleUnknownComplexTypeTag(FacesReader.Tag tag) {
        // %0 The unknown tag %1 cannot be used as a complex subtag of
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Theunknowntag0cannotbeusedasacomp"),
                new Object[] { getTagRef(tag)});
        handleError(tag.getSourceReferenceId(), msg);
    }
    public void handleUnknownComponentFFacet(FacesReader.Tag tag) {
        // %0 The unknown tag %1 cannot be used as a control facet subtag here.'
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Theunknowntag0cannotbeusedasacont"),
                new Object[] { getTagRef(tag), "f:facet", "<xp:this.facets>", "xp:key"});
        handleError(tag.getSourceReferenceId(), msg);
    }
    public void handleUnknownComponentTag(FacesReader.Tag tag) {
        // %0 The unknown tag %1 cannot be used as a control here. The allowed tags are %2.
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Theunknowntag0cannotbeusedasacont.1"),
                new Object[] { getTagRef(tag)});
        handleError(tag.getSourceReferenceId(), msg);
    }
    public void handleUnknownComponentXpValue(FacesReader.Tag tag) {
        // %0 The unknown tag %1 cannot be used as a control value subtag here. The only allowed tag is %2.
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Theunknowntag0cannotbeusedasacont.2"),
                new Object[] { getTagRef(tag), "xp:value" });
        handleError(tag.getSourceReferenceId(), msg);
    }
    public void handleUnknownPropertyAttribute(FacesReader.Tag tag, String propName, String xmlAttr, FacesReader.TextContent value) {
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Unknownproperty0Itisnotdefinedont"),
                new Object[] { propName, xmlAttr });
        // The location is taken from the attribute value, not from the tag. The error then points
        // at the offending value inside the element.
        handleError(value.getSourceReferenceId(), msg);
    }
    @Override
    public void handleUnknownPropertyTag(FacesReader.Tag tag, String name) {
        // %0 Unknown property %1 : It is not defined on this control.
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Unknownproperty0Itisnotdefinedont.1"),
                new Object[] { tag.getName(), name });
        handleError(tag.getSourceReferenceId(), msg);
    }
    public void handlePropertyNotMap(FacesInstance inst, String prop, FacesItemInstance parent, FacesReader.ReaderContent elem) {
        // The %0 attribute of the %1 property should not be set because the property does not have a key type.
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Theattribute0shouldnotbesetbecaus"),
                new Object[] {"xp:key", prop});
        handleError(elem.getSourceReferenceId(), msg);
    }
    public void handlePropertyNotMarkupTag(FacesReader.Tag tag, FacesInstance inst, String propName) {
        // %0 The value of the property %1\u00a0cannot be a markup tag.
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Thevalueoftheproperty0cannotbeama"),
                new Object[] {propName});
        handleError(tag.getSourceReferenceId(), msg);
    }
    public void handlePropertyMapExpected(FacesInstance inst, String name, FacesItemInstance parent, FacesReader.ReaderContent elem) {
    	// The %0 attribute should be set on property %1 because the property has a key type.
		String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Theattribute0shouldbesetbecauseth"),new Object[] { "xp:key", name});
		handleError(elem.getSourceReferenceId(),msg);

    }
    public void handlePropertyTagNotAllowed(FacesInstance inst, String name, FacesItemInstance parent, FacesReader.Tag tag) {
    	// %0 The value of property %1 cannot be a tag.
		String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Thevalueoftheproperty0cannotbeata"),new Object[]{ name});
		handleError(tag.getSourceReferenceId(),msg);

    }
    public void handlePropertyBadTypeTag(String propName, String tagName, FacesInstance inst, FacesReader.Tag tag) {
        // %0 This tag cannot be a value of the %1 property.
		String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Thistagcannotbeavalueofthepropert"),new Object[]{propName, tagName});
		handleError(tag.getSourceReferenceId(),msg);

    }
    public void handlePropertyNotLoadTime(String name, FacesItemInstance parent, FacesInstance inst, FacesReader.TextContent content) {
        // %0 The value of the property %1 cannot be a loading time binding.
		String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Thevalueoftheproperty0cannotbealo"),new Object[]{ name});
		handleError(content.getSourceReferenceId(),msg);
    }
    public void handlePropertyNotRunTime(String name, FacesItemInstance parent, FacesInstance inst, FacesReader.TextContent content) {
        // %0 The value of the property %1 cannot be a running time binding.
		String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Thevalueoftheproperty0cannotbearu"),new Object[]{ name});
		handleError(content.getSourceReferenceId(),msg);
    }
    public void handlePropertyNotRenderer(FacesReader.Tag tag, FacesInstance inst, String name) {
        // %0 The value of the property %1 cannot be a renderer tag.
		String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Thevalueoftheproperty0cannotbeare"),new Object[]{ name});
		handleError(tag.getSourceReferenceId(),msg);

    }
    public void handlePropertyNotPrimitive(String name, FacesItemInstance parent, FacesInstance inst, FacesReader.TextContent content) {
        // %0 The value of the property %1 cannot be primitive.
		String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Thevalueoftheproperty0cannotbepri"),new Object[]{ name});
		handleError(content.getSourceReferenceId(),msg);
    }
    /**
     * msg is a pattern supplied by the caller, not a resource key. Only name fills its first slot,
     * so a pattern with more placeholders keeps them unfilled.
     */
    public void handlePrimitiveObjectNotValid(String name, FacesItemInstance parent, FacesInstance inst, FacesReader.TextContent content, String msg){
        //%0 The value '%1' isn't allowed for this property.
		String msg1 = StringUtil.format(msg, new Object[] { name });
		handleError(content.getSourceReferenceId(), msg1);
    }
    public void handlePropertyAlreadySet(String name, FacesItemInstance parent, FacesInstance inst, FacesReader.ReaderContent content) {
        //%0 The property %1 was already set on this control'
		String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Theproperty0wasalreadysetonthista"),new Object[]{ name });
		handleError(content.getSourceReferenceId(),msg);
    }
    public void handleMarkupNotNonComponent(MarkupTagElement markup, FacesReader.Tag parent/*non component*/) {
        //%0 The markup tag %1 can only contain controls, not text.
		String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Themarkuptag0canonlycontaincontro"),new Object[]{ getMarkupRef(markup) });
		// The error is placed at the enclosing tag's location, not at the markup element's own.
		handleError(parent.getSourceReferenceId(),msg);
    }

    /**
     * Markup elements get their reference from DefaultDeserialHandler. Reader tags and definitions
     * use ParseUtil.
     */
    private String getMarkupRef(MarkupTagElement markup) {
        return DefaultDeserialHandler.getTagRef(markup);
    }
    public void handlePropertyKeyDuplicate(FacesInstance inst, String prop, FacesValueMap map, String key, FacesItemInstance item) {
        //%0 values for the property %1 are not unique. Both values have a %0 attribute of '%2'.
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.0valuesfortheproperty1arenotuniqu"),
                new Object[] {"xp:key", prop});
        // The location comes from the repeated item, not from a tag, because a duplicate map key
        // is found after the items are read. The key value itself is not part of the message
        // arguments.
        String ref = getItemSourceRef(item);
        handleError(ref,msg);
    }

    public void handleFacetKeyDuplicate(ComponentElement compElem, FacesReader.TextContent key, ComponentElement otherfacet) {
    	// %0 value for tag %1 is not unique.
    	String oref = otherfacet.getFacesInstance().getTagRef();
		// "xp:key" is passed as an argument so the attribute name stays out of the translated
		// text.
		String msg = StringUtil.format(ResourceHandler.getString("XSPValidator.0valuefortag1isnotunique.1"), new Object[]{"xp:key",oref});
		handleError(key.getSourceReferenceId(),msg);
    }

    public void handleRendererAlreadySet(FacesReader.Tag tag, ComponentElement compElem, String renderKitId) {
        // %0 A renderer tag for the render kit %1 was already set we have found the %2 tag.
		String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Arenderertagfortherenderkit0wasal"),
		        new Object[] {renderKitId} );
		handleError(tag.getSourceReferenceId(),msg);
    }

    public void handleRendererTagName(FacesReader.Tag tag, FacesComponentDefinition compDef) {
        // %0 The renderer tag is not in the expected form. We expect the %1 tag, not %2.
    	String renderer = ParseUtil.getTagRef(compDef);
		// The expected tag, built from the component definition, goes in the first slot. The tag
		// actually found goes in the second.
		String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Therenderertagisnotintheexpectedf"),new Object[] { renderer, ParseUtil.getTagRef(tag) });
		handleError(tag.getSourceReferenceId(),msg);
    }

	public void handleComplexNotMarkupText(FacesReader.TextContent text, FacesComplexDefinition def) {
		// The complex definition supplies the tag name, and the text itself fills the second slot.
		String tag = ParseUtil.getTagRef(def);
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Thecomplextag0cannotcontainthemar"), new Object[] { tag, text.getText() });
		handleError(text.getSourceReferenceId(), msg);
	}

    public void handleRendererNotMarkupText(FacesReader.TextContent text, FacesComponentDefinition def, String renderKitId){
        // The render kit id fills the first slot, and the stray text fills the second.
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Therenderertag0cannotcontainthema"), new Object[] {renderKitId, text.getText()});
		handleError(text.getSourceReferenceId(), msg);
    }

    public void handleRenderKitNotKnown(FacesReader.Tag tag, String renderKitId) {
        // Only the render kit id is shown. The tag gives the location.
        String msg = StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.Therenderkit0isnotknown"), new Object[] {renderKitId});
		handleError(tag.getSourceReferenceId(), msg);
    }
    public void handleUnknownTagNamespace(FacesElement parent, FacesReader.Tag tag){
        //%0: '%1' isn't recognized.
    	String namespaceUri = tag.getNamespaceURI();
        String msg= StringUtil.format(ResourceHandler.getString("ValidationDeserialHandler.UnknownTagNamespace"), new Object[]{getTagRef(tag), namespaceUri});
		handleError(tag.getSourceReferenceId(),msg);
    }
    public void handleComponentRequiredProperty(FacesReader.Tag tag, ComponentElement componentElement, String propName){
        // The component and complex required-property errors share one message. A component is
        // named by its element's instance reference.
        String msg=msgRequired(propName,componentElement.getFacesInstance().getTagRef());
        handleError(tag.getSourceReferenceId(),msg);
    }
    /**
     * The property name is wrapped in double quotes before formatting. Because propName is a
     * String, the char plus String expression joins text and does not add numbers. For example,
     * value becomes "value". A null name becomes "null" in quotes.
     */
    private String msgRequired(String propName, String qName){
        return StringUtil.format(ResourceHandler.getString("XSPValidator.Requiredproperty0for1isnotpresent.1"), //$NON-NLS-1$
                new Object[]{'"'+propName+'"',qName});
    }
    public void handleComplexRequiredProperty(FacesReader.Tag tag, FacesInstance inst, String prop){
        // A complex value is named by its own instance reference.
        String type=inst.getTagRef();
        String msg=msgRequired(prop,type);
        handleError(tag.getSourceReferenceId(),msg);
    }

}
