/*
 * Defines a property type that is itself a tag-like definition, with its value class fixed to
 * PropertyMap. Its own properties come from two sources: those registered inline and those of
 * referenced group definitions. Lookups check the inline map first and then each group in the
 * reference list, so an inline property hides a group property of the same name. refreshReferences
 * resolves the group references before caching the default property, which is looked up by name
 * across both sources.
 */
package com.ibm.xsp.registry;

import com.ibm.xsp.binding.PropertyMap;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.registry.ref.ComplexDefinitionRef;
import com.ibm.xsp.registry.ref.GroupDefinitionRef;
import com.ibm.xsp.registry.ref.ReferenceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A property type.
 */
public class PropertyTypeImpl extends SimplePropertyImpl implements FacesPropertyType, FacesReferenceContainer {

    /**
     * Null until the first register call, which also creates _propNames; the name list gives the
     * inline order.
     */
    private Map<String, FacesProperty> _properties; // The properties (can be null)
    private List<String> _propNames;
    private String _defaultProperty;
    private FacesProperty _defaultFacesProperty;

    private String _tagName;

    /**
     * Newest reference first, since addGroupDefinitionRef inserts at index 0.
     */
    private List<GroupDefinitionRef> _groupRefs; // List of the referenced groups
    
    /**
     * Constructor, creates a SimplePropertyImpl.
     */
    public PropertyTypeImpl(FacesLibraryFragment file, String name) {
        // The overrides below ignore updates, so the fixed values are set through super; a later
        // setType, setJavaClass or setLocalizable call has no effect.
        super(file, name, PropertyMap.class);

        // Override those properties
        super.setJavaClass(PropertyMap.class);
        super.setType(30);
        super.setLocalizable(false);
    }

    public void setType(int aType) {
        // Prevent updates
    }

    public void setJavaClass(Class<?> aJavaClass) {
        // Prevent updates
    }
    public void setLocalizable(boolean localizable) {
        // Prevent updates
    }

    public FacesProperty getProperty(String name) {
        return getDefinedProperty(name);
    }

    public void register(FacesProperty p) {
        String name = p.getName();
        if (_properties == null) {
            FacesProperty old = null;
            _properties = new HashMap<String, FacesProperty>();
            _propNames = new ArrayList<String>();
        } else {
            FacesProperty old = _properties.get(name);
            // Re-registering a name replaces the property and moves the name to the end of the
            // inline order; the replacement is only traced at debug level.
            if(old!=null) {
                // It IS possible to overwrite a property...
                if(CoreLogger.get().isTraceDebugEnabled()) {
                    CoreLogger.get().traceDebugp(this, "register()", "Overwriting the property named "+name+" defined in the definition "+getId()+".", new Object[0]);
                }
                _propNames.remove(name);
            }
        }
        _properties.put(name, p);
        _propNames.add(name);
    }

    public Collection<String> getDefinedPropertyNames() { 
        List<String> names;
        if (_propNames == null) {
            names = new ArrayList<String>(0);
        } else {
            names = new ArrayList<String>(_propNames);
        }
        
        // Add the referenced properties if they are missing
        if(_groupRefs!=null) {
            // Each group adds, at the front, those of its names not already present. Groups are
            // visited newest first and each batch goes to index 0, so the result lists groups in
            // the order they were added, then inline names: inline [a, b] with G1 (x) added before
            // G2 (y) gives [x, y, a, b].
            for(GroupDefinitionRef gref:_groupRefs) {
                FacesGroupDefinition d = gref.getGroupDefinition();
                // A reference whose group does not resolve is skipped.
                if(d!=null) {
                    Collection<String> groupNames = d.getPropertyNames();
                    groupNames.removeAll(names);
                    names.addAll(0,groupNames);
                }
            }
            return names;
        }
        return names;
    }
    public Collection<String> getDefinedInlinePropertyNames() { 
        if (_propNames == null) {
            return new ArrayList<String>(0);
        }
        return new ArrayList<String>(_propNames);
    }

    public Collection<String> getPropertyNames() { 
        return getDefinedPropertyNames();
    }

    public boolean isDefinedProperty(String name) {
        FacesProperty p = getDefinedProperty(name);
        return p!=null;
    }

    public boolean isProperty(String name) {
        return isDefinedProperty(name);
    }

    
    /**
     * Inline properties win; groups are then searched newest reference first and the first match
     * is returned, or null when none has the name.
     */
    private FacesProperty getDefinedProperty(String name) {
        if(_properties!=null) {
            FacesProperty p = _properties.get(name);
            if(p!=null) {
                return p;
            }
        }
        // now looks for the property in any of the groups
        if(_groupRefs!=null) {
            for(GroupDefinitionRef ref:_groupRefs) {
                FacesGroupDefinition gDefinition = ref.getGroupDefinition();
                if(gDefinition!=null) {
                    FacesProperty p = gDefinition.getProperty(name);
                    if(p!=null) {
                        return p;
                    }
                }
            }
            return null;
        }
        return null;
    }
    
    /**
     * Looks only at resolved groups, so it reports true even when an inline property of that name
     * hides the group one.
     */
    public boolean isGroupProperty(String name) {
        if(_groupRefs==null) {
            return false;
        }
        for(GroupDefinitionRef gref:_groupRefs) {
            FacesGroupDefinition d = gref.getGroupDefinition();
            if(d==null) {
                continue;
            }
            FacesProperty p = d.getProperty(name);
            if(p!=null) {
                return true;
            }
        }
        return false;
    }

    public FacesDefinition getTypeDefinition() {
        // Returns itself since it is the type
        return this;
    }
    
    public FacesDefinition getParent() {
        // this type is not inheriting from anything 
        return null;
    }

    // Refresh implementation
    public void refreshReferences() {
        // Group references are refreshed before the default property is looked up, since
        // getProperty may resolve it through a group.
        super.refreshReferences();
        if(_properties!=null){
            ReferenceUtil.refreshDefinedProperties(this);
        }
        if(_groupRefs!=null) {
            for(GroupDefinitionRef ref:_groupRefs) {
                ref.refreshReferences();
            }
        }
        // Caches the property named by setDefaultProperty; getDefaultFacesProperty returns this
        // cached value, so a changed default property shows only after the next refresh.
        _defaultFacesProperty = getProperty(_defaultProperty);
    }
    
    
    //
    // Redirected in the tag (for now)
    //

    public String getNamespaceUri() {
        FacesLibraryFragment file = getFile();
        if(file==null) {
            return null;
        }
        return file.getNamespaceUri();
    }
    
    /**
     * Resolves the library for this file's namespace through the registry and returns its first
     * default prefix, or null if the file, registry or library is missing.
     */
    public String getFirstDefaultPrefix() {
        FacesLibraryFragment file = getFile();
        if(file==null) {
            return null;
        }
        String namespaceUri = file.getNamespaceUri();

        FacesRegistry registry = RegistryUtil.getRegistry(file);
        if(registry==null) {
            return null;
        }

        FacesLibrary library = registry.getLibrary(namespaceUri);
        if(library==null){
            return null;
        }

        String prefix = library.getFirstDefaultPrefix();
        if(prefix!=null) {
            return prefix;
        }

        return null;
    }
    
    public String getDefaultProperty() {
        return _defaultProperty;
    }
    public void setDefaultProperty(String defaultProperty) {
        _defaultProperty = defaultProperty;
    }

    //
    // Do we want to move that up in the hierarchy?
    //

    public boolean isTag() {
        return true;
    }

    /**
     * The id is the name, which is the key LibraryFragmentImpl uses when this definition is
     * registered.
     */
    public String getId() {
        return getName();
    }
    public String getTagName() {
        // Falls back to the name until setTagName gives a non-null tag name.
        return _tagName==null ? getName() : _tagName;
    }
    public void setTagName(String tagName) {
        _tagName = tagName;
    }

    //
    // Group support
    //

    public void setComplexDefinitionRef(ComplexDefinitionRef complexRef) {
        // Should not occur since we are not a complex property.
    }

    public void addGroupDefinitionRef(GroupDefinitionRef ref) {
        if(_groupRefs==null) {
            _groupRefs = new ArrayList<GroupDefinitionRef>(6);
        }
        // Inserted at the front, so lookups see the most recently added group first.
        _groupRefs.add(0,ref);
    }

    public Collection<String> getGroupTypeRefs() {
        // Returns a new list of the group type references in lookup order, empty when no groups
        // were added.
        Collection<String> refs = new ArrayList<String>(_groupRefs==null?0:_groupRefs.size());
        if(_groupRefs!=null) {
            for(GroupDefinitionRef ref:_groupRefs) {
                refs.add(ref.getGroupTypeRef());
            }
        }
        return refs;
    }
    
    //
    // implements FacesReferenceContainer
    //
    
    public String getReferenceId() {
        return null;
    }
    
    //
    // FacesPropertyType
    //

    public FacesProperty getDefaultFacesProperty() {
        return _defaultFacesProperty;
    }
}
