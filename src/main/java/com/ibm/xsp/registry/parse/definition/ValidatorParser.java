/*
 * Parses a validator definition element into a ValidatorDefinitionImpl, and builds nothing when
 * its id, implementation class or library fragment is missing or invalid. createDefinition reads
 * validator-id and validator-class plus the validator-extension values, then checks them in a
 * fixed order: the id in getValidatorId, the class in getValidatorClass and the fragment in
 * getLibraryFragment, stopping with null at the first failure. Each failure is reported to the
 * problem handler, with a warning logged when warnings are enabled. A built definition receives a
 * base complex-type reference, property-access listeners and optional since values, and child
 * elements go to the inherited group-type, property and attribute helpers.
 */
package com.ibm.xsp.registry.parse.definition;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.AbstractFacesDefinition;
import com.ibm.xsp.registry.FacesLibraryFragment;
import com.ibm.xsp.registry.ValidatorDefinitionImpl;
import com.ibm.xsp.registry.config.DefaultPropertyChecker;
import com.ibm.xsp.registry.config.PropertyRedefinitionChecker;
import com.ibm.xsp.registry.parse.ConfigParserImpl;
import com.ibm.xsp.registry.parse.ConfigWrapper;
import com.ibm.xsp.registry.parse.ElementUtil;
import com.ibm.xsp.registry.parse.ParseUtil;
import com.ibm.xsp.registry.ref.ComplexDefinitionIdRef;

import javax.faces.validator.Validator;

import org.w3c.dom.Element;

public class ValidatorParser extends AbstractDefinitionParser {

    /**
     * Base reference id used when the extension gives no base-validator-id.
     */
    private static final String BASE_VALIDATOR_REFERENCE_ID = "validatorInterface"; // XSP-CONFIG
    
    /**
     * Read by position in createDefinition: tag-name at 0, base-validator-id at 1,
     * default-property at 2, since at 3 and allow-binding-since at 4, so the order here must match
     * those reads.
     */
    private static final String[] EXT_NAMES = new String[]{
            "tag-name", // XSP-CONFIG
            "base-validator-id", // XSP-CONFIG
            "default-property", // XSP-CONFIG
            "since", // XSP-CONFIG
            "allow-binding-since" // XSP-CONFIG
    };
    
    public ValidatorParser(ConfigParserImpl configParser) {
        super(configParser);
    }

    // Process child elements
    @Override
    protected void processChildElement(ConfigWrapper currentConfig, AbstractFacesDefinition parentDef,
            ConfigParserImpl config, Element child, String childName) {
        // Every child goes through all three helpers in this order, and the helpers decide from
        // the child's name whether it concerns them.
        processChildGroupTypeRef(currentConfig, parentDef, config, child, childName);
        processChildProperty(currentConfig, parentDef, config, child, childName);
        processChildAttribute(currentConfig, parentDef, config, child, childName);
    }

    // Create a definition
    @Override
    protected AbstractFacesDefinition createDefinition(ConfigWrapper currentConfig, Element definition) {
        String[] a;
        // a[0] holds the validator-id text and a[1] the validator-class name, and either may be
        // null when its element is absent.
        a = ElementUtil.extractTwoValues(definition, "validator-id", 
                "validator-class");
        String validatorIdValue = a[0];
        String validatorClassName = a[1];
        a = ElementUtil.extractValues(ElementUtil.getExtension(definition, "validator-extension"),
            EXT_NAMES, null);
        String tagName = a[0];
        String baseValidatorId = a[1];
        String defaultProperty = a[2];
        String since = a[3];
        String allowBindingSince = a[4];
        
        // getValidatorId reports a missing id but still returns null, so this null check is what
        // stops creation.
        String validatorId = getValidatorId(validatorIdValue, validatorClassName);
        if(validatorId==null) {
            return null;
        }
        
        // Example: validator-id "myValidator" with a validator-class naming a class that does not
        // implement Validator is reported inside getValidatorClass, and the method returns null
        // here before any fragment lookup.
        Class<?> validatorClass = getValidatorClass(currentConfig, validatorId, validatorClassName);
        if(validatorClass==null) {
            return null;
        }
        FacesLibraryFragment fragment = getLibraryFragment(validatorId, currentConfig);
        if(fragment==null) {
            return null;
        }
        ValidatorDefinitionImpl def = new ValidatorDefinitionImpl(fragment, validatorId, validatorClass, tagName);

        // Now set the base-complex-type
        ComplexDefinitionIdRef baseRef;
        if(baseValidatorId!=null) {
            // A declared base-validator-id is referenced with flag 2 and the default interface id
            // with 0; the flag is passed through as is.
            baseRef = new ComplexDefinitionIdRef(fragment, getProblemHandler(), baseValidatorId, 2); // XSP-CONFIG
        } else {
            baseRef = new ComplexDefinitionIdRef(fragment, getProblemHandler(), BASE_VALIDATOR_REFERENCE_ID, 0); // XSP-CONFIG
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
     * Unlike the converter parser, this checks the fragment itself for null rather than the
     * namespace URI. On null it warns that namespace-uri is missing for this validator id, reports
     * the problem and returns the null.
     */
    private FacesLibraryFragment getLibraryFragment(String validatorId, ConfigWrapper currentConfig) {
        FacesLibraryFragment fragment = currentConfig.getFragment();
        if(fragment==null) {
            if(CoreLogger.get().isWarnEnabled()) {
                Object[] params = new Object[]{
                        "namespace-uri", //$NON-NLS-1$
                        ".xsp-config", //$NON-NLS-1$
                        "validator", //$NON-NLS-1$
                        "validator-id", //$NON-NLS-1$
                        validatorId,
                };
                String msg = ResourceHandler.getLoggingString("warn.ValidatorParser.Therequired0wasnotdefinedinthe1fi"); // $NON-NLS-1$
                CoreLogger.get().warnp(this, "getLibraryFragment", msg, params); //$NON-NLS-1$
            }
            getProblemHandler().handle();
        }
        return fragment;
    }

    /**
     * Requires a class name, loads it through ParseUtil.loadClass with the current config, and
     * accepts it only if it implements javax.faces.validator.Validator; every failing case logs
     * when warnings are enabled, reports to the problem handler and returns null.
     */
    private Class<?> getValidatorClass(ConfigWrapper currentConfig, String validatorId, String validatorClassName) {
        // If we don't have a class, don't load anything.
        if(validatorClassName==null) {
            if(CoreLogger.get().isWarnEnabled()) {
                Object[] params = new Object[]{
                        "validator-class", //$NON-NLS-1$
                        "validator", //$NON-NLS-1$
                        "validator-id", //$NON-NLS-1$
                        validatorId,
                };
                String msg = ResourceHandler.getLoggingString("warn.ValidatorParser.Therequired0wasnotspecifiedforthe"); // $NON-NLS-1$
                CoreLogger.get().warnp(this, "getValidatorClass", msg, params); //$NON-NLS-1$
            }
            getProblemHandler().handle();
            return null;
        }
        Class<?> validatorClass;
        try {
            validatorClass = ParseUtil.loadClass(currentConfig, validatorClassName);
        } catch(ClassNotFoundException e) {
            if(CoreLogger.get().isWarnEnabled()) {
                Object[] params = new Object[]{
                        "validator-class", //$NON-NLS-1$
                        validatorClassName,
                        "validator", //$NON-NLS-1$
                        "validator-id", //$NON-NLS-1$
                        validatorId,
                };
                String msg = ResourceHandler.getLoggingString("warn.ValidatorParser.Couldnotresolvethe01forthe2with34"); // $NON-NLS-1$
                CoreLogger.get().warnp(this, "getValidatorClass", msg, params); //$NON-NLS-1$
            }
            // The ClassNotFoundException is handed to the handler, and setting validatorClass to
            // null makes the Validator check below skip this case.
            getProblemHandler().handle(e);
            validatorClass = null;
        }
        // Example: a class that loads but implements only some unrelated interface fails here, and
        // the warning lists the Validator interface name so the required type is named.
        if(validatorClass!=null && !Validator.class.isAssignableFrom(validatorClass)) {
            if(CoreLogger.get().isWarnEnabled()) {
                Object[] params = new Object[]{
                        "validator-class", //$NON-NLS-1$
                        validatorClassName,
                        "validator", //$NON-NLS-1$
                        "validator-id", //$NON-NLS-1$
                        validatorId,
                        Validator.class.getName(),
                };
                String msg = ResourceHandler.getLoggingString("warn.ValidatorParser.The01specifiedforthe2with34doesno"); // $NON-NLS-1$
                CoreLogger.get().warnp(this, "getValidatorClass", msg, params); //$NON-NLS-1$
            }
            getProblemHandler().handle();
            return null;
        }
        return validatorClass;
    }

    /**
     * Passes the id through unchanged. When the id is null it first logs a warning naming the
     * validator class, if one was given, and reports the problem, leaving the caller to stop on
     * the null.
     */
    private String getValidatorId(String validatorIdValue, String validatorClassName) {
        if(validatorIdValue==null) {
            // Then we're missing a required parameter
            if(CoreLogger.get().isWarnEnabled()) {
                Object[] params = new Object[]{
                        "validator-id", //$NON-NLS-1$
                        "validator", //$NON-NLS-1$
                        "validator-class", //$NON-NLS-1$
                        validatorClassName,
                };
                String msg = ResourceHandler.getLoggingString("warn.ValidatorParser.Therequired0wasnotspecifiedforthe.1"); // $NON-NLS-1$
                CoreLogger.get().warnp(this, "getValidatorId", msg, params); //$NON-NLS-1$
            }
            getProblemHandler().handle();
        }
        return validatorIdValue;
    }

}
