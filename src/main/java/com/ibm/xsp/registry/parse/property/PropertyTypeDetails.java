/*
 * Describes a property-type element, either directly inside a composite component definition or
 * nested inside another property type. It always keeps the outermost composite component as the
 * root. Construction delays name and class setup until the root is stored, because naming problems
 * are reported against it. A property type never resolves a class, and it counts as valid only
 * when it has a name.
 */
package com.ibm.xsp.registry.parse.property;

import com.ibm.xsp.registry.FacesCompositeComponentDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesPropertyType;
import com.ibm.xsp.registry.parse.ConfigParserImpl;
import com.ibm.xsp.registry.parse.ConfigWrapper;
import com.ibm.xsp.util.NullArgumentException;

import org.w3c.dom.Element;

public class PropertyTypeDetails extends AbstractPropertyDetails {

    /**
     * Never null once construction finishes; the private constructor throws before setup if it is.
     */
    private FacesCompositeComponentDefinition _rootDefinition;

    /**
     * A property type directly under a composite component is its own root.
     */
    public PropertyTypeDetails( final ConfigParserImpl configParser, final ConfigWrapper config, final FacesCompositeComponentDefinition parent,
            final Element propertyElement ) {
        this( configParser, config, parent, propertyElement, parent );

    }

    /**
     * A nested property type records the outer composite component passed in as root, not its
     * immediate parent.
     */
    public PropertyTypeDetails( final ConfigParserImpl configParser, final ConfigWrapper config, final FacesPropertyType parent,
            final Element propertyElement, final FacesCompositeComponentDefinition rootParent ) {
        this( configParser, config, (FacesDefinition) parent, propertyElement, rootParent );
    }

    private PropertyTypeDetails( final ConfigParserImpl configParser, final ConfigWrapper config, final FacesDefinition parent,
            final Element propertyElement, final FacesCompositeComponentDefinition rootParent ) {
        super( configParser, config, parent, propertyElement, true );
        // Stored before setup, because calculateName reads it during setupTypeNameAndClass.
        _rootDefinition = rootParent;
        if ( _rootDefinition == null ) {
            throw new NullArgumentException( FacesCompositeComponentDefinition.class );
        }
        // This runs the superclass setup that the no-op override skipped during the super
        // constructor, now that the root is set.
        setupTypeNameAndClass( propertyElement ); // calls setupNameAndClass
    }

    @Override
    protected void setupNameAndClass( final Element el ) {
        // do nothing - if we call the normal setup then it will call getClassConstant
        // but we have not all the fields initialized, etc. for this class
    }

    /**
     * Goes past the no-op override straight to the superclass setup.
     */
    protected void setupTypeNameAndClass( final Element el ) {
        super.setupNameAndClass( el );
    }

    @Override
    public boolean isValid() {
        // Only the name is checked; calculateClass always yields null, so a missing class never
        // makes these details invalid.
        if ( getPropertyName() == null ) {
            return false;
        }
        return true;
    }

    @Override
    public String getClassConstant() {
        return "property-class";
    }

    @Override
    public String getExtensionConstant() {
        return "property-extension";
    }

    @Override
    public String getNameConstant() {
        return "property-name";
    }

    @Override
    public String getTypeConstant() {
        return "property-type";
    }

    @Override
    protected Class<?> calculateClass( final String className, final String definitionClassName ) {

        // Property types carry no class of their own, so both names are ignored.
        return null;
    }

    @Override
    protected String calculateName( final String propertyName, final String propertyClass ) {
        // A missing name is reported, then returned as null, which makes isValid false and the
        // factory return null.
        if ( propertyName == null ) {
            final FacesDefinition definition = getDefinition();
            // A property type directly under the root gets a different report than one nested in
            // another property type, which names the root as well.
            if ( definition == getRootDefinition() ) {
                getProblemHandler().handlePropertyTypeInRootNoName( definition );
            } else {
                getProblemHandler().handlePropertyTypeInTypeNoName( definition, getRootDefinition() );
            }
        }
        return propertyName;
    }

    @Override
    public boolean isAttribute() {
        return false;
    }

    public FacesCompositeComponentDefinition getRootDefinition() {
        return _rootDefinition;
    }

}
