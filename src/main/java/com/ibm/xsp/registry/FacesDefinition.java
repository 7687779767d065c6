/*
 * Declares what every library definition has: the library fragment that holds it, its Java class,
 * and its tag identity (id, tag name, namespace URI, default prefix, reference id). It also has
 * the properties it defines itself, or sees through groups and inheritance, a default property,
 * and extension values stored by id. The component, renderer and property-type definitions in this
 * package all extend it.
 */
package com.ibm.xsp.registry;

import com.ibm.xsp.registry.ref.GroupDefinitionRef;
import java.util.Collection;

/**
 * A tag definition of a library: its tag, Java class, properties and extensions.
 */
public interface FacesDefinition extends FacesExtensibleNode {

    FacesLibraryFragment getFile();
    Class<?> getJavaClass();
    FacesProperty getProperty(String name);
    boolean isGroupProperty(String attrName);
    boolean isProperty(String name);
    boolean isDefinedProperty(String name);
    void register(FacesProperty p);
    Collection<String> getDefinedPropertyNames();
    Collection<String> getDefinedInlinePropertyNames();
    Collection<String> getPropertyNames();
    String getFirstDefaultPrefix();
    String getNamespaceUri();
    Object getExtension(String id);
    void setExtension(String id,Object value);
    String getDefaultProperty();
    void setDefaultProperty(String name);
    String getId();
    String getTagName();
    void addGroupDefinitionRef(GroupDefinitionRef ref);
    Collection<String> getGroupTypeRefs();
    String getSince();
    void setSince(String since);
    String getReferenceId();
    FacesProperty getDefaultFacesProperty();
    FacesDefinition getParent();
    boolean isTag();
}
