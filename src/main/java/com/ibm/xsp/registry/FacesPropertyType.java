/*
 * Joins a simple property and a definition in one type. A property type has a simple property's
 * type code, Java class, localizability and complex-definition reference, and like any definition
 * it also has its own properties, groups, tag name and default property. Most members repeat
 * signatures that the two parent interfaces already share, such as getJavaClass, getParent and
 * isTag.
 */
package com.ibm.xsp.registry;

import com.ibm.xsp.registry.ref.ComplexDefinitionRef;
import com.ibm.xsp.registry.ref.GroupDefinitionRef;
import java.util.Collection;

/**
 * A named property type that properties can refer to.
 */
public interface FacesPropertyType extends FacesSimpleProperty, FacesDefinition {

    void setType(int aType);
    void setJavaClass(Class<?> aJavaClass);
    void setLocalizable(boolean localizable);
    FacesProperty getProperty(String name);
    void register(FacesProperty p);
    Collection<String> getDefinedPropertyNames();
    Collection<String> getDefinedInlinePropertyNames();
    Collection<String> getPropertyNames();
    boolean isDefinedProperty(String name);
    boolean isProperty(String name);
    boolean isGroupProperty(String name);
    FacesDefinition getParent();
    String getNamespaceUri();
    String getFirstDefaultPrefix();
    String getDefaultProperty();
    void setDefaultProperty(String defaultProperty);
    boolean isTag();
    String getId();
    String getTagName();
    void setTagName(String tagName);
    void setComplexDefinitionRef(ComplexDefinitionRef complexRef);
    void addGroupDefinitionRef(GroupDefinitionRef ref);
    Collection<String> getGroupTypeRefs();
    String getReferenceId();
    FacesProperty getDefaultFacesProperty();
}
