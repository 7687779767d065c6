/*
 * Turns the parsed details of one simple property into a SimplePropertyImpl. A property already
 * defined on the definition yields null. Otherwise six optional extension values are read by name
 * and applied with defaults, complex-typed properties get a class-based reference to their complex
 * definition, and a localizable request is checked against the property type.
 */
package com.ibm.xsp.registry.parse.property;

import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.SimplePropertyImpl;
import com.ibm.xsp.registry.parse.ConfigParserImpl;
import com.ibm.xsp.registry.parse.ConfigWrapper;
import com.ibm.xsp.registry.parse.ElementUtil;
import com.ibm.xsp.registry.parse.ParseUtil;
import com.ibm.xsp.registry.ref.ComplexDefinitionClassRef;

public class SimplePropertyParser extends AbstractPropertyElementParser {
    /**
     * Each index is the position of the matching element name in the array passed to
     * ElementUtil.extractValues in createProperty, so reordering either one alone reads the wrong
     * value.
     */
    private static final int LOCALIZABLE_INDEX = 0;
    private static final int REQUIRED_INDEX = 1;
    private static final int ALLOW_NON_BINDING_INDEX = 2;
    private static final int ALLOW_LOAD_TIME_BINDING_INDEX = 3;
    private static final int ALLOW_RUN_TIME_BINDING_INDEX = 4;
    private static final int SINCE_INDEX = 5;
    
    public static final String SIMPLE_PROPERTY = "simple-property";
    
    public SimplePropertyParser(ConfigParserImpl configParser) {
        super(configParser);
    }
    
    @Override
    public FacesProperty createProperty(IPropertyDetails details, String[] additionalTopLevelExt) {
        // see if we've already defined this property
        if (ConfigRegistererUtil.isPropertyDefined( getProblemHandler(), details.getDefinition(), details.getPropertyName() )) {
            // Returning null tells the caller that nothing new was created for this name.
            return null;
        }
        ConfigWrapper config = details.getConfig();
        SimplePropertyImpl simpleProp = new SimplePropertyImpl(config.getFragment(), details.getPropertyName(), details.getPropertyClass());
        simpleProp.setAttribute(details.isAttribute());
        String[] extraValues = ElementUtil.extractValues( details.getExtension(), new String[]{ "localizable", "required", "allow-non-binding", "allow-load-time-binding", "allow-run-time-binding", "since" }, null );
        // The second argument of each getBoolean call is the default: load-time and non-binding
        // values default to true, run-time binding follows the details' own default, and required
        // defaults to false.
        simpleProp.setAllowLoadTimeBinding( ParseUtil.getBoolean( extraValues[ALLOW_LOAD_TIME_BINDING_INDEX], true ) );
        simpleProp.setAllowNonBinding( ParseUtil.getBoolean( extraValues[ALLOW_NON_BINDING_INDEX], true ) );
        simpleProp.setAllowRunTimeBinding( ParseUtil.getBoolean( extraValues[ALLOW_RUN_TIME_BINDING_INDEX], details.isDefaultAllowRunTimeBinding() ) );
        simpleProp.setRequired( ParseUtil.getBoolean( extraValues[REQUIRED_INDEX], false ) );
        if (ParseUtil.isComplex( simpleProp )) {
            // The reference is keyed on the property's Java class and stays unresolved, with
            // getDefinition returning null, until its refreshReferences is called.
            simpleProp.setComplexDefinitionRef( new ComplexDefinitionClassRef( config.getFragment(), getConfigParser().getProblemHandler(),
                    simpleProp.getJavaClass() ) );
        }
        boolean localizable = ParseUtil.getBoolean( extraValues[LOCALIZABLE_INDEX], false );
        if (localizable) {
            // only the type codes 9 and 40 may be localizable
            if ((9 == simpleProp.getType()) || (40 == simpleProp.getType())) {
                simpleProp.setLocalizable( localizable );
            }
            else {
                getProblemHandler().handleNonStringOrObjectLocalizable( details );
            }
        }
        String since = extraValues[SINCE_INDEX];
        if (null != since) {
            simpleProp.setSince( since );
        }
        return simpleProp;
    }
}
