/*
 * Turns a complex-type element into a ComplexDefinitionImpl. complex-id and complex-class are read
 * from the element, and the optional settings come from its complex-extension child. Checks run in
 * a fixed order: the id, then class loading, then the wrapper's namespace. The first failure
 * reports to the problem handler and returns null. Every type except the root base type gets a
 * base reference, which defaults to the root, and a listener that checks for redefined base
 * properties. Child elements contribute only group-type references and properties.
 */
package com.ibm.xsp.registry.parse.definition;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.AbstractFacesDefinition;
import com.ibm.xsp.registry.ComplexDefinitionImpl;
import com.ibm.xsp.registry.FacesLibraryFragment;
import com.ibm.xsp.registry.LibraryFragmentImpl;
import com.ibm.xsp.registry.config.DefaultPropertyChecker;
import com.ibm.xsp.registry.config.PropertyRedefinitionChecker;
import com.ibm.xsp.registry.parse.ConfigParserImpl;
import com.ibm.xsp.registry.parse.ConfigWrapper;
import com.ibm.xsp.registry.parse.ElementUtil;
import com.ibm.xsp.registry.parse.ParseUtil;
import com.ibm.xsp.registry.ref.ComplexDefinitionIdRef;

import org.w3c.dom.Element;

public class ComplexTypeParser extends AbstractDefinitionParser implements FacesDefinitionParser {
    
    /**
     * Id of the root complex type. Types without a base-complex-id inherit from it, and the type
     * with this id and no explicit base is left without one.
     */
    private static final String BASE_COMPLEX_TYPE_ID = "com.ibm.xsp.BaseComplexType";

    public ComplexTypeParser(ConfigParserImpl configParser) {

        super(configParser);
    }

    protected void processChildElement(ConfigWrapper configWrapper, AbstractFacesDefinition definition
            , ConfigParserImpl configParser, Element childElement, String tagName) {

        processChildGroupTypeRef(configWrapper, definition, configParser, childElement, tagName);
        processChildProperty(configWrapper, definition,configParser, childElement, tagName);
    }

    /**
     * extractValues returns values at the same positions as these names, and createDefinition
     * reads them back by index, so the order matters.
     */
    private static final String[] s_mainNames = new String[]{
        "complex-id",
        "complex-class",
    };
    /**
     * Positions 0 to 4 match the extValues indices read below. Adding or reordering a name means
     * updating those indices.
     */
    private static final String[] s_extNames = new String[]{
        "tag-name",
        "base-complex-id",
        "default-property",
        "since",
        "allow-binding-since"
    };
    protected AbstractFacesDefinition createDefinition(ConfigWrapper configWrapper, Element definitionElement) {
        String[] mainValues = ElementUtil.extractValues(definitionElement, s_mainNames, null);
        String complexClassName = mainValues[1];
        String complexId = mainValues[0]; 

        ElementUtil.ElementIterator extension = ElementUtil.getExtension(definitionElement,"complex-extension");
        String[] extValues = ElementUtil.extractValues(extension, s_extNames, null);
        String tagName = extValues[0];
        String baseComplexId = extValues[1];
        String defaultProperty = extValues[2];
        String since = extValues[3];
        String allowBindingSince = extValues[4];
        
        // The id is checked before the class is loaded. An element without an id therefore
        // produces no class-loading warnings, only this report.
        if( complexId==null ) {

            getProblemHandler().handleComplexIdNotPresent(complexClassName);

            return null;
        }

        Class javaClass = getComplexClass(configWrapper,complexClassName,complexId);

        if( javaClass== null ) {

            return null;
        }

        FacesLibraryFragment registeringFragment = getLibraryFragment(configWrapper, complexId, complexClassName);

        if( registeringFragment==null ) {

            return null;
        }

        ComplexDefinitionImpl complexDefinition = new ComplexDefinitionImpl(registeringFragment,complexId,javaClass,tagName);

        // Cleared only for the root base type, which has no base whose properties could be
        // redefined.
        boolean checkRedefinitonOfBaseProperty = true;

        // There are three cases. An explicit base-complex-id is used as given. Otherwise a type
        // with id my.Type gets com.ibm.xsp.BaseComplexType as its base.
        // com.ibm.xsp.BaseComplexType itself, with no base-complex-id, gets no base at all.
        if( baseComplexId!=null ) {

            ComplexDefinitionIdRef baseComplexType = new ComplexDefinitionIdRef(registeringFragment,getProblemHandler(),baseComplexId);

            complexDefinition.setBaseComplexType(baseComplexType);

        } else if( BASE_COMPLEX_TYPE_ID.equals(complexId)==false ){

            ComplexDefinitionIdRef baseComplexType = new ComplexDefinitionIdRef(registeringFragment,getProblemHandler(),BASE_COMPLEX_TYPE_ID);

            complexDefinition.setBaseComplexType(baseComplexType);

        } else {

            checkRedefinitonOfBaseProperty = false;
        }

        if( defaultProperty!=null ) {

            complexDefinition.setDefaultProperty(defaultProperty);

            // The default property name is not validated here. Checking is left to the listener
            // registered on the definition.
            complexDefinition.addFirstPropertyAccessListener(DefaultPropertyChecker.getChecker(getProblemHandler()));
        }

        if( checkRedefinitonOfBaseProperty ) {

            complexDefinition.addFirstPropertyAccessListener(PropertyRedefinitionChecker.getChecker(getProblemHandler()));
        }

        if( since!=null ) {

            complexDefinition.setSince(since);
        }

        if( allowBindingSince!=null ) {

            complexDefinition.setAllowBindingSince(allowBindingSince);
        }

        return complexDefinition;
    }

    /**
     * Returns null when complex-class is missing or cannot be loaded. Each case logs a warning
     * when warn logging is enabled and always notifies the problem handler, and a load failure
     * also passes the exception along.
     */
    private Class<?> getComplexClass(ConfigWrapper configWrapper, String complexClassName, String complexId) {

        Class javaClass=null;

        if( complexClassName==null ) {

            // The argument array and message are built only when warn logging is on. The problem
            // handler below is called either way.
            if( CoreLogger.get().isWarnEnabled() ) {

                Object[] args = new Object[]{
                        "complex-class","complex-type",complexId,"namespace-uri",configWrapper.getNamespaceUri()
                };

                String msg = ResourceHandler.getLoggingString("warn.ComplexTypeParser.Therequired0wasnotspecifiedforthe");

                CoreLogger.get().warnp(this,"getComplexClass",msg,args);
            }

            getProblemHandler().handle();

        } else {

            try {

                // Only ClassNotFoundException is caught, so any other exception thrown while
                // loading propagates out of parse.
                javaClass = ParseUtil.loadClass(configWrapper, complexClassName);

            } catch (ClassNotFoundException e) {

                if( CoreLogger.get().isWarnEnabled() ) {

                    Object[] args = new Object[]{
                            "complex-class",complexClassName,"complex-type",complexId,"namespace-uri",configWrapper.getNamespaceUri()
                    };

                    String msg = ResourceHandler.getLoggingString("warn.ComplexTypeParser.Couldnotresolvethe01forthe2named3");

                    CoreLogger.get().warnp(this,"getComplexClass",msg,args);
                }

                getProblemHandler().handle(e);

                javaClass = null;
            }        
        }

        return javaClass;
    }

    /**
     * Complex types always register in the wrapper's own fragment. The only check is that the
     * faces-config-extension declared a namespace-uri; without one the type is reported and null
     * is returned.
     */
    private FacesLibraryFragment getLibraryFragment(ConfigWrapper configWrapper, String complexId, String complexClassName) {

        LibraryFragmentImpl registeringFragment =  configWrapper.getFragment();

        String namespaceUri = configWrapper.getNamespaceUri();

        if( namespaceUri==null ) {

            if( CoreLogger.get().isWarnEnabled() ) {

                Object[] args = new Object[]{
                        "namespace-uri", "faces-config-extension","complex-type",complexId, "complex-class",complexClassName 
                };

                String msg = ResourceHandler.getLoggingString("warn.ComplexTypeParser.Therequired0wasnotspecifiedinthe1");

                CoreLogger.get().warnp(this,"getLibraryFragment",msg,args);
            }

            getProblemHandler().handle();

            registeringFragment=null;
        }

        return registeringFragment;
    }
}
