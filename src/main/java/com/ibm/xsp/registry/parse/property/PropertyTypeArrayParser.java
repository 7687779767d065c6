/*
 * Configures the generic array parsing for property-type contents. Each element is a PropertyMap,
 * the container is a PropertyMap array, and the item definition is parsed as a property-type-item.
 */
package com.ibm.xsp.registry.parse.property;

import com.ibm.xsp.binding.PropertyMap;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.parse.ConfigParserImpl;

/**
 * Parses elements for "property-type-array-property" extension elements.
 */
public class PropertyTypeArrayParser extends ArrayParser {

    public static final String PROPERTY_TYPE_ARRAY = "property-type-array-property"; //$NON-NLS-1$ 

    public PropertyTypeArrayParser( final ConfigParserImpl configParser ) {
        super( configParser );
    }

    @Override
    protected Class<?> getContentsClass( final IPropertyDetails pd, final String property, final Class<?> columnClass ) {
        // Every entry is a PropertyMap whatever property or column class is given.
        return PropertyMap.class;
    }

    @Override
    protected Class<?> getContainerClass( final IPropertyDetails pd ) {
        // The container class is fixed; unlike the collection and map parsers, no container-class
        // element is consulted.
        return PropertyMap[].class;
    }

    @Override
    protected FacesProperty getItemProperty( final IPropertyDetails pd ) {
        // The item is parsed from the same details, so its nested properties come from this
        // element's children.
        return getConfigParser().createProperty( pd, "property-type-item" );
    }
}
