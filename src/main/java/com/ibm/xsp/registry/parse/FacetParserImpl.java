package com.ibm.xsp.registry.parse;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesFacet;
import com.ibm.xsp.registry.FacetImpl;

import org.w3c.dom.Element;

/**
 * This is a simple implementation of the FacetParser interface, to parse the facet element.
 * 
 */
public class FacetParserImpl implements FacetParser {

    private final ConfigParserImpl _parser; // supplies the problem handler

    /**
     * The constructor for this parser.
     * 
     * @param parser
     * 
     */
    public FacetParserImpl(ConfigParserImpl parser) {
        _parser = parser;
    }

    protected ConfigParserImpl getParser() {
        return _parser;
    }

    /**
     * Simple implementation of the FacetParser interface.
     * <p>
     * Creates a FacesFacet from the facet-name of the supplied element, or warns and returns null if there is no
     * facet-name.
     */
    public FacesFacet parse(FacesDefinition def, ConfigWrapper cw, Element componentFacet) {

        // The first facet-name child is used. A whitespace-only name gives "", which is non-null
        // and accepted. An empty element gives null.
        String facetName = ElementUtil.extractValue(componentFacet, "facet-name");
        if( null != facetName ){
            return new FacetImpl( facetName );
        }                 
        
        if( CoreLogger.get().isWarnEnabled() ){
            Object [] arguments = new Object[5];
            arguments[0] = "facet";
            arguments[1] = "facet-name";
            arguments[2] = def.getId();
            arguments[3] = "namespace-uri";
            arguments[4] = def.getNamespaceUri();
            String methodName = "parse";
            String msg = ResourceHandler.getLoggingString( "warn.FacetParserImpl.A0wasspecifiedwithouta1onthedefin" );
            CoreLogger.get().warnp(this, methodName, msg, arguments);
        }
        // The problem handler fires even when warn logging is disabled. The facet is then dropped
        // by returning null.
        getParser().getProblemHandler().handle();
        return null;
    }
}
