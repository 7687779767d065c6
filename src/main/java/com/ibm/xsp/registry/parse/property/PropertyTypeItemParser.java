/*
 * Builds a property type and its contents from a property-type element. It creates a
 * PropertyTypeImpl from the required, default-property and since extension values, skipping names
 * the parent already defines. Then it walks the element's children: group references are attached,
 * property elements are parsed against the new type, and nested property-type elements are parsed
 * recursively with the same root composite component. Only non-null results are registered on the
 * type.
 */
package com.ibm.xsp.registry.parse.property;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.registry.FacesCompositeComponentDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesPropertyType;
import com.ibm.xsp.registry.PropertyTypeImpl;
import com.ibm.xsp.registry.parse.ConfigParserHandler;
import com.ibm.xsp.registry.parse.ConfigParserImpl;
import com.ibm.xsp.registry.parse.ConfigWrapper;
import com.ibm.xsp.registry.parse.ElementUtil;
import com.ibm.xsp.registry.parse.ParseUtil;
import com.ibm.xsp.registry.ref.GroupDefinitionRef;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Parses "property-type-item" elements.
 */
public class PropertyTypeItemParser extends AbstractPropertyParser {

    public static final String PROPERTY_TYPE_ITEM = "property-type-item"; //$NON-NLS-1$ 

    /**
     * Read in one call and picked by index, so the order must match extAttrs[0], [1] and [2]
     * below.
     */
    private static final String[] s_extNames = new String[] {
        "required", //$NON-NLS-1$ 
        "default-property", //$NON-NLS-1$ 
        "since" //$NON-NLS-1$ 
    };

    public PropertyTypeItemParser( final ConfigParserImpl configParser ) {
        super( configParser );
    }

    @Override
    public FacesProperty parse( final IPropertyDetails pd ) {
        // Only a composite component or another property type may hold a property type; any other
        // parent throws, with the parent's string form as message.
        final FacesDefinition fp = pd.getDefinition();
        if ( fp instanceof FacesCompositeComponentDefinition || ( fp instanceof FacesPropertyType ) ) {
            //the tag is OK!
        } else {
            throw new IllegalArgumentException( String.valueOf( fp ) );
        }
        // Null means the name is already defined on the parent; nothing of this element is then
        // read.
        final PropertyTypeImpl pt = createPropertyType( getProblemHandler(), pd );
        if ( pt == null ) {
            return null;
        }
        // The cast requires details built as PropertyTypeDetails, as PropertyDetailsFactory does
        // for property-type elements; other details would throw ClassCastException here.
        addPropertyTypeContents( (PropertyTypeDetails) pd, pd.getConfig(), pt, pd.getPropertyElement() );
        return pt;
    }

    private static PropertyTypeImpl createPropertyType( final ConfigParserHandler problemHandler, final IPropertyDetails pd ) {

        final FacesDefinition parent = pd.getDefinition();

        if ( ConfigRegistererUtil.isPropertyDefined( problemHandler, parent, pd.getPropertyName() ) ) {
            return null;
        }

        // The type belongs to the fragment of the configuration being parsed.
        final PropertyTypeImpl propertyType = new PropertyTypeImpl( pd.getConfig().getFragment(), pd.getPropertyName() );

        final ElementUtil.ElementIterator ext = pd.getExtension();
        final String[] extAttrs = ElementUtil.extractValues( ext, PropertyTypeItemParser.s_extNames, null );
        final String required = extAttrs[0];
        final String defprop = extAttrs[1];
        final String since = extAttrs[2];
        // False is the fallback, so a missing required element leaves the type optional.
        propertyType.setRequired( ParseUtil.getBoolean( required, false ) );
        // The default property and since value are only set when present.
        if ( defprop != null ) {
            propertyType.setDefaultProperty( defprop );
        }
        if ( since != null ) {
            propertyType.setSince( since );
        }
        propertyType.setAttribute( pd.isAttribute() );

        return propertyType;
    }

    /**
     * Registers the group references, properties and nested property types
     * found under the property element.
     */
    private void addPropertyTypeContents( final PropertyTypeDetails pd, final ConfigWrapper config, final PropertyTypeImpl pt,
            final Element propertyElement ) {
        final Iterable<Element> children = ElementUtil.getChildren( propertyElement );
        for ( final Element child : children ) {
            final String tagName = child.getTagName();
            if ( "group-type-ref".equals( tagName ) ) { //$NON-NLS-1$ 
                // A group-type-ref with empty text is skipped without any report.
                final String groupRefType = ElementUtil.getValue( child );
                if ( !StringUtil.isEmpty( groupRefType ) ) {
                    final GroupDefinitionRef typeRef = new GroupDefinitionRef( config.getFragment(), getProblemHandler(), groupRefType );
                    pt.addGroupDefinitionRef( typeRef );
                }
            } else if ( "property".equals( tagName ) ) { //$NON-NLS-1$ 
                // The new type is passed as parent, so duplicate-name checks for these properties
                // run against it.
                final FacesProperty prop = getConfigParser().createProperty( pt, config, child );
                if ( prop != null ) {
                    pt.register( prop );
                }
            } else if ( "property-type".equals( tagName ) ) { //$NON-NLS-1$ 

                // The root definition is handed down unchanged, so at every depth problems refer
                // to the outermost composite component.
                final IPropertyDetails pd2 = PropertyDetailsFactory.createPropertyType( getConfigParser(), config, pt, child, pd.getRootDefinition() );
                // The tag name property-type selects PropertyTypeParser, which may route to a
                // container parser or back here.
                final FacesProperty prop = getConfigParser().createProperty( pd2, tagName );
                if ( prop != null ) {
                    pt.register( prop );
                }
            }
        }
    }
}
