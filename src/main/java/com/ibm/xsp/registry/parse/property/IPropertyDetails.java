package com.ibm.xsp.registry.parse.property;

import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.parse.ConfigWrapper;
import com.ibm.xsp.registry.parse.ElementUtil;

import org.w3c.dom.Element;

public interface IPropertyDetails 
{
    boolean isValid();
    /**
     * For a container, this returns the entry class once setEntryClass has been called.
     */
    Class<?> getPropertyClass();
    String getPropertyName();
    ElementUtil.ElementIterator getExtension();
    String getClassConstant();
    String getExtensionConstant();
    String getNameConstant();
    String getTypeConstant();
    /**
     * This is null unless setEntryClass has marked the details as a container.
     */
    Class<?> getContainerClass();
    /**
     * Calling this turns the details into a container, which changes what getPropertyClass and
     * getContainerClass return.
     */
    void setEntryClass(Class<?> contentsClass);
    boolean isContainer();
    
    Element getPropertyElement();
    ConfigWrapper getConfig();
    
    FacesDefinition getDefinition();
    
    /**
     * Returns true if this property detail object describes an attribute, and false if it describes
     * an event or anything other than an attribute.
     * @return true if this property detail object is for an attribute, false otherwise
     */
    boolean isAttribute();
    
    /**
     * Returns the default allow runtime binding for the properties in this properties definition
     * @return the default allow runtime binding
     */
    boolean isDefaultAllowRunTimeBinding();
}
