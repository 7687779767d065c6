/*
 * Adds what a shared registry needs to the lookups of FacesRegistry: a settable id and type, and
 * an ordered list of registries it depends on. addDependBefore inserts a registry ahead of a given
 * one, and removal works by object or by id. It also creates projects and has local forms of the
 * finders that cover only its own libraries and projects.
 */
package com.ibm.xsp.registry;

import java.util.Collection;
import java.util.List;

/**
 * A registry shared between applications: its libraries, projects and the registries it depends on.
 */
public interface FacesSharableRegistry extends FacesRegistry {

    void setId(String id);
    void addDepend(FacesSharableRegistry reg);
    void addDependBefore(FacesSharableRegistry reg, FacesSharableRegistry before);
    boolean removeDepend(FacesSharableRegistry reg);
    boolean removeDepend(String id);
    FacesLibrary getLocalLibrary(String uri);
    FacesProjectImpl createProject(String projectId);
    FacesRenderKitLibrary getLocalRenderKitLibrary(String renderKitId);
    Collection<String> getLocalRenderKitIds();
    void refreshReferences();
    List<FacesProject> getLocalProjectList();
    void releaseAll();
    List<FacesSharableRegistry> getDepends();
    List<FacesCompositeComponentDefinition> findCompositeLocalDefs();
    List<FacesComponentDefinition> findComponentLocalDefs();
    List<FacesComplexDefinition> findComplexLocalDefs();
    List<FacesDefinition> findLocalDefs();
    boolean isLocalDef(FacesDefinition def);
    Collection<String> getLocalNamespaceUris();
    int getRegistryType();
    void setRegistryType(int type);
}
