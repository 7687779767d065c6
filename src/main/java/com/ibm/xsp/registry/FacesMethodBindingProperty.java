package com.ibm.xsp.registry;

/**
 * Represents a MethodBinding property
 */
public interface FacesMethodBindingProperty extends FacesProperty {

    /**
     * Returns if the property is required.
     */
    public boolean isRequired();
    
    /**
     * Return the return type for the methods used in the binding.
     */
    public Class<?> getReturnType();

    /**
     * Return the parameters names used this method binding.
     */
    public String[] getParameterNames();

    /**
     * Return the parameter types for the methods used in the binding.
     */
    public Class<?>[] getParameterTypes();
    

}
