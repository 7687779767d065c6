/*
 * Decides how a property with no container type is parsed. It reads the method-binding-property
 * flag from the extension and hands the same details back to the config parser under either the
 * method-binding or the simple property key.
 */
package com.ibm.xsp.registry.parse.property;

import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.parse.ConfigParserImpl;
import com.ibm.xsp.registry.parse.ParseUtil;

/**
 * Chooses between a method binding property and a simple property.
 */
public class NonContainerPropertyParser extends AbstractPropertyElementParser implements SwitchingPropertyParser {

    /**
     * Key under which the config parser reaches this parser, as used by PropertyParser when no
     * container type is declared.
     */
    public static final String NON_CONTAINER_PROPERTY = "non-container-property"; //$NON-NLS-1$ 

    public NonContainerPropertyParser( final ConfigParserImpl configParser ) {
        // These are the extension names given to the superclass; createProperty reads the second
        // one, method-binding-property, from ext[1].
        super( configParser, new String[] {
            "tag-attribute", //$NON-NLS-1$ 
            "method-binding-property" //$NON-NLS-1$ 
        } );
    }

    @Override
    public FacesProperty createProperty( final IPropertyDetails pd, final String[] ext ) {
        final String methodBindingStr = ext[1];

        final ConfigParserImpl cp = getConfigParser();
        // For example "true" sends the details to the method-binding parser; a missing or false
        // value falls back to the simple property parser.
        final boolean methodBinding = ParseUtil.getBoolean( methodBindingStr, false );
        final FacesProperty property;
        if ( methodBinding ) {
            property = cp.createProperty( pd, "method-binding-property" );
        } else {
            property = cp.createProperty( pd, "simple-property" );
        }
        return property;
    }
}
