/*
 * Loads the optional container-class named in a property's extension for the property-type
 * container parsers. It only resolves the class; checking that it is a Collection or Map is left
 * to each caller.
 */
package com.ibm.xsp.registry.parse.property;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.parse.ConfigParserHandler;
import com.ibm.xsp.registry.parse.ElementUtil;
import com.ibm.xsp.registry.parse.ParseUtil;

import org.w3c.dom.Element;

public class PropertyTypeContainerUtil {

    /**
     * Prefix that PropertyTypeParser joins to a container type to build the property-type
     * container parser names.
     */
    public static final String PROPERTY_TYPE_PREFIX = "property-type-"; //$NON-NLS-1$ 

    /**
     * Returns null when container-class is absent or cannot be loaded; a failed load is logged and
     * passed to the problem handler first. The propertyType argument only appears in the warning.
     */
    public static Class<?> getUnvalidatedContainerClass( final IPropertyDetails pd, final ConfigParserHandler problemHandler,
            final String propertyType ) {
        final ElementUtil.ElementIterator ext = pd.getExtension();
        final String tagClass = ElementUtil.extractValue( ext, "container-class" ); //$NON-NLS-1$
        if ( tagClass == null ) {
            return null;
        }

        Class<?> cls;
        try {
            // The class loader comes from the configuration being parsed.
            cls = ParseUtil.getClassForName( pd.getConfig().getClassLoader(), tagClass );
        } catch ( final ClassNotFoundException e ) {
            if ( CoreLogger.get().isWarnEnabled() ) {
                final FacesDefinition definition = pd.getDefinition();
                final Object[] params = new Object[] {
                    "container-class", tagClass, propertyType, "property-type", pd.getPropertyName(), definition //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ 
                        .getId(), "namespace-uri", definition.getNamespaceUri() //$NON-NLS-1$ 
                };
                final String msg = ResourceHandler
                    .getLoggingString( "warn.PropertyTypeContainerUtil.Couldnotresolvethe01forthe23named" ); //$NON-NLS-1$ 
                CoreLogger.get().warnp( PropertyTypeContainerUtil.class, "getUnvalidatedContainerClass", msg, params ); //$NON-NLS-1$ 
            }
            // The handler is called even when warnings are disabled.
            problemHandler.handle( e );
            cls = null;
        }

        return cls;
    }
}
