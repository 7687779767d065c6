/*
 * Configures collection parsing for property-type contents whose entries are PropertyMap objects.
 * The container class comes from an optional container-class element. It falls back to ArrayList
 * when that element is absent, cannot be loaded, or names a class that is not a Collection. Items
 * are parsed as property-type-item definitions.
 */
package com.ibm.xsp.registry.parse.property;

import com.ibm.xsp.binding.PropertyMap;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.parse.ConfigParserImpl;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Parses "property-type-collection-property" definitions.
 */
public class PropertyTypeCollectionParser extends CollectionParser {

    public static final String PROPERTY_TYPE_COLLECTION = "property-type-collection-property"; //$NON-NLS-1$ 

    public PropertyTypeCollectionParser( final ConfigParserImpl configParser ) {
        super( configParser );
    }

    @Override
    protected Class<?> getContentsClass( final IPropertyDetails pd, final String property, final Class<?> columnClass ) {
        return PropertyMap.class;
    }

    @Override
    protected Class<?> getContainerClass( final IPropertyDetails pd ) {
        // Returns null both when container-class is absent and when it cannot be loaded; the load
        // failure is already reported inside the utility.
        Class<?> cls = PropertyTypeContainerUtil.getUnvalidatedContainerClass( pd, getProblemHandler(), "collection-property" ); //$NON-NLS-1$ 
        // For example a container-class of java.util.HashMap loads but is not a Collection, so it
        // is reported and replaced by ArrayList.
        if( ( cls != null ) && !Collection.class.isAssignableFrom( cls ) ) {
            logContainerNotCollection( pd, cls );
            cls = null;
        }
        if ( cls == null ) {
            // If no implementation class has been set, using ArrayList.
            cls = ArrayList.class;
        }
        return cls;
    }

    /**
     * Reports a container class that loaded but does not implement Collection.
     */
    protected void logContainerNotCollection( final IPropertyDetails pd, final Class<?> cls ) {
        if ( CoreLogger.get().isWarnEnabled() ) {
            final Object[] params = new Object[] {
                "container-class", cls.getName(), "collection-property", pd.getTypeConstant(), Collection.class.getName() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ 
            };
            final String msg = ResourceHandler
                .getLoggingString( "warn.PropertyTypeCollectionParser.The01forthespecified23doesnotimpl" ); //$NON-NLS-1$ 
            CoreLogger.get().warnp( this, "logContainerNotCollection", msg, params ); //$NON-NLS-1$ 
        }
        // Called whether or not warnings are enabled, so the handler always learns of the rejected
        // class.
        getProblemHandler().handle();
    }

    @Override
    protected FacesProperty getItemProperty( final IPropertyDetails pd ) {
        // Items share the details of the collection property, so their contents come from the same
        // element.
        return getConfigParser().createProperty( pd, "property-type-item" ); //$NON-NLS-1$ 
    }
}
