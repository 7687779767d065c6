/*
 * Declares the factory that turns DOM elements of library config files into registry objects. It
 * builds a whole library fragment from a root element, and within it definitions, properties,
 * facets, renderers and render kit fragments, most against a ConfigWrapper. Problems go to a
 * replaceable handler, and annotaters can be added or removed.
 */
package com.ibm.xsp.registry.parse;

import com.ibm.xsp.library.FacesClassLoader;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesFacet;
import com.ibm.xsp.registry.FacesLibraryFragment;
import com.ibm.xsp.registry.FacesProject;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesRendererDefinition;
import com.ibm.xsp.registry.config.IconUrlSource;
import com.ibm.xsp.registry.config.ResourceBundleSource;
import com.ibm.xsp.registry.parse.property.IPropertyDetails;
import org.w3c.dom.Element;

/**
 * Builds library fragments, definitions and properties from the elements of the config files.
 */
public interface ConfigParser {

    ConfigParserHandler getProblemHandler();
    FacesProperty createProperty(FacesDefinition defn, ConfigWrapper config, Element propertyEd);
    /**
     * This overload builds a property from already-parsed details and a type name, with no element
     * or definition.
     */
    FacesProperty createProperty(IPropertyDetails propertyDetails, String propertyType);
    FacesRendererDefinition createRenderer(String rendererFamily, ConfigWrapper config, Element rendererEd);
    String createRenderKitFragment(ConfigWrapper config, Element renderKitEd);
    FacesDefinition createDefinition(ConfigWrapper config, Element defn, String definitionType);
    /**
     * The long form takes the project, class loader, path, resource bundles, icon source and a
     * namespace check directly, while the next overload takes a ConfigWrapper instead.
     */
    FacesLibraryFragment createFacesLibraryFragment(FacesProject project, FacesClassLoader classLoader, String filePath, Element rootEl, ResourceBundleSource resourceBundles, IconUrlSource imageLoader, String namespaceCheck);
    FacesLibraryFragment createFacesLibraryFragment(ConfigWrapper config, Element rootEl);
    FacesFacet createFacet(FacesDefinition defn, ConfigWrapper config, Element rendererEd);
    void setProblemHandler(ConfigParserHandler problemHandler);
    void addAnnotater(RegistryAnnotater annotater);
    boolean removeAnnotater(RegistryAnnotater annotater);
}
