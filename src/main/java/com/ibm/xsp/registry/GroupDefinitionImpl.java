package com.ibm.xsp.registry;

/**
 * A named group of properties that definitions include by its group type. A group has no Java
 * class of its own and is no tag.
 */
public class GroupDefinitionImpl extends AbstractFacesDefinition implements FacesGroupDefinition, FacesReferenceContainer {

    public GroupDefinitionImpl(FacesLibraryFragment file, String groupType) {
        // The group type serves as the id, so getGroupType returns it; Object.class is given as a
        // group has no class of its own.
        super(file, groupType, Object.class, null, groupType);
    }

    public String getGroupType() {
        return getId();
    }

    public FacesDefinition getParent() {
        return null;
    }

    public boolean isTag() {
        return false;
    }

    @Override
    public void refreshReferences() {
        super.refreshReferences();
        // Marks references resolved only after the superclass has refreshed them.
        referencesResolved();
    }
}
