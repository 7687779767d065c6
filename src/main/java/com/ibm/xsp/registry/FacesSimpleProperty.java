/*
 * Declares a property whose value has a type code and a Java class and may be localizable. It can
 * point to a complex definition for its type, and it states which of non-binding, load-time and
 * run-time binding it allows.
 */
package com.ibm.xsp.registry;

import com.ibm.xsp.registry.ref.ComplexDefinitionRef;

/**
 * A property of a simple (non-container) type.
 */
public interface FacesSimpleProperty extends FacesProperty {

    int getType();
    boolean isLocalizable();
    void setLocalizable(boolean local);
    void setType(int type);
    Class<?> getJavaClass();
    void setJavaClass(Class<?> javaClass);
    void setComplexDefinitionRef(ComplexDefinitionRef ref);
    FacesDefinition getTypeDefinition();
    void refreshReferences();
    boolean isAllowLoadTimeBinding();
    boolean isAllowNonBinding();
    boolean isAllowRunTimeBinding();
    void setAllowLoadTimeBinding(boolean allow);
    void setAllowNonBinding(boolean allow);
    void setAllowRunTimeBinding(boolean allow);
}
