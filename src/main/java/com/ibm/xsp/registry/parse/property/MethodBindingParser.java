/*
 * Builds a method-binding property from a property's extension elements: it resolves the declared
 * return type, then walks each method-param child to collect a parameter name and resolved class.
 * Any part that cannot be read or resolved is logged as a warning, passed to the problem handler,
 * and makes parse return null, so callers get either a complete property or none. On success the
 * return type, name and parallel parameter arrays go to MethodBindingPropertyImpl. The required
 * flag, since value and attribute flag are then set on it.
 */
package com.ibm.xsp.registry.parse.property;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.library.FacesClassLoader;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.MethodBindingPropertyImpl;
import com.ibm.xsp.registry.parse.ConfigParserImpl;
import com.ibm.xsp.registry.parse.ElementUtil;
import com.ibm.xsp.registry.parse.ParseUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Parses "method-binding-property" elements.
 */
public class MethodBindingParser extends AbstractPropertyParser {

    /**
     * Extension child names read in one call; parse picks results by position, so this order must
     * match the ext[0], ext[1] and ext[2] reads below.
     */
    private static final String[] s_extNames = new String[] {
        "method-return-type",
        "required",
        "since"
    };

    public MethodBindingParser( final ConfigParserImpl configParser ) {
        super( configParser );
    }

    @Override
    public FacesProperty parse( final IPropertyDetails pd ) {
        final String name = pd.getPropertyName();
        // Null is given as the fallback, so an absent return type, required or since element shows
        // up here as a null entry rather than as a default string.
        final String[] ext = ElementUtil.extractValues( pd.getExtension(), MethodBindingParser.s_extNames, null );
        final String returnType = ext[0];
        final String required = ext[1];
        final String since = ext[2];
        final FacesClassLoader classLoader = pd.getConfig().getClassLoader();
        final Class<?> returnTypeClass;
        try {
            returnTypeClass = ParseUtil.getReturnTypeClass( classLoader, returnType );
        } catch ( final ClassNotFoundException ex ) {
            // An unresolvable return type rejects the whole property; no parameters are read.
            logReturnTypeNotResolve( pd, name, returnType, ex );
            return null;
        }

        // The two lists are filled together, one entry each per method-param, so index i of the
        // names always pairs with index i of the types.
        final List<String> parameterNamesList = new ArrayList<String>();
        final List<Class<?>> parameterTypesList = new ArrayList<Class<?>>();
        for ( Element paramElement = ElementUtil.getFirstChildElement( pd.getExtension(), "method-param" ); paramElement != null; paramElement = ElementUtil
            .getNextElement( paramElement, "method-param" ) ) {
            final String[] params = ElementUtil.extractTwoValues( paramElement, "method-param-name", "method-param-class" );
            final String paramName = params[0];
            // A parameter without a name stops the parse; the property is dropped rather than
            // built with fewer parameters.
            if ( paramName == null ) {
                logNoParamName( pd );
                return null;
            }

            final String className = params[1];
            if ( className == null ) {
                logNoParamClass( pd, paramName );
                return null;
            }

            final Class<?> paramClass;
            try {
                // Parameter classes are loaded through the same class loader as the return type.
                paramClass = ParseUtil.getClassForName( classLoader, className );
            } catch ( final ClassNotFoundException ex ) {
                logBadParamClass( pd, paramName, className, ex );
                return null;
            }
            // Both lists are appended only after the name and class have passed every check, which
            // keeps them the same length.
            parameterTypesList.add( paramClass );
            parameterNamesList.add( paramName );
        }

        final String[] parameterNames = StringUtil.toStringArray( parameterNamesList );
        // With no method-param children both arrays are empty, giving a binding with zero
        // parameters.
        final Class<?>[] parameterTypes = parameterTypesList.toArray( new Class<?>[parameterTypesList.size()] );

        final MethodBindingPropertyImpl prop = new MethodBindingPropertyImpl( pd.getConfig().getFragment(), returnTypeClass, name,
            parameterNames, parameterTypes );
        prop.setAttribute( pd.isAttribute() );
        // False is the fallback, so a property with no required element is treated as not
        // required.
        prop.setRequired( ParseUtil.getBoolean( required, false ) );
        // Since is only set when present, leaving the property's own default otherwise.
        if ( since != null ) {
            prop.setSince( since );
        }
        return prop;
    }

    /**
     * The warning text is only built when warnings are enabled, but the problem handler is called
     * in every case, along with the load failure.
     */
    private void logBadParamClass( final IPropertyDetails pd, final String paramName, final String className, final ClassNotFoundException ex ) {
        if ( CoreLogger.get().isWarnEnabled() ) {
            final FacesDefinition definition = pd.getDefinition();
            final Object[] params = new Object[] {
                "method-param-class", className, "method-param", paramName, pd.getTypeConstant(), pd.getPropertyName(),
                definition.getId(), "namespace-uri", definition.getNamespaceUri()
            };
            final String msg = ResourceHandler
                .getLoggingString( "warn.MethodBindingParser.Couldnotresolvethe01forthe2named3" );
            CoreLogger.get().warnp( this, "logBadParamClass", msg, params );
        }
        getProblemHandler().handle( ex );
    }

    private void logNoParamClass( final IPropertyDetails pd, final String paramName ) {
        if ( CoreLogger.get().isWarnEnabled() ) {
            final FacesDefinition definition = pd.getDefinition();
            final Object[] params = new Object[] {
                "method-param", paramName, pd.getTypeConstant(), pd.getPropertyName(), "method-param-class",
                definition.getId(), "namespace-uri", definition.getNamespaceUri()
            };
            final String msg = ResourceHandler
                .getLoggingString( "warn.MethodBindingParser.The0named1forthe23doesnotspecifya" );
            CoreLogger.get().warnp( this, "logNoParamClass", msg, params );
        }
        // No exception exists for a missing element, so the handler is called without one.
        getProblemHandler().handle();
    }

    private void logNoParamName( final IPropertyDetails pd ) {
        if ( CoreLogger.get().isWarnEnabled() ) {
            final FacesDefinition definition = pd.getDefinition();
            final Object[] params = new Object[] {
                "method-param", pd.getTypeConstant(), pd.getPropertyName(), "method-param-name", definition.getId(),
                "namespace-uri", definition.getNamespaceUri()
            };
            final String msg = ResourceHandler
                .getLoggingString( "warn.MethodBindingParser.The0forthe12doesnotspecifya3Ignor" );
            CoreLogger.get().warnp( this, "logNoParamName", msg, params );
        }
        // Reached before any class lookup, so only the property and definition identify the
        // failing parameter.
        getProblemHandler().handle();
    }

    private void logReturnTypeNotResolve( final IPropertyDetails pd, final String name, final String returnType,
            final ClassNotFoundException ex ) {
        if ( CoreLogger.get().isWarnEnabled() ) {
            final FacesDefinition definition = pd.getDefinition();
            final Object[] params = new Object[] {
                "method-return-type", returnType, "method-binding-property", name, pd.getTypeConstant(),
                definition.getId(), "namespace-uri", definition.getNamespaceUri()
            };
            final String msg = ResourceHandler
                .getLoggingString( "warn.MethodBindingParser.Couldnotresolvethe0class1forthe23" );
            CoreLogger.get().warnp( this, "logReturnTypeNotResolve", msg, params );
        }
        // Receives the ClassNotFoundException from the return-type lookup so the handler sees the
        // cause.
        getProblemHandler().handle( ex );
    }

}
