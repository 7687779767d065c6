package com.ibm.xsp.registry;

import java.util.Collection;
import java.util.List;

/**
 * Looks up the libraries, render kits and tag definitions that a registry sees: its own and
 * those of the registries it depends on.
 */
public interface FacesRegistry {

    String getId();
    /**
     * Lists and lookups here include the registries this one depends on; the Local methods of
     * FacesSharableRegistry give its own only.
     */
    List<FacesProject> getProjectList();
    FacesLibrary getLibrary(String uri);
    Collection<String> getNamespaceUris();
    Collection<String> getRenderKitIds();
    FacesRenderKitLibrary getRenderKitLibrary(String renderKitId);
    boolean isNamespaceUri(String uri);
    FacesComplexDefinition findComplex(String namespaceUri, String tagName);
    List<FacesComplexDefinition> findComplexDefs();
    List<FacesDefinition> findDefs();
    FacesComponentDefinition findComponent(String namespaceUri, String tagName);
    List<FacesComponentDefinition> findComponentDefs();
    FacesCompositeComponentDefinition findComposite(String namespaceUri, String tagName);
    List<FacesCompositeComponentDefinition> findCompositeDefs();
    FacesDefinition findDef(String namespaceUri, String tagName);
    /**
     * Finds a definition by its reference id instead of namespace and tag name.
     */
    FacesDefinition findDef(String referenceId);
}
