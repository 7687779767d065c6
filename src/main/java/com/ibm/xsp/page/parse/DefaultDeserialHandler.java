/*
 * Turns each problem reported while deserializing a page into a localized message and throws
 * FacesPageException, except warnings, which are only logged. Every error handler follows the same
 * steps: look up a resource string by key, fill its numbered placeholders from an Object array,
 * then throw. The helpers near the top build the readable parts of these messages: tag references
 * through ParseUtil, instance references that prefer a literal id over the tag, and printable
 * forms of property values. The class declares no fields of its own, so each message depends only
 * on the arguments of the call that reports it.
 */
package com.ibm.xsp.page.parse;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.page.FacesPageException;
import com.ibm.xsp.page.parse.FacesReader.ReaderContent;
import com.ibm.xsp.page.parse.FacesReader.Tag;
import com.ibm.xsp.page.parse.FacesReader.TextContent;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.FacesItemInstance;
import com.ibm.xsp.page.parse.types.FacesValueMap;
import com.ibm.xsp.page.parse.types.PersistUtil;
import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.parse.ParseUtil;

import javax.faces.component.UIViewRoot;

/**
 * Almost every override throws rather than returns, so the call that reports a problem never
 * continues past the handler, and at most one error per call chain reaches the user through this
 * class.
 */
public class DefaultDeserialHandler extends AbstractDeserialHandler {

	@Override
	protected void handleError(int code, String msg, Object[] context) {
		// The code and context arguments are ignored; only msg appears in the text, wrapped in the
		// generic template that says there is an error in the page.
		String em = StringUtil.format(ResourceHandler.getString("DefaultDeserialHandler.Thereisanerrorinthepageat0"),new Object[]{msg});
		throw new FacesPageException(em);
	}

	@Override
	protected void handleWarning(int code, String msg, Object[] context) {
		// Warnings never throw, so parsing goes on after them; when warn logging is off the
		// warning is dropped without building any message.
		if(CoreLogger.get().isWarnEnabled()) {
			String em = ResourceHandler.getLoggingString("warn.DefaultDeserialHandler.Thereissomeissueinthepageat0");
			// msg is handed to the logger as a parameter for the template's first placeholder
			// instead of being formatted here.
			CoreLogger.get().warnp(this,"handleWarning", em, new Object[]{msg});	// $NON-NLS-1$
		}
	}
	
	private String getTagRef(Tag tag) {
		// Instance-level delegate so handlers can write getTagRef(tag) with the same name as the
		// static overloads that take definitions, instances and markup elements.
		return ParseUtil.getTagRef(tag);
	}
	
	public static String getTagRef(FacesDefinition def) {
		return ParseUtil.getTagRef(def);
	}
	
	public static String getTagRef(FacesInstance inst) {
        // The instance supplies its own tag reference, so no registry lookup is needed.
        return inst.getTagRef();
	}
	
	public static String getTagRef(MarkupTagElement markupTag) {
	    // Prefer the namespace prefix for markup elements
	    String ns = markupTag.getNamespacePrefix();
	    if(ns==null) {
	        // Fall back to the URI when no prefix is available
	        ns = markupTag.getNamespaceUri();
	    }
        // Example: a markup element named "div" with prefix "xp" yields ParseUtil.getTagRef("div",
        // "xp"); when the prefix is null the namespace URI is passed in its place.
        return ParseUtil.getTagRef(markupTag.getName(), ns);
    }
    
    public static String getInstanceRef(ComponentElement comp) {
        FacesInstance inst = comp.getFacesInstance();
        return getInstanceRef(inst);
    }
    
    /**
     * Example: a component written with id="button1" gives "button1". An id given by a binding is
     * not primitive, so, like a component with no id, it falls back to the tag reference.
     */
    public static String getInstanceRef(FacesInstance inst) {
        if (inst.isPrimitive("id")) { //$NON-NLS-1$
            return inst.getPrimitive("id").getValue(); //$NON-NLS-1$
        }
        return getTagRef(inst);
    }
    
    private String getPrintable(FacesItemInstance item) {
    	if(item == null) {
    		// The literal text "null" keeps the message readable when no value was given, such as
    		// a property with no stored value.
    		return "null";
    	} else {
    		// The order of checks matters: instance values first, then bindings, and anything left
    		// over is read as a primitive, so getAsPrimitive is relied on for every other kind of
    		// item.
    		if(PersistUtil.isInstanceValue(item)) {
    			FacesInstance instance = PersistUtil.getAsInstance(item);
    			return getInstanceRef(instance);
    		} else {
    			if(PersistUtil.isBindingValue(item)) {
    				return PersistUtil.getAsBinding(item).getExpression();
    			}
    			return PersistUtil.getAsPrimitive(item).getValue();
    		}
    	}
    }

	@Override
	public void handleComplexNotRenderer(Tag tag, FacesDefinition complex) {
		// The Object array order must match the template's placeholders: tag reference, then the
		// complex definition's id and namespace URI.
		String msg = StringUtil.format(ResourceHandler.getString("str_FacesDeserializer_renderer_tag_in_complex_4"),new Object[]{getTagRef(tag),
	            complex.getId(),
	            complex.getNamespaceUri()});
	    throw new FacesPageException(msg);
	}

	@Override
	public void handleComplexTypeNotMarkup(Tag tag, FacesDefinition complex) {
		String msg = StringUtil.format(ResourceHandler.getString("str_FacesDeserializer_markup_tag_in_complex_3"),new Object[]{getTagRef(tag),complex.getId(),
	    		complex.getNamespaceUri()});
	    throw new FacesPageException(msg);
	}
		
	@Override
	public void handleComplexTypeNotNonProperty(Tag tag, FacesDefinition complex) {
		// Unlike the neighbouring complex handlers, this template expects the offending tag last,
		// after the complex type's id and namespace.
		String msg = StringUtil.format(ResourceHandler.getString("str_FacesDeserializer_non-property_in_complex_3"),new Object[]{complex.getId(),
	            complex.getNamespaceUri(),
	            getTagRef(tag)
	            });
	    throw new FacesPageException(msg);
	}
	
	@Override
	public void handleComponentNotComplex(Tag tag) {
	    // The words "complex-type" go into the message as literal text, not as a resource string.
	    String msg = StringUtil.format(ResourceHandler.getString("str_FacesDeserializer_complex_in_component_3"),new Object[]{
	            "complex-type", //$NON-NLS-1$
	            getTagRef(tag)
	    });
	    throw new FacesPageException(msg);
	}

	@Override
	public void handleComponentIdDuplicate(Tag tag, String value,
			String sourceRef, ComponentElement component) {
		// Only the repeated id value is shown; the tag, source reference and component are not
		// used in the text.
		String msg=StringUtil.format(ResourceHandler.getString("DefaultDeserialHandler.Duplicatecomponentswithid0"),new Object[]{value});
		throw new FacesPageException(msg);
	}

	@Override
	public void handleComponentIdInvalid(Tag tag, String value,
			String sourceRef, ComponentElement component) {
		// Same shape as the duplicate-id case: only the rejected id value fills the template.
		String msg=StringUtil.format(ResourceHandler.getString("DefaultDeserialHandler.Invalidcomponentid0"),new Object[]{value});
		throw new FacesPageException(msg);
	}
	
	@Override
	public void handleFacetNoKey(Tag tag, ComponentElement component, FacesInstance facetInstance) {
	    // Both the parent component and the facet are named through getInstanceRef, so each shows
	    // its id if it has a literal one, else its tag.
	    String msg=StringUtil.format(ResourceHandler.getString("str_FacesDeserializer_facet_no_key_3"),new Object[]{
	            "xp:key", //$NON-NLS-1$
	            getInstanceRef(component),
	            getInstanceRef(facetInstance)
	    });
	    throw new FacesPageException(msg);
	}
	
	@Override
	public void handleFacetsNotNonComponentTag(Tag tag, FacesDefinition defn) {
	    String msg = StringUtil.format(ResourceHandler.getString("str_FacesDeserializer_non_components_in_facets_tag_2"), 
                new Object[]{
                    defn.getId(),
                    getTagRef(tag)
                });
        throw new FacesPageException(msg);
	}
	
	@Override
	public void handleFacetsNotText(TextContent text, FacesInstance containerInstance) {
		// The stray text is copied verbatim into the message after the container's reference.
		String msg=StringUtil.format(ResourceHandler.getString("FacesDeserializer.Thethisfacetstagforthecomponent0c"),new Object[]{getInstanceRef(containerInstance),text.getText()});
		throw new FacesPageException(msg);
	}

    @Override
    public void handlePrimitiveNotComplex(Tag tag, String propertyName, FacesDefinition defn) {
        // Even though this is called from within either complexes or components, in neither case can a primitive
        //   be filled in directly
        String msg = StringUtil.format(ResourceHandler.getString("str_FacesDeserializer_primitive_not_allow_complex_3"), new Object[]{propertyName, getTagRef(defn)});
        throw new FacesPageException(msg);
    }
    
    @Override
    public void handlePropertyNotPropertyTag(Tag tag, String value, FacesDefinition defn) {
    	// Prefixing "this." makes the message show the property in tag form, for example
    	// "rendered" becomes "this.rendered".
    	String msg = StringUtil.format(ResourceHandler.getString("str_FacesDeserializer_property_tag_in_property_tag_2"), new Object[]{"this."+value, getTagRef(tag)}); //$NON-NLS-1$ //$NON-NLS-2$
    	throw new FacesPageException(msg);
    }
    
    @Override
    public void handlePropertyTypeNotManyTypeTags(Tag current, String propName, FacesDefinition container) {
    	// The literal "property-type" and the property name come before the container and the
    	// unexpected tag, matching the template's placeholder order.
    	String msg = StringUtil.format(ResourceHandler.getString("str_FacesDeserializer_property_type_not_expected_tag_list_5"), new Object[] {
    			"property-type", propName, getTagRef(container), getTagRef(current) //$NON-NLS-1$
    	});
    	throw new FacesPageException(msg);
    }
    
    @Override
	public void handlePropertyTypeNotTypeTag(Tag tag, String propertyName, FacesDefinition defn) {
	    // Same template shape as the many-type-tags case, but a different key, for the
	    // single-type-tag form.
	    String msg = StringUtil.format(ResourceHandler.getString("str_FacesDeserializer_property_type_not_expected_tag_5"), new Object[] {
	            "property-type", propertyName, getTagRef(defn), getTagRef(tag) //$NON-NLS-1$
	    });
	    throw new FacesPageException(msg);
	}
	
	
	@Override
	public void handleRendererNotMarkup(Tag tag, String namespace,
			String property, String nonproperty) {
    	// The three renderer handlers share their arguments; this one and the renderer-in-renderer
    	// case list the tag first.
    	String msg = StringUtil.format(ResourceHandler.getString("str_FacesDeserializer_markup_tag_in_renderer_4"), 
    			new Object[]{getTagRef(tag), namespace, property, nonproperty});
    	throw new FacesPageException(msg);
	}
	
	@Override
	public void handleRendererNotNonProperty(Tag tag, String namespace,
			String property, String nonproperty) {
	    // Here the offending tag comes last, after the namespace, property and nonproperty values.
	    String msg = StringUtil.format(ResourceHandler.getString("str_FacesDeserializer_non_property_in_renderer_4"),
	            new Object[]{namespace, property, nonproperty, getTagRef(tag)});
	    throw new FacesPageException(msg);
	}

	@Override
	public void handleRendererNotRenderer(Tag tag, String namespace,
			String property, String nonproperty) {
        String msg = StringUtil.format(ResourceHandler.getString("str_FacesDeserializer_renderer_tag_in_renderer_4"),
                new Object[]{getTagRef(tag), namespace, property, nonproperty});
        throw new FacesPageException(msg);
	}

	
	@Override
	public void handleRendererAlreadySet(Tag tag, ComponentElement component,
			String rendererType) {
		// rendererType is the renderer already set on the component, shown next to the new
		// renderer tag that conflicts with it.
		String msg=StringUtil.format(ResourceHandler.getString("DefaultDeserialHandler.Therenderertag0cannotbepresentont"),new Object[]{getTagRef(tag),getInstanceRef(component),rendererType});
		throw new FacesPageException(msg);
	}

	@Override
	public void handleRootIsMarkup(Tag tag, MarkupTagElement tagElement) {
		// Root must be a component
        String msg = StringUtil.format(ResourceHandler.getString("str_FacesDeserializer_page_root_markup_3"), new Object[]{
                getTagRef(tagElement),
                UIViewRoot.class.getName()
        });
        throw new FacesPageException(msg);
	}
	
	@Override
	public void handleRootIsNonView(Tag tag, ComponentElement root, FacesDefinition def) {
		// Root must be the UIViewRoot, but this is a component for a different type
        String msg = StringUtil.format(ResourceHandler.getString("str_FacesDeserializer_page_root_not_viewRoot_3"), 
        		new Object[]{getInstanceRef(root), UIViewRoot.class.getName()});
        throw new FacesPageException(msg);
	}
	
	@Override
	public void handleUnknownComplexTypeTag(Tag tag) {
    	// Only the unknown tag's reference is reported for a complex-type context.
    	String msg=StringUtil.format(ResourceHandler.getString("FacesDeserializer.Unknowntagforacomplextype01"),new Object[]{getTagRef(tag)});
    	throw new FacesPageException(msg);
	}
	
	@Override
	public void handleUnknownComponentFFacet(Tag tag) {
		// f:facet is not accepted here; the message points to xp:this.facets instead
        String msg = StringUtil.format(ResourceHandler.getString("str_FacesDeserializer_unknown_tag_f_facet_2"),
                new Object[]{
                        getTagRef(tag),
                        "f:facet", //$NON-NLS-1$
                        "<xp:this.facets/>", //$NON-NLS-1$
                        "xp:key" }); //$NON-NLS-1$
        throw new FacesPageException(msg);
	}

	@Override
	public void handleUnknownComponentTag(Tag tag) {
		// The generic unknown-tag message, used when no more specific hint such as f:facet or
		// xp:value applies.
		String msg=StringUtil.format(ResourceHandler.getString("str_FacesDeserializer_unknown_tag_2"),new Object[]{getTagRef(tag)});
		throw new FacesPageException(msg);
	}
	
	@Override
	public void handleUnknownComponentXpValue(Tag tag) {
        // The message suggests the "<this.something>" property form in place of the xp:value tag.
        String msg = StringUtil.format(ResourceHandler.getString("str_FacesDeserializer_unknown_tag_xp_value_2"),
                new Object[]{
                        getTagRef(tag),
                        "xp:value", //$NON-NLS-1$
                        "<this.something>" }); //$NON-NLS-1$
        throw new FacesPageException(msg);
	}

	@Override
	public void handleUnknownPropertyAttribute(Tag tag, String namespace,
			String value, TextContent text) {
		// The text content is not used; only the namespace and the attribute value fill the
		// template.
		String msg = StringUtil.format(ResourceHandler.getString("str_FacesDeserializer_unknown_attribute_3"),new Object[]{namespace,value});
		throw new FacesPageException(msg);	
	}

	@Override
	public void handleUnknownPropertyTag(Tag tag, String namespace) {
		// The raw tag name without its prefix is used here, with the namespace passed on its own.
		String msg = StringUtil.format(ResourceHandler.getString("str_FacesDeserializer_unknown_property_tag_3"),new Object[]{tag.getName(),namespace});
		throw new FacesPageException(msg);	
	}

	@Override
	public void handlePropertyNotMap(FacesInstance containerInstance,
			String propertyName, FacesItemInstance value, ReaderContent content) {
		// Raised when a keyed map value is given for a property that does not take a map; "xp:key"
		// is the attribute named in the message.
		String msg=StringUtil.format(ResourceHandler.getString("str_PropertyValueValidatorImpl_map_not_allowed_for_non-map_3"),
		    	   new Object[]{ propertyName, "xp:key", //$NON-NLS-1$
		    			   getPrintable(value), getInstanceRef(containerInstance)});
		throw new FacesPageException(msg);
	}

	@Override
	public void handlePropertyNotMarkupTag(Tag tag, FacesInstance containerInstance, String propertyName) {
		String msg = StringUtil.format(ResourceHandler.getString("DefaultDeserialHandler.Themarkuptag0isnotavalidvalueofth"),new Object[]{getTagRef(tag),propertyName,getInstanceRef(containerInstance)});
		throw new FacesPageException(msg);
	}
	
	@Override
	public void handlePropertyMapExpected(FacesInstance containerInstance,
			String propertyName, FacesItemInstance value, ReaderContent content) {
		// The reverse of the non-map case: a property expecting a map received a single value, so
		// the same four arguments go into a different template.
		String msg=StringUtil.format(ResourceHandler.getString("str_PropertyValueValidatorImpl_non-map_not_allowed_for_map_4"),
				   new Object[] { propertyName, "xp:key", //$NON-NLS-1$
				           getPrintable(value), getInstanceRef(containerInstance)});
		throw new FacesPageException(msg);
	}
	
	@Override
	public void handlePropertyTagNotAllowed(FacesInstance containerInstance,
			String propertyName, FacesItemInstance value, Tag tag) {
		// The value and the container are shown through getPrintable and getInstanceRef, so
		// bindings appear as their expression text.
		String msg = StringUtil.format(ResourceHandler.getString("str_PropertyValueValidatorImpl_tag_not_allowed_3"),
						new Object[] { propertyName, getPrintable(value), getInstanceRef(containerInstance)});
		throw new FacesPageException(msg);
	}

	@Override
	public void handlePropertyBadTypeTag(String propName, String propType, FacesInstance containerInstance, Tag tag) {
		// propType is the expected type shown to the user; the tag argument is not used.
		String msg = StringUtil.format(ResourceHandler.getString("str_PropertyValueValidatorImpl_tag_wrong_type_3"), new Object[] { propName, propType, getInstanceRef(containerInstance) });
		throw new FacesPageException(msg);
	}
	
	@Override
	public void handlePropertyNotLoadTime(String propertyName, FacesItemInstance value, FacesInstance containerInstance, TextContent content) {
		// Load-time and run-time bindings share one argument layout and differ only in template
		// key.
		String msg = StringUtil.format(ResourceHandler.getString("str_PropertyValueValidatorImpl_load_binding_not_allowed_3"), new Object[] { propertyName, getPrintable(value), getInstanceRef(containerInstance)});
		throw new FacesPageException(msg);
	}
	
	@Override
	public void handlePropertyNotRunTime(String propertyName, FacesItemInstance value, FacesInstance containerInstance, TextContent content) {
		String msg = StringUtil.format(ResourceHandler.getString("str_PropertyValueValidatorImpl_run_binding_not_allowed_3"), new Object[] { propertyName, getPrintable(value), getInstanceRef(containerInstance)});
		throw new FacesPageException(msg);
	}
	
	@Override
	public void handlePropertyNotRenderer(Tag tag, FacesInstance containerInstance, String propertyName) {
		String msg = StringUtil.format(ResourceHandler.getString("DefaultDeserialHandler.Therenderertag0isnotavalidvalueof"),new Object[]{getTagRef(tag),propertyName,getInstanceRef(containerInstance)});
		throw new FacesPageException(msg);
	}
	
	@Override
	public void handlePropertyNotPrimitive(String propertyName, FacesItemInstance value, FacesInstance containerInstance, TextContent content) {
		// A plain literal was given where the property does not accept one.
		String msg = StringUtil.format(ResourceHandler.getString("str_PropertyValueValidatorImpl_primitive_not_allowed_3"), new Object[] { propertyName, getPrintable(value), getInstanceRef(containerInstance)});
		throw new FacesPageException(msg);
	}

	@Override
	public void handlePrimitiveObjectNotValid(String propertyValue, FacesItemInstance value, FacesInstance containerInstance, TextContent content,String em) {
		// The caller supplies the template itself, so no resource lookup happens here;
		// propertyValue fills its first placeholder.
		String msg = StringUtil.format(em, new Object[] {propertyValue});
		throw new FacesPageException(msg);
	}
	
	@Override
	public void handlePropertyAlreadySet(String propName,
			FacesItemInstance value, FacesInstance containerInstance,
			ReaderContent content) {
		// The stored value is read before formatting so the message can show both the rejected new
		// value and the one already set; getPrintable turns a missing old value into "null".
		FacesItemInstance oldValue = containerInstance.getItem(propName);
		String msg = StringUtil.format(ResourceHandler.getString("str_PropertyValueValidatorImpl_property_already_set_4"),new Object[] { 
		        		propName, 
		        		getPrintable(value),
		        		getPrintable(oldValue),
		        		getInstanceRef(containerInstance)

		});
		throw new FacesPageException(msg);
	}
	
	@Override
	public void handlePropertyKeyDuplicate(FacesInstance inst, String propName,
			FacesValueMap map, String key, FacesItemInstance item) {
		// The map and the item are not used; the repeated key, the property name and the owner are
		// enough for the text.
		String msg=StringUtil.format(ResourceHandler.getString("DefaultDeserialHandler.Thekey0isusedmorethanonceforthepr"),new Object[]{key,propName,getInstanceRef(inst)});
		throw new FacesPageException(msg);
	}

	@Override
	public void handleFacetKeyDuplicate(ComponentElement element,
			TextContent text, ComponentElement existing) {
		// The text content holds the facet key that was repeated; the existing facet component is
		// not used in the message.
		String msg = StringUtil.format(ResourceHandler.getString("DefaultDeserialHandler.Thefacetkey0cannotbeusedmultiplet"),new Object[]{text.getText(),getInstanceRef(element)});
		throw new FacesPageException(msg);
	}
	
	@Override
	public void handleMarkupNotNonComponent(MarkupTagElement markupInstance, Tag tag) {
		// Both references come from getTagRef overloads, the markup one preferring the namespace
		// prefix over the URI.
		String msg = StringUtil.format(ResourceHandler.getString("DefaultDeserialHandler.Themarkuptag0cannotcontainthetag1"),new Object[]{getTagRef(markupInstance),getTagRef(tag)});
		throw new FacesPageException(msg);
	}

	@Override
	public void handleRendererTagName(Tag current, FacesComponentDefinition container) {
		// The component definition's tag comes before the renderer tag that did not have the
		// expected form.
		String msg = StringUtil.format(ResourceHandler.getString("DefaultDeserialHandler.Therenderertagisnotintheexpectedf"),
				new Object[] { getTagRef(container), getTagRef(current) });
		throw new FacesPageException(msg);
	}

	@Override
	public void handleRendererNotMarkupText(TextContent text, FacesComponentDefinition def, String rendererParserObject) {
		// rendererParserObject is shown as given, followed by the markup text that is not allowed
		// inside the renderer.
		String msg = StringUtil.format(ResourceHandler.getString("DefaultDeserialHandler.Therenderertag0cannotcontainthema"),
				new Object[] { rendererParserObject, text.getText() });
		throw new FacesPageException(msg);
	}

	@Override
	public void handleComplexNotMarkupText(TextContent text, FacesComplexDefinition container) {
		// The complex definition's tag reference and the stray text fill the template in that
		// order.
		String msg = StringUtil.format(ResourceHandler.getString("DefaultDeserialHandler.Thecomplextag0cannotcontainthemar"),
				new Object[] { getTagRef(container), text.getText() });
		throw new FacesPageException(msg);
	}
	
	@Override
	public void handleRenderKitNotKnown(Tag tag, String renderKitId) {
		// Only the renderKitId that could not be resolved is shown.
		String msg = StringUtil.format(ResourceHandler.getString("DefaultDeserialHandler.Therenderkit0isnotknown"),
				new Object[] {renderKitId});
		throw new FacesPageException(msg);
	}
	
	@Override
	public void handleUnknownTagNamespace(FacesElement child, Tag current) {
		// The namespace URI is added because the tag reference alone does not show which namespace
		// could not be resolved.
		String msg = StringUtil.format(ResourceHandler.getString("DefaultDeserialHandler.UnknownComponentNamespaceForTheTag0"),
				new Object[] { getTagRef(current), current.getNamespaceURI() });
		throw new FacesPageException(msg);
	}

    @Override
    public void handleComponentRequiredProperty(Tag current, ComponentElement component,
                    String name) {
		// The component is named by id or tag, followed by the missing property's name.
		String msg = StringUtil.format(ResourceHandler.getString("DefaultDeserialHandler.Thecomponent0doesnothavetherequir"),
				new Object[] { getInstanceRef(component), name });
		throw new FacesPageException(msg);
    }

    @Override
    public void handleComplexRequiredProperty(Tag current, FacesInstance instance, String name) {
		// The complex counterpart of the required-property check, with the same two placeholders.
		String msg = StringUtil.format(ResourceHandler.getString("DefaultDeserialHandler.Thecomplextag0doesnothavetherequi"),
				new Object[] { getInstanceRef(instance), name });
		throw new FacesPageException(msg);
    }
}
