/*
 * Parses a converter definition element into a ConverterDefinitionImpl, and builds nothing when
 * its id, implementation class or library fragment cannot be established. createDefinition reads
 * the core values and the converter-extension values, then resolves the class with
 * getConverterClass and the fragment with getLibraryFragment. It returns null at the first
 * failure, after reporting it to the problem handler. A built definition gets a base complex-type
 * reference, property-access listeners and optional since values, while processChildElement hands
 * each child element to the group-type, property and attribute helpers inherited from the base
 * parser.
 */
package com.ibm.xsp.registry.parse.definition;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.AbstractFacesDefinition;
import com.ibm.xsp.registry.ConverterDefinitionImpl;
import com.ibm.xsp.registry.FacesLibraryFragment;
import com.ibm.xsp.registry.config.DefaultPropertyChecker;
import com.ibm.xsp.registry.config.PropertyRedefinitionChecker;
import com.ibm.xsp.registry.parse.ConfigParserImpl;
import com.ibm.xsp.registry.parse.ConfigWrapper;
import com.ibm.xsp.registry.parse.ElementUtil;
import com.ibm.xsp.registry.parse.ParseUtil;
import com.ibm.xsp.registry.ref.ComplexDefinitionIdRef;

import javax.faces.convert.Converter;

import org.w3c.dom.Element;

public class ConverterParser extends AbstractDefinitionParser {
    
    /**
     * Base reference id used when the extension names no base-converter-id.
     */
    private static final String BASE_CONVERTER_REFERENCE_ID = "converterInterface"; // XSP-CONFIG
    
    /**
     * createDefinition reads the returned values by position, from tag-name at index 0 to
     * allow-binding-since at index 4, so reordering this array would shift every value it reads.
     */
    private static final String[] EXT_NAMES = new String[]{
            "tag-name", // XSP-CONFIG
            "base-converter-id", // XSP-CONFIG
            "default-property", // XSP-CONFIG
            "since", // XSP-CONFIG
            "allow-binding-since" // XSP-CONFIG
        };
    
    public ConverterParser(ConfigParserImpl configParser) {
        super(configParser);
    }
    
    @Override
    protected void processChildElement(ConfigWrapper currentConfig, AbstractFacesDefinition parentDef,
            ConfigParserImpl config, Element child, String childName) {
        // Each child is offered to all three helpers in this order, and the helpers decide from
        // the child's name whether it concerns them.
        processChildGroupTypeRef(currentConfig, parentDef, config, child, childName);
        processChildProperty(currentConfig, parentDef, config, child, childName);
        processChildAttribute(currentConfig, parentDef, config, child, childName);
    }

    // Create a definition
    @Override
    protected AbstractFacesDefinition createDefinition(ConfigWrapper currentConfig, Element definition) {
        String[] a;
        // The returned array follows the order of the names passed, so a[0] is the id, a[1] the
        // for-class and a[2] the class name, and any of them is null when its element is absent.
        a = ElementUtil.extractValues(definition, 
            new String[]{
                "converter-id", // XSP-CONFIG
                "converter-for-class", // XSP-CONFIG
                "converter-class", // XSP-CONFIG
            }, null);
        String converterId = a[0];
        String converterForClass = a[1];
        String converterClassName = a[2];
        
        a = ElementUtil.extractValues(ElementUtil.getExtension(definition, "converter-extension"), EXT_NAMES, null);
        String tagName = a[0];
        String baseConverterId = a[1];
        String defaultProperty = a[2];
        String since = a[3];
        String allowBindingSince = a[4];
        
        // Check that we have a converter id
        if(converterId==null) {
            // Example: an element with converter-for-class set but no converter-id reaches
            // handleConverterForClassPresent and returns null; with neither set, the class name,
            // which may itself be null, goes to the other handler method.
            if(converterForClass!=null) {
                // A converter-for-class without a converter-id is reported separately
                getProblemHandler().handleConverterForClassPresent(converterForClass);
            } else {
                // Neither a converter-id nor a converter-for-class was given
                getProblemHandler().handleConverterIdAndForClassNotPresent(converterClassName);
            }
            return null;
        }
        // Get the converter class, otherwise everything fails
        Class<?> converterClass = getConverterClass(currentConfig, converterId, converterClassName);
        if(converterClass==null) {
            return null;
        }
        // Get the library fragment
        FacesLibraryFragment fragment = getLibraryFragment(currentConfig, converterClassName);
        if(fragment==null) {
            return null;
        }
        
        // Create the definition
        ConverterDefinitionImpl def = new ConverterDefinitionImpl(fragment,converterId, converterClass, tagName);
        
        // Now set the base-complex-type
        ComplexDefinitionIdRef baseRef;
        if(baseConverterId!=null) {
            // An explicit base-converter-id is referenced with flag 1, while the default interface
            // id uses 0; the flag is passed through unchanged.
            baseRef = new ComplexDefinitionIdRef(fragment, getProblemHandler(), baseConverterId, 1); // XSP-CONFIG
        } else {
            baseRef = new ComplexDefinitionIdRef(fragment, getProblemHandler(), BASE_CONVERTER_REFERENCE_ID, 0); // XSP-CONFIG
        }
        def.setBaseComplexType(baseRef);
        
        // And add the listeners
        def.addFirstPropertyAccessListener( PropertyRedefinitionChecker.getChecker(getProblemHandler()) );
        if(defaultProperty!=null) {
            def.setDefaultProperty(defaultProperty);
            def.addFirstPropertyAccessListener( DefaultPropertyChecker.getChecker(getProblemHandler()) );
        }
        
        // @since
        if(since!=null) {
            def.setSince(since);
        }
        // @since
        if(allowBindingSince!=null) {
            def.setAllowBindingSince(allowBindingSince);
        }
        
        return def;
    }
    
    /**
     * Returns the config's fragment only when a namespace URI is defined. Otherwise it logs a
     * warning naming the missing namespace-uri and the converter class, reports to the problem
     * handler and returns null.
     */
    private FacesLibraryFragment getLibraryFragment(ConfigWrapper currentConfig, String converterClassName) {
        // A namespace-uri is required to get a fragment
        FacesLibraryFragment fragment;
        if(currentConfig.getNamespaceUri()!=null) {
            fragment = currentConfig.getFragment();
        } else {
            // The message parameters are built only when warnings are enabled, but the problem
            // handler is called in every failure case.
            if(CoreLogger.get().isWarnEnabled()) {
                Object[] params = new Object[]{
                        "namespace-uri", //$NON-NLS-1$
                        ".xsp-config", //$NON-NLS-1$
                        "converter", //$NON-NLS-1$
                        "converter-class", //$NON-NLS-1$
                        converterClassName,
                };
                String msg = ResourceHandler.getLoggingString("warn.ConverterParser.Therequired0wasnotdefinedinthe1fi"); // $NON-NLS-1$
                CoreLogger.get().warnp(this, "getLibraryFragment", msg, params); //$NON-NLS-1$
            }
            getProblemHandler().handle();
            fragment = null;
        }
        return fragment;
    }

    /**
     * Returns the loaded class only when a class name is given, the class loads and it implements
     * javax.faces.convert.Converter; each failure logs a warning when enabled, reports to the
     * problem handler and yields null.
     */
    private Class<?> getConverterClass(ConfigWrapper currentConfig, String converterId, String converterClassName) {
        // If we don't have a class, don't load anything.
        if(converterClassName==null) {
            if(CoreLogger.get().isWarnEnabled()) {
                Object[] params = new Object[]{
                        "converter-class", //$NON-NLS-1$
                        "converter", //$NON-NLS-1$
                        "converter-id", //$NON-NLS-1$
                        converterId,
                };
                String msg = ResourceHandler.getLoggingString("warn.ConverterParser.The0wasnotspecifiedforthe1with23T"); // $NON-NLS-1$
                CoreLogger.get().warnp(this, "getConverterClass", msg, params); //$NON-NLS-1$
            }
            getProblemHandler().handle();
            return null;
        }
        Class<?> result;
        try {
            result = ParseUtil.loadClass(currentConfig, converterClassName);
        } catch(ClassNotFoundException e) {
            if(CoreLogger.get().isWarnEnabled()) {
                Object[] params = new Object[]{
                        "converter-class", //$NON-NLS-1$
                        "converter", //$NON-NLS-1$
                        "converter-id", //$NON-NLS-1$
                        converterId,
                        converterClassName,
                };
                String msg = ResourceHandler.getLoggingString("warn.ConverterParser.Couldnotresolvethe0forthe1with23I.1"); // $NON-NLS-1$
                CoreLogger.get().warnp(this, "getConverterClass", msg, params); //$NON-NLS-1$
            }
            // Only this path passes an exception to the handler, and setting result to null makes
            // the assignability check below skip this case.
            getProblemHandler().handle(e);
            result = null;
        }
        // Example: a converter-class naming a loadable class that does not implement Converter,
        // such as java.lang.String, passes loading but fails here and returns null.
        if(result!=null && !Converter.class.isAssignableFrom(result)) {
            if(CoreLogger.get().isWarnEnabled()) {
                Object[] params = new Object[]{
                        "converter-class", //$NON-NLS-1$
                        "converter", //$NON-NLS-1$
                        "converter-id", //$NON-NLS-1$
                        converterId,
                        Converter.class.getName(),
                        converterClassName,
                };
                String msg = ResourceHandler.getLoggingString("warn.ConverterParser.The0specifiedforthe1with23doesnot"); // $NON-NLS-1$
                CoreLogger.get().warnp(this, "getConverterClass", msg, params); //$NON-NLS-1$
            }
            getProblemHandler().handle();
            return null;
        }
        return result;
    }
}
