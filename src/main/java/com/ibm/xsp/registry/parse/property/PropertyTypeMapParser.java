/*
 * Configures map parsing for property-type contents whose values are PropertyMap objects. The
 * container class comes from an optional container-class element and falls back to HashMap when it
 * is absent, cannot be loaded, or is not a Map. Items are parsed as property-type-item
 * definitions.
 */
package com.ibm.xsp.registry.parse.property;

import com.ibm.xsp.binding.PropertyMap;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.parse.ConfigParserImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses "property-type-map-property" elements.
 */
public class PropertyTypeMapParser extends MapParser {

    public static final String PROPERTY_TYPE_MAP = "property-type-map-property"; //$NON-NLS-1$ 

    public PropertyTypeMapParser( final ConfigParserImpl configParser ) {
        super( configParser );
    }

    @Override
    protected Class<PropertyMap> getContentsClass( final IPropertyDetails pd, final String property, final Class<?> columnClass ) {
        // Every value is a PropertyMap whatever property or column class is given.
        return PropertyMap.class;
    }

    @Override
    protected Class<?> getContainerClass( final IPropertyDetails pd ) {
        // Null here covers both a missing container-class and one whose load failure was already
        // reported.
        Class<?> cls = PropertyTypeContainerUtil.getUnvalidatedContainerClass( pd, getProblemHandler(), "map-property" ); //$NON-NLS-1$ 
        // For example java.util.ArrayList loads but is not a Map, so it is reported and replaced
        // by HashMap.
        if ( ( cls != null ) && !Map.class.isAssignableFrom( cls ) ) {
            logContainerNotMap( pd, cls );
            cls = null;
        }
        if ( cls == null ) {
            // If no implementation class has been set, using HashMap.
            cls = HashMap.class;
        }
        return cls;
    }

    @Override
    protected FacesProperty getItemProperty( final IPropertyDetails pd ) {
        // Items share the map property's details, so their contents come from the same element.
        return getConfigParser().createProperty( pd, "property-type-item" ); //$NON-NLS-1$ 
    }
}
