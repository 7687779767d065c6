package com.ibm.xsp.registry;

/**
 * A property of a definition: its name, Java class and extensions.
 */
public interface FacesProperty extends FacesExtensibleNode {

    Class<?> getJavaClass();

    boolean isRequired();
    void setRequired(boolean required);
    boolean isAttribute();
    void setAttribute(boolean b);
    /**
     * Extensions hold extra data under an id string, apart from the property's own fields.
     */
    Object getExtension(String id);
    void setExtension(String id,Object value);
    String getSince();
    void setSince(String since);
    String getName();
    FacesLibraryFragment getFile();
}
