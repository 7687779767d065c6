/*
 * Routes a "property" element to the parser that will build it. It first drops a name already
 * defined on the parent and elements excluded as tag attributes. Then it dispatches to a container
 * parser when the extension declares a container type, or to the non-container parser otherwise.
 * Each route ends in the config parser's createProperty, keyed by a parser name.
 */
package com.ibm.xsp.registry.parse.property;

import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.parse.ConfigParserImpl;
import com.ibm.xsp.registry.parse.ElementUtil;

import org.w3c.dom.Element;

/**
 * Parses "property" elements.
 */
public class PropertyParser extends AbstractPropertyParser implements SwitchingPropertyParser {

    public PropertyParser( final ConfigParserImpl cp ) {
        super( cp );
    }

    @Override
    public FacesProperty parse( final IPropertyDetails pd ) {
        final FacesDefinition parent = pd.getDefinition();

        // The duplicate check comes first, so a repeated name is rejected before its extension is
        // read at all.
        if( ConfigRegistererUtil.isPropertyDefined( getProblemHandler(), parent, pd.getPropertyName() ) ) {
            return null;
        }

        final ElementUtil.ElementIterator ext = pd.getExtension();
        final String tagAttribute = ElementUtil.extractValue( ext, "tag-attribute" );
        // The tag-attribute value from the extension decides, with the details, whether this
        // property is skipped here.
        if( ConfigRegistererUtil.isNonTagAttribute( pd, tagAttribute ) ) {
            return null;
        }

        // A non-null container type is itself the parser key, so the container parsers are looked
        // up by that name.
        final String listType = AbstractContainerParser.getContainerType( pd.getExtension() );
        if ( listType != null ) {
            return getConfigParser().createProperty( pd, listType );
        }

        // Otherwise NonContainerPropertyParser chooses between a method-binding and a simple
        // property.
        return getConfigParser().createProperty( pd, NonContainerPropertyParser.NON_CONTAINER_PROPERTY );
    }

}
