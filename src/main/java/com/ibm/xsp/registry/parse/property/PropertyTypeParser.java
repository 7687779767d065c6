/*
 * Routes a property-type element either to the matching property-type container parser or, when no
 * container type is declared, to the single property-type-item parser.
 */
package com.ibm.xsp.registry.parse.property;

import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.parse.ConfigParserImpl;

/**
 * Parses "property-type" elements.
 */
public class PropertyTypeParser extends AbstractPropertyParser implements FacesPropertyParser, SwitchingPropertyParser {

    public PropertyTypeParser( final ConfigParserImpl configParser ) {
        super( configParser );
    }

    @Override
    public FacesProperty parse( final IPropertyDetails pd ) {
        final String containerType = AbstractContainerParser.getContainerType( pd.getExtension() );
        if ( null != containerType ) {
            // For example a container type of map-property becomes property-type-map-property, the
            // name PropertyTypeMapParser is registered for.
            final String compositeType = "property-type-" + containerType; //$NON-NLS-1$
            return getConfigParser().createProperty( pd, compositeType );
        }

        // No container type means a single property type whose contents are parsed by
        // PropertyTypeItemParser.
        return getConfigParser().createProperty( pd, "property-type-item" ); //$NON-NLS-1$ 
    }
}
