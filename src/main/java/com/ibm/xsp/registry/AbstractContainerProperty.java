/*
 * Describes a property that holds a container of items. Its Java class is the container class,
 * while its file and its required flag come from the wrapped item property.
 */
package com.ibm.xsp.registry;

public abstract class AbstractContainerProperty extends AbstractFacesProperty implements FacesContainerProperty, FacesReferenceContainer {
    
    private Class<?> _containerClass;
    private FacesProperty _itemProperty;

    public AbstractContainerProperty(String name, Class<?> containerClass, FacesProperty itemProperty) {
        // The item property must not be null, because its file is read here.
        super(itemProperty.getFile(),name);
        _containerClass = containerClass;
        _itemProperty = itemProperty;
    }

    public FacesProperty getItemProperty() {
        return _itemProperty;
    }

    public Class<?> getJavaClass() {
        return _containerClass;
    }

    /**
     * The required flag is derived from the item property, so setting it here has no effect.
     */
    public void setRequired(boolean required) {
        // Ignore
    }
    public boolean isRequired() {
        FacesProperty itemProperty = getItemProperty();
        if(itemProperty != null && itemProperty.isRequired()) {
            return true;
        }
        return false;
    }

    public void refreshReferences() {
        // Only an item property that is itself a reference container has references to refresh.
        if(_itemProperty instanceof FacesReferenceContainer) {
            ((FacesReferenceContainer)_itemProperty).refreshReferences();
        }
    }
}
