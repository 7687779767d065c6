/*
 * Wraps one registry FacesDefinition and answers the property, tag and type questions that
 * FacesInstance forwards to it. Several accessors cast the definition to a narrower registry type
 * (component, complex or property type), so calling one on a definition of another kind throws
 * ClassCastException. PropertyAccessRendererWrapper overrides most of these methods to consult
 * renderer information first.
 */
package com.ibm.xsp.page.parse.types;

import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesCompositeComponentDefinition;
import com.ibm.xsp.registry.FacesContainerProperty;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesLibraryFragment;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesPropertyType;
import com.ibm.xsp.registry.parse.ParseUtil;
import com.ibm.xsp.util.NullArgumentException;

import java.util.Collection;

public class PropertyAccessWrapper {

    private FacesDefinition _definition;
    
    
    public PropertyAccessWrapper(final FacesDefinition definition) {
        // A null definition aborts construction with NullArgumentException, so every wrapper that
        // exists holds a non-null definition.
        _definition = definition;
        if (definition == null) {
            throw new NullArgumentException(FacesDefinition.class);
        }
    }    
    
    //-----------------------------------------------------
    
    public FacesProperty getFacesProperty(String name) {
        return _definition.getProperty(name);
    }
    
    public Collection<String> getFacesPropertyNames() {
        return _definition.getPropertyNames();
    }
    
    /**
     * Throws ClassCastException unless the definition is a FacesComplexDefinition.
     */
    public FacesComplexDefinition getFacesComplexDefinition() {
        return (FacesComplexDefinition) _definition;
    }
    
    //-----------------------------------------------------
    public String getTagRef() {
        return ParseUtil.getTagRef(this._definition );
    }

    public String getSince() {
        return this._definition.getSince();
    }
    
    //------------------------------------------------------------
    public FacesComponentDefinition getFacesComponentDefinition() {
        return (FacesComponentDefinition) _definition;
    }

    
    public boolean isFacesRenderKitTag() {
        return false;
    }

    public String getComponentFamily() {
        // Both component accessors require a FacesComponentDefinition and otherwise throw
        // ClassCastException.
        FacesComponentDefinition fcd = (FacesComponentDefinition) _definition;
        return fcd.getComponentFamily();
    }

    public String getRendererType() {
        FacesComponentDefinition fcd = (FacesComponentDefinition) _definition;
        return fcd.getRendererType();
    }

    /**
     * True when the definition's Java class is c itself or a subclass or implementor of c. For
     * example, c equal to Object matches any non-null class.
     */
    public boolean isFacesInstanceof(Class<?> c) {

        Class<?> thisClass = _definition.getJavaClass();
        if (c.isAssignableFrom(thisClass)) {
            return true;
        }

        return false;
    }

    public FacesProperty getFacesDefaultProperty() {
        return _definition.getDefaultFacesProperty(); 
    }

    // for a composite or property type definition in the given namespace, return the
    // named property when it is a property type or a container of property types
    public FacesProperty getFacesPropertyType(String name, String nsUri) {
        
        // Only composite component and property type definitions are searched. Any other
        // definition, a different namespace, or a property of another kind gives null.
        if (_definition instanceof FacesCompositeComponentDefinition
                || _definition instanceof FacesPropertyType) {

            String thisNsUri = _definition.getNamespaceUri();
            if (thisNsUri.equals(nsUri)) {

                FacesProperty fp = _definition.getProperty(name);

                if (fp instanceof FacesPropertyType) {
                    FacesPropertyType retVal = (FacesPropertyType) fp;
                    return retVal;
                }

                // A container counts only when its item property is a property type. The container
                // itself is returned, not its item property.
                if (fp instanceof FacesContainerProperty) {
                    FacesContainerProperty retVal = (FacesContainerProperty) fp;
                    FacesProperty itemProp = retVal.getItemProperty();
                    if (itemProp instanceof FacesPropertyType) {
                        return retVal;
                    }
                }
            }
        }

        return null;
    }

    public boolean isFacesDefinitionInstanceof(Class<?> type) {
        // Tests the class of the registry definition object, not the Java class it describes,
        // which is what isFacesInstanceof tests.
        if (type.isAssignableFrom(_definition.getClass())) {
            return true;
        }
        return false;
    }

    public Class<?> getFacesJavaClassToCreate() {
        return _definition.getJavaClass();
    }

    public FacesPropertyType getFacesPropertyType() {
        // Throws ClassCastException unless the definition is itself a FacesPropertyType.
        return (FacesPropertyType) _definition;
    }

    public FacesLibraryFragment getDefinitionFile() {
        return _definition.getFile();
    }
}
