/*
 * Turns a definition element from a faces-config file into a definition object. parse asks the
 * subclass's createDefinition for the definition, registers it with the wrapper's library
 * fragment, and then passes each child element in document order to the subclass's
 * processChildElement. Subclasses build that dispatcher from the protected processChild helpers.
 * Each helper acts only when the tag name matches its own element and otherwise does nothing, so a
 * child tag that no helper claims is silently skipped. Problems are reported through the problem
 * handler of the config parser given to the constructor.
 */
package com.ibm.xsp.registry.parse.definition;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.registry.AbstractFacesDefinition;
import com.ibm.xsp.registry.ComponentDefinitionImpl;
import com.ibm.xsp.registry.CompositeComponentDefinitionImpl;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesCompositeComponentDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesFacet;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.LibraryFragmentImpl;
import com.ibm.xsp.registry.parse.ConfigParserHandler;
import com.ibm.xsp.registry.parse.ConfigParserImpl;
import com.ibm.xsp.registry.parse.ConfigWrapper;
import com.ibm.xsp.registry.parse.ElementUtil;
import com.ibm.xsp.registry.ref.GroupDefinitionRef;
import com.ibm.xsp.util.NullArgumentException;

import org.w3c.dom.Element;

public abstract class AbstractDefinitionParser implements FacesDefinitionParser {

    /**
     * Set once in the constructor and never null afterwards. It supplies the property and facet
     * factories and the problem handler.
     */
    private ConfigParserImpl _configParser;
    public AbstractDefinitionParser(ConfigParserImpl configParser){
        this._configParser =configParser;
        // Rejecting null here means getConfigParser and getProblemHandler can dereference the
        // field without checks.
        if(_configParser==null){
            throw new NullArgumentException(ConfigParserImpl.class);
        }
    }

    /**
     * {@inheritDoc}
     */
    public FacesDefinition parse( ConfigWrapper configWrapper, Element definitionElement ) {

        AbstractFacesDefinition definition = createDefinition(configWrapper,definitionElement);

        // A null result means createDefinition has already reported the problem. Nothing is
        // registered and the child elements are never read.
        if( definition==null ) {

            return null;
        }

        LibraryFragmentImpl fragment =  configWrapper.getFragment();

        // The definition is registered before any child is processed, so it sits in the fragment
        // while its properties and facets are still being added. Registration always uses the
        // wrapper's own fragment, whichever fragment createDefinition gave the definition.
        fragment.register(definition); 

        ConfigParserImpl configParser = getConfigParser();

        Element childElement = ElementUtil.getFirstChildElement(definitionElement);

        // Each child is visited once, in document order, and its tag name is read here so every
        // helper tests the same string.
        while( childElement != null ) {

            String tagName = childElement.getTagName();

            processChildElement(configWrapper,definition,configParser,childElement,tagName);
            childElement = ElementUtil.getNextElement(childElement);
        }
        
        return definition;
    }

    protected ConfigParserImpl getConfigParser() {

        return _configParser;
    }

    protected abstract void processChildElement(ConfigWrapper configWrapper, AbstractFacesDefinition definition
            , ConfigParserImpl configParser, Element childElement, String tagName);



    /**
     * The name is stored in a reference object rather than looked up here. An empty or missing
     * value adds nothing.
     */
    protected void processChildGroupTypeRef(ConfigWrapper configWrapper, AbstractFacesDefinition definition
            , ConfigParserImpl configParser, Element childElement, String tagName) {

        if( "group-type-ref".equals(tagName) ) {

            String groupTypeRef = ElementUtil.getValue(childElement);

            if( !StringUtil.isEmpty(groupTypeRef)) {

                GroupDefinitionRef ref = new GroupDefinitionRef(configWrapper.getFragment(),getProblemHandler(),groupTypeRef);

                definition.addGroupDefinitionRef(ref);
            }
        }
    }

    /**
     * Builds the property through the config parser's factory. A null result from the factory is
     * dropped without registering anything.
     */
    protected void processChildProperty(ConfigWrapper configWrapper, AbstractFacesDefinition definition
            , ConfigParserImpl configParser, Element childElement, String tagName) {

        if( "property".equals(tagName) ) {

            FacesProperty property = configParser.createProperty(definition,configWrapper,childElement);

            if( property !=null ) {

                definition.register(property);         
            }
        }
    }

    /**
     * Same as processChildProperty but keyed on the attribute tag. Attributes go through the same
     * createProperty factory and the same register call.
     */
    protected void processChildAttribute(ConfigWrapper configWrapper, AbstractFacesDefinition definition
            , ConfigParserImpl configParser, Element childElement, String tagName) {

        if( "attribute".equals(tagName)) {

            FacesProperty attribute = configParser.createProperty(definition,configWrapper,childElement);

            if( attribute!=null) {

                definition.register(attribute);         
            }
        }
    }

    /**
     * The cast assumes a CompositeComponentDefinitionImpl. Any other implementation of the
     * interface throws ClassCastException, but only when a property-type child is actually
     * present.
     */
    protected void processChildPropertyType(ConfigWrapper configWrapper, FacesCompositeComponentDefinition definition
            , ConfigParserImpl configParser, Element childElement, String tagName) {

        if( "property-type".equals(tagName) ) {

            CompositeComponentDefinitionImpl compositeDefinition = (CompositeComponentDefinitionImpl)definition;

            FacesProperty property = configParser.createProperty(definition,configWrapper,childElement);

            if( property !=null ) {
                compositeDefinition.register(property);
            }
        }
    }

    /**
     * The cast assumes a ComponentDefinitionImpl. A facet comes from the config parser's facet
     * factory and is registered as a facet, apart from the properties.
     */
    protected void processChildFacet(ConfigWrapper configWrapper, FacesComponentDefinition definition
            , ConfigParserImpl configParser, Element childElement, String tagName) {

        if( "facet".equals(tagName) ) {

            ComponentDefinitionImpl componentDefinition = (ComponentDefinitionImpl)definition;

            FacesFacet facet = configParser.createFacet(definition,configWrapper,childElement);

            if( facet !=null ) {

                componentDefinition.registerFacet(facet);
            }
        } 
    }

    /**
     * Implementations return null after reporting through the problem handler when required data
     * is missing or invalid, and parse then skips the element entirely.
     */
    protected abstract AbstractFacesDefinition createDefinition(ConfigWrapper configWrapper,Element definitionElement);

    protected ConfigParserHandler getProblemHandler() {

        return getConfigParser().getProblemHandler();
    }

}
