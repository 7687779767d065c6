/*
 * Picks the details class that matches a property element's tag and hides details that fail their
 * own validity check. create serves elements directly under a definition. createPropertyType
 * serves property-type elements nested in another property type, keeping the outermost composite
 * component as root. Both methods return null for invalid details, so callers must check before
 * parsing further.
 */
package com.ibm.xsp.registry.parse.property;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.FacesCompositeComponentDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesPropertyType;
import com.ibm.xsp.registry.parse.ConfigParserImpl;
import com.ibm.xsp.registry.parse.ConfigWrapper;

import org.w3c.dom.Element;

/**
 * Factory for creating the IPropertyDetails.
 */
public class PropertyDetailsFactory {

    /**
     * Creates the details for a "property", "attribute" or "property-type" element,
     * or returns null when they are not valid.
     */
    public static IPropertyDetails create( final ConfigParserImpl configParser, final ConfigWrapper config,
            final FacesDefinition parentDefinition, final Element el ) {
        final IPropertyDetails propertyDetails;
        // The tag name alone selects the details class; attributes of the element play no part
        // here.
        final String str = el.getTagName();
        if ( "property".equals( str ) ) { //$NON-NLS-1$ 
            propertyDetails = new PropertyDetails( configParser, config, parentDefinition, el );
        } else if ( "attribute".equals( str ) ) { //$NON-NLS-1$ 
            propertyDetails = new AttributeDetails( configParser, config, parentDefinition, el );
        } else if ( parentDefinition instanceof FacesCompositeComponentDefinition && "property-type".equals( str ) ) { //$NON-NLS-1$ 
            propertyDetails = new PropertyTypeDetails( configParser, config, (FacesCompositeComponentDefinition) parentDefinition, el );
        } else {
            // The message is filled with the Element class name, not with the offending tag.
            final String msg = StringUtil
                .format(
                    ResourceHandler.getString( "PropertyDetailsFactory.Thenameofthe0argumentisnotoneofth" ), //$NON-NLS-1$ 
                    new Object[] {
                        Element.class.getName()
                    } );
            throw new IllegalArgumentException( msg );
        }
        // Validity is checked after construction, so any problems found while reading the name and
        // class have already gone to the problem handler.
        if ( !propertyDetails.isValid() ) {
            return null;
        }
        return propertyDetails;
    }

    /**
     * Creates the details for a "property-type" nested in a property type,
     * or returns null when they are not valid.
     */
    public static IPropertyDetails createPropertyType( final ConfigParserImpl configParser, final ConfigWrapper config,
            final FacesPropertyType rootPropertyType, final Element el, final FacesCompositeComponentDefinition rootParent ) {
        // The root composite component is passed along so nested property types can still report
        // problems against it.
        final IPropertyDetails details = new PropertyTypeDetails( configParser, config, rootPropertyType, el, rootParent );
        if ( !details.isValid() ) {
            return null;
        }
        return details;
    }
}
