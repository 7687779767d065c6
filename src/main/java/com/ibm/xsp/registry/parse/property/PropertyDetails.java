/*
 * Supplies the element-name constants for a plain "property" element, so the shared superclass
 * logic can read its name, class and extension. It always reports the property as not an
 * attribute.
 */
package com.ibm.xsp.registry.parse.property;

import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.parse.ConfigParserImpl;
import com.ibm.xsp.registry.parse.ConfigWrapper;

import org.w3c.dom.Element;

/**
 * Implementation of IPropertyDetails on raw property data.
 */
public class PropertyDetails extends AbstractPropertyDetails {

    /**
     * Constructor for new properties elements.
     */
    public PropertyDetails( final ConfigParserImpl configParser, final ConfigWrapper config, final FacesDefinition parent,
            final Element propertyElement ) {
        super( configParser, config, parent, propertyElement, true );
    }

    @Override
    public String getExtensionConstant() {
        // Name of the extension child that parsers such as MethodBindingParser read their extra
        // settings from.
        return "property-extension";
    }

    @Override
    public String getNameConstant() {
        return "property-name";
    }

    @Override
    public String getTypeConstant() {
        return "property";
    }

    @Override
    public String getClassConstant() {
        return "property-class";
    }

    /**
     * Always false, so parsers that call setAttribute with this value mark properties from
     * "property" elements as non-attributes.
     */
    @Override
    public boolean isAttribute() {
        return false;
    }
}
