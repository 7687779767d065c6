package com.ibm.xsp.registry;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;

import javax.faces.el.MethodBinding;

/**
 * Represents a method-binding based property.
 */
public class MethodBindingPropertyImpl extends AbstractFacesProperty implements FacesMethodBindingProperty {

    private static final Class<?>[] EMPTY_CLASS_ARRAY = new Class[0];
    /**
     * Both arrays start empty rather than null, so getters never return null unless a caller
     * passes null.
     */
    private String[] _names = StringUtil.EMPTY_STRING_ARRAY; // The names of the parameter
    private Class<?>[] _types = EMPTY_CLASS_ARRAY; 
    /**
     * A property built without a return type reports void.
     */
    private Class<?> _returnType = void.class; 

    /**
     * Constructor.
     * @param file The library fragment owning the property. 
     * @param returnType The return type. 
     * @param name The property name
     * @param names The names of the parameters
     * @param types The types of the parameters.
     * @throws IllegalArgumentException if the name or the types are invalid. 
     */
    public MethodBindingPropertyImpl(FacesLibraryFragment file, Class<?> returnType, String name, String[] names, Class<?>[] types ) {
        // Parameters are validated and set before the return type, so invalid parameters throw
        // before setReturnType runs.
        this(file, name, names, types);
        setReturnType(returnType);
    }
    
    /**
     * Constructor.
     * @param file The library fragment owning the property. 
     * @param name The property name
     * @param names The names of the parameters
     * @param types The types of the parameters.
     * @throws IllegalArgumentException if the name or the types are invalid. 
     */
    public MethodBindingPropertyImpl(FacesLibraryFragment file, String name, String[] names, Class<?>[] types ) {
        this(file,name);
        setParameters(names,types);
    }
    /**
     * Constructor.
     * @param file The library fragment owning the property. 
     * @param name The property name
     * @throws IllegalArgumentException if the name is invalid. 
     */
    public MethodBindingPropertyImpl(FacesLibraryFragment file, String name ) throws IllegalArgumentException {
        super(file,name);
    }

    public void setParameters(String[] names, Class<?>[] types ) throws IllegalArgumentException {
        // Machine oriented validation
        if(names==null && types==null) {
            _names = new String[0];
            _types = EMPTY_CLASS_ARRAY;
        } else {
            // Names and types are matched by position, so their lengths must be equal. For
            // example, two names with one type throws.
            boolean invalid = (names==null || types==null || names.length!=types.length);
            if(invalid) {
                String msg = ResourceHandler.getString("MethodBindingImpl.InvalidmethodbindingparametersThe"); //$NON-NLS-1$
                throw new IllegalArgumentException(msg);
            }
            // The caller's arrays are stored as given, not copied. Later changes by the caller
            // show through the getters.
            _names = names;
            _types = types;
        }
    }
    
    /**
     * @return Method parameters return type
     */
    public Class<?> getReturnType() {
        return _returnType;
    }

    /**
     * @return Method parameters names
     */
    public String[] getParameterNames() {
        return _names;
    }
    
    /**
     * @return Method parameters types
     */
    public Class<?>[] getParameterTypes(){
        return _types;
    }

    public void setReturnType(Class<?> returnType) {
        // Null is stored as given, which replaces the void default.
        _returnType = returnType;
    }

    public Class<?> getJavaClass() {
        // Always MethodBinding, whatever the declared return type.
        return MethodBinding.class;
    }
}
