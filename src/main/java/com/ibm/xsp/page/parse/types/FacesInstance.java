/*
 * Holds one parsed tag: an insertion-ordered map from name to value, where a value is a primitive,
 * a binding, a nested instance, a collection or a map. A second map, created lazily, records a
 * descriptor for each pass-through attribute. Typed getters fetch the raw value by name and cast
 * it through PersistUtil, so a value of another kind throws ClassCastException; getBinding is the
 * exception, as it checks first. Definition questions are forwarded to a PropertyAccessWrapper
 * chosen by the constructor: a plain wrapper for a registry definition, or a renderer wrapper for
 * render-kit info. Pass-through values share the property map, so a pass-through name and a
 * property name with the same text overwrite each other.
 */
package com.ibm.xsp.page.parse.types;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesLibraryFragment;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesPropertyType;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * This class represents an instance of a tag from the parsed markup,
 * holding the values set for its properties and its pass-through attributes.
 */
public class FacesInstance implements FacesItemInstance {

    /**
     * Answers all definition questions. It is a PropertyAccessRendererWrapper only when the
     * instance is built from RendererPropertyInfo, and getPropertyAccessRendererWrapper relies on
     * that.
     */
    private PropertyAccessWrapper _definition;
    
    /**
     * Keyed by property name, or by qualified name for pass-through attributes. LinkedHashMap
     * keeps the order in which values were first set, and getAllPropertyNames reports them in that
     * order.
     */
    private LinkedHashMap<String, PersistenceTreeContent> _properties;
    /**
     * Stays null until the first pass-through attribute is set. isPassThroughAttribute and
     * getPassThroughAttribute treat null as having no attributes.
     */
    private LinkedHashMap<String, PassThroughAttribute> _passThroughInfo;
    private String _sourceReferenceId;

    public FacesInstance(final FacesDefinition definition, String sourceRef) {
        this(new PropertyAccessWrapper(definition), sourceRef);
    }

    public FacesInstance(final RendererPropertyInfo info, String sourceRef) {
        this(new PropertyAccessRendererWrapper(info), sourceRef);
    }

    /**
     * Both public constructors end here. The wrapper constructors have already thrown
     * NullArgumentException for a null definition or null renderer info.
     */
    private FacesInstance(final PropertyAccessWrapper wrapper, String sourceRef) {
        this._definition = wrapper;
        _sourceReferenceId = sourceRef;
        _properties = new LinkedHashMap<String, PersistenceTreeContent>();
    }

    public String getSourceReferenceId() {
        return _sourceReferenceId;
    }

    /**
     * Returns a read-only live view of the set names, including pass-through qualified names.
     * Change the contents through the set methods or remove.
     */
    public Set<String> getAllPropertyNames() {
        return Collections.unmodifiableSet(_properties.keySet());
    }

    public boolean isSet(String name) {
        return _properties.containsKey(name);
    }

    /**
     * True only if a value is stored under the property's name and this instance's definition
     * resolves that name to the very same FacesProperty object. The test is identity, so a
     * same-named property taken from another definition counts as unset.
     */
    public boolean isSet(final FacesProperty prop) {

        String name = prop.getName();
        if (!_properties.containsKey(name)) {
            return false;
        }
        FacesProperty def = getFacesProperty(name);
        if (def != prop) {
            return false;
        }
        return true;
    }

    /**
     * Removes only the stored value. A pass-through descriptor recorded for the name stays in
     * _passThroughInfo, so isPassThroughAttribute can still return true for it.
     */
    public Object remove(String name) {
        return _properties.remove(name);
    }

    public FacesPrimitiveInstance getPrimitive(String name) {
        return PersistUtil.getAsPrimitive(getValue(name));
    }

    public FacesItemInstance getItem(String name) {
        return PersistUtil.getAsItem(getValue(name));
    }

    public FacesInstance getFacesInstance(String name) {
        return PersistUtil.getAsInstance(getValue(name));
    }

    public boolean isPassThroughAttribute(String name) {
        if (_passThroughInfo == null) {
            return false;
        }

        Object oValue = _passThroughInfo.get(name);
        if (oValue != null) {
            return true;
        }

        return false;
    }

    /**
     * Records the descriptor and stores the value under the qualified name. For example, prefix
     * "h" with local name "title" gives the key "h:title", and a null prefix gives "title".
     * Returns the value previously stored under that key, or null.
     */
    public PersistenceTreeContent setPassThroughAttribute(final PassThroughAttribute pta,
            final FacesPrimitiveInstance value) {

        String key = pta.getQualifiedName();
        if (this._passThroughInfo == null) {
            this._passThroughInfo = new LinkedHashMap<String, PassThroughAttribute>();
        }
        this._passThroughInfo.put(key, pta);
        return setValue(key, value);
    }

    public FacesPrimitiveInstance getPassThroughAttributeValue(String name) {
        return PersistUtil.getAsPrimitive(getValue(name));
    }

    public PassThroughAttribute getPassThroughAttribute(String name) {
        if (_passThroughInfo == null) {
            return null;
        }
        
        PassThroughAttribute value = _passThroughInfo.get(name);
        return value;
    }

    public boolean isFacesInstance(String name) {
        Object oValue = getValue(name);
        return PersistUtil.isInstanceValue(oValue);
    }

    public boolean isPrimitive(String name) {
        Object oValue = getValue(name);
        return PersistUtil.isPrimitiveValue(oValue);
    }

    public boolean isBinding(String name) {
        Object oValue = getValue(name);
        return PersistUtil.isBindingValue(oValue);
    }

    public PersistenceTreeContent setFacesInstance(String name, FacesInstance value) {
        return setValue(name, value);
    }

    public PersistenceTreeContent setBinding(String name, FacesBindingInstance value) {
        return setValue(name, value);
    }

    /**
     * Every setter ends here. put replaces any existing value and returns the one it replaced, or
     * null.
     */
    private PersistenceTreeContent setValue(String name, PersistenceTreeContent content) {
        return _properties.put(name, content);
    }

    public FacesValueCollection getCollection(String name) {
        Object oValue = getValue(name);
        FacesValueCollection fvc = PersistUtil.getAsCollection(oValue);
        return fvc;
    }

    public PersistenceTreeContent setCollection(String name, FacesValueCollection collection) {

        return setValue(name, collection);
    }

    public boolean isCollection(String name) {
        Object oValue = getValue(name);
        return PersistUtil.isCollectionValue(oValue);
    }

    /**
     * Returns null when the name is unset and the binding when the value is one. Any other kind
     * throws IllegalArgumentException, and its message names the method, the property, the value's
     * class and the value.
     */
    public FacesBindingInstance getBinding(String name) {
        Object oValue = getValue(name);
        if (oValue == null) {
            return null;
        }
        if (PersistUtil.isBindingValue(oValue)) {
            return PersistUtil.getAsBinding(oValue);
        } else {
            Object[] xrel = new Object[] {
                    "getBinding", name, oValue.getClass().getName(), oValue }; //$NON-NLS-1$
            throw new IllegalArgumentException(StringUtil.format(
                    ResourceHandler.getString("FacesInstance.0wascalledwhenthevalueoftheproper"), xrel)); //$NON-NLS-1$
        }
    }

    public PersistenceTreeContent setPrimitive(String name, FacesPrimitiveInstance primitiveInstance) {

        // The value is stored as a primitive either way. When debug tracing is on, text that would
        // also pass as a binding expression is logged.
        if (CoreLogger.get().isTraceDebugEnabled() && FacesBindingInstance.isBindingString(primitiveInstance.getValue())) {
            CoreLogger.get().traceDebugp(  //$NON-NLS-1$
                    this,
                    "setPrimitive", //$NON-NLS-1$
                    "Setting a property value to primitive that conforms to the BindingString requirements. " // $NON-NLS$
                            + "The property is " + name + ". The value is <" + primitiveInstance + ">."); // //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        return setValue(name, primitiveInstance);
    }

    public PersistenceTreeContent getValue(String name) {
        return _properties.get(name);
    }
    
    /**
     * Shows the tag reference and appends the id value when one is set. For example, id "btn1"
     * adds ' id="btn1"' after the tag reference.
     */
    public String toString() {
        
        String tagRef = _definition.getTagRef();
        
        PersistenceTreeContent idObject = this.getValue("id"); //$NON-NLS-1$
        if (idObject != null) {
            tagRef += " id=\"" + idObject + "\""; //$NON-NLS-1$ //$NON-NLS-2$
        }
        return tagRef;
    }

    // ----------------------------------------------------------------------------
    public FacesValueMap getMap(String name) {
        FacesValueMap fvm = PersistUtil.getAsMap(getValue(name));
        return fvm;
    }

    public PersistenceTreeContent setMap(String name, FacesValueMap fvm) {

        return setValue(name, fvm);
    }

    public boolean isMap(String name) {
        return PersistUtil.isMapValue(getValue(name));
    }

    // ----------------------------------------------------------------------------

    public FacesProperty getFacesProperty(String name) {
        return _definition.getFacesProperty(name);
    }

    public String getTagRef() {
        return _definition.getTagRef();
    }

    public Collection<String> getFacesPropertyNames() {
        return _definition.getFacesPropertyNames();
    }

    /**
     * Throws UnsupportedOperationException for render-kit instances. For other instances it throws
     * ClassCastException unless the definition is a FacesComplexDefinition.
     */
    public FacesComplexDefinition getFacesComplexDefinition() {
        return _definition.getFacesComplexDefinition();
    }

    // ===============================================================================
    // definition
    // ===============================================================================

    public FacesComponentDefinition getFacesComponentDefinition() {
        return _definition.getFacesComponentDefinition();
    }

    public boolean isFacesRenderKitTag() {
        return _definition.isFacesRenderKitTag();
    }

    /**
     * The cast succeeds only for instances built from RendererPropertyInfo; any other instance
     * throws ClassCastException.
     */
    public PropertyAccessRendererWrapper getPropertyAccessRendererWrapper() {
        return (PropertyAccessRendererWrapper) this._definition;
    }

    public boolean isFacesInstanceof(Class<?> c) {
        return _definition.isFacesInstanceof(c);
    }

    public FacesProperty getFacesDefaultProperty() {
        return _definition.getFacesDefaultProperty();
    }

    /**
     * The renderer wrapper always returns null here.
     */
    public FacesProperty getFacesPropertyType(String name, String nsUri) {
        return _definition.getFacesPropertyType(name, nsUri);
    }

    public boolean isFacesDefinitionInstanceof(Class<?> type) {
        return _definition.isFacesDefinitionInstanceof(type);
    }

    public Class<?> getFacesJavaClassToCreate() {
        return _definition.getFacesJavaClassToCreate();
    }

    /**
     * Throws UnsupportedOperationException for render-kit instances. For other instances it throws
     * ClassCastException unless the definition is a FacesPropertyType.
     */
    public FacesPropertyType getFacesPropertyType() {
        return _definition.getFacesPropertyType();
    }

    public String getSinceVersion() {
        return _definition.getSince();
    }

    public FacesLibraryFragment getDefinitionFile() {
        return _definition.getDefinitionFile();
    }

}
