/*
 * Holds the properties declared by one registry definition and resolves lookups first in its own
 * properties, then in attached group definitions, then in the parent definition. Properties are
 * registered by name, and a separate list keeps their registration order for name listings. Group
 * references are prepended, so the most recently added group is searched first. After
 * referencesResolved() is called, the next getDefinedProperty or getPropertyNames call notifies
 * the first-access listeners once. refreshReferences refreshes the declared properties and the
 * group references, then caches the resolved default property.
 */
package com.ibm.xsp.registry;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.ref.GroupDefinitionRef;
import com.ibm.xsp.registry.ref.ReferenceUtil;
import com.ibm.xsp.util.NullArgumentException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base implementation for a FacesDefinition.
 */
public abstract class AbstractFacesDefinition implements FacesDefinition {
    
    private final Class<?> _javaClass;
    /**
     * Lookup by name; _propNames keeps the order of registration, which a map does not.
     */
    private final Map<String,FacesProperty> _properties = new HashMap<String,FacesProperty>();
    private final List<String> _propNames = new ArrayList<String>();
    private final FacesLibraryFragment _file;
    private String _id;
    private String _tagName;
    private String _referenceId;
    private Map<String,Object> _extensions;
    private String _defaultProperty;
    private FacesProperty _defaultFacesProperty;
    private List<FirstPropertyAccessListener> _propertyAccessListeners;
    private List<GroupDefinitionRef> _groupRefs;
    private String _since;
    
    /**
     * Set by referencesResolved and cleared by fireFirstPropertyAccess, so listeners fire once per
     * resolution.
     */
    private boolean _haveJustResolvedReferences = false;

    public AbstractFacesDefinition(FacesLibraryFragment file, String id, Class<?> javaClass, String tagName, String referenceId) {
        // The Java class, id and file are required; the tag name and reference id may be null.
        if (javaClass==null) {
            String msg = ResourceHandler.getString("AbstractFacesDefinition.Thejavaclasscannotbenull"); //$NON-NLS-1$
            throw new IllegalArgumentException(msg);
        }
        if (id==null) {
            String msg = ResourceHandler.getString("AbstractFacesDefinition.Theidcannotbenull"); //$NON-NLS-1$
            throw new IllegalArgumentException(msg);
        }
        if (file==null){
            throw new NullArgumentException(FacesLibraryFragment.class);
        }
        this._javaClass = javaClass;
        this._file = file;
        this._id = id;
        this._tagName = tagName;
        this._referenceId = referenceId;
    }
    public FacesLibraryFragment getFile() {
        return this._file;
    }
    public Class<?> getJavaClass() {
        return this._javaClass;
    }
    public FacesProperty getProperty(String name) {
        // Own and group properties come before the parent's, so a property defined here hides a
        // parent property with the same name; the parent is searched recursively up the hierarchy.
        FacesProperty property = getDefinedProperty(name);
        if(property != null)
            return property; // return the defined property
        
        // Look up the hierarchy
        FacesDefinition parent = getParent();
        if(parent != null)
            return parent.getProperty(name);
        return null;
    }

    /**
     * This method is like {@link FacesDefinition#getProperty(String)}, but "defined" means
     * that it only returns a property that is actually specified in the definition (and its
     * group references) and not inherited from a parent definition.
     * {@link #getProperty(java.lang.String)} calls this method first.
     */
    public FacesProperty getDefinedProperty(String name) {
        // Pending first-access listeners are notified before the lookup itself.
        if(_haveJustResolvedReferences) {
            fireFirstPropertyAccess();
        }
        
        // First try here
        FacesProperty property = _properties.get(name);
        if(property != null)
            return property; // return the defined property
        
        // Then try local group refs
        if (_groupRefs != null) {
        	// Inline properties win over group properties. Groups are searched in list order,
        	// which is the reverse of the order they were added, and the first group that has the
        	// name wins; a ref whose group is null is skipped.
        	for (GroupDefinitionRef ref : _groupRefs) {
        		FacesGroupDefinition group = ref.getGroupDefinition();
        		if (group != null) {
        			property = group.getProperty(name);
        			if(property != null) {
        				return property;
        			}
        		}
        	}
        }
        return null;
	}
    
    
    

	/**
	 * Helper method that lets us query if a property is from a group.
	 */
	public boolean isGroupProperty(String attrName) { 
			if (_groupRefs == null) {
				return false;
			}
			for (GroupDefinitionRef ref : _groupRefs) {
				// Like getDefinedProperty, this skips a ref whose group definition is null.
				FacesGroupDefinition group = ref.getGroupDefinition();
				if (group != null && group.getProperty(attrName) != null) {
					return true;
				}
			}
		return false;
	}

    public boolean isProperty(String name) {
        // This goes through the hierarchy and out to any groups
        return getProperty(name)!=null;
    }

    public boolean isDefinedProperty(String name) {
        // This is only for declared property name
        return getDefinedProperty(name)!=null;
    }
    
    @Override
    public String toString() {
    	// For example, a definition with id "x", class a.B and parent "p" gives [definition id="x"
    	// java-class="class a.B" parent="p" ].
    	StringBuffer buf = new StringBuffer();
    	buf.append("[definition id=\"");
    	buf.append(this.getId());
    	buf.append("\" ");
   		buf.append("java-class=\"").append(this.getJavaClass()).append("\" ");
    	FacesDefinition parent = this.getParent();
    	if (parent != null) {
    		buf.append("parent=\"").append(parent.getId()).append("\" ");
    	}
    	buf.append("]");
    	return buf.toString();
    }
    
    public void register(FacesProperty p) {
        String name = p.getName();
        FacesProperty prev = _properties.get(name);
        if(prev!=null) {
    		if (CoreLogger.get().isTraceDebugEnabled())
    			CoreLogger.get().traceDebugp(
    					AbstractFacesDefinition.class,
    					"register()", "Overwriting the property named " //$NON-NLS-1$ //$NON-NLS-2$
    							+ name + " defined in the definition " //$NON-NLS-1$
    							+ getId() + ".");
            // Removing the name before adding it again keeps each name once in the order list and
            // moves a replaced property to the end, as if newly registered.
            _propNames.remove(name); // replace this property in the list.
        }
        _properties.put(name,p);
        _propNames.add(name);
    }
    
    protected void refreshReferences() {
        if(_properties.size() > 0) {
            // Declared properties are refreshed only when there are any.
            ReferenceUtil.refreshDefinedProperties(this);
        }
        if(_groupRefs != null) {
            for(GroupDefinitionRef ref : _groupRefs) {
                ref.refreshReferences();
            }
        }
        // This runs after the group refs are refreshed, because getProperty may find the default
        // property in a group or in the parent.
        this._defaultFacesProperty = getProperty(getDefaultProperty());
    }
    
    public Collection<String> getDefinedPropertyNames() {
        // A copy, so callers cannot change the registration order list.
        ArrayList<String> result = new ArrayList<String>(_propNames);
        if (_groupRefs != null) {
        	for (GroupDefinitionRef ref : _groupRefs) {
        		FacesGroupDefinition group = ref.getGroupDefinition();
        		if (group != null) {
        			Collection<String> groupPropertyNames = group.getPropertyNames();
        			// Group names already in the result are dropped and the rest are prepended, so
        			// group names come before inline ones and later groups in the list end up
        			// first. Example: inline [a,b], then group [c] gives [c,a,b]; a following
        			// group [d,a] drops a and gives [d,c,a,b].
        			groupPropertyNames.removeAll(result);
        			result.addAll(0,groupPropertyNames);
        		}
        	}
        }
        return result;
    }
    
    public Collection<String> getDefinedInlinePropertyNames() {
    	return new ArrayList<String>(_propNames);
    }
    
    public Collection<String> getPropertyNames() {
        if(_haveJustResolvedReferences) {
            fireFirstPropertyAccess();
        }
        
        Collection<String> myInfo = getDefinedPropertyNames();
        FacesDefinition parent = getParent();   
        if(parent == null) {
            return myInfo;
        }
        
        // The parent's names come first and this definition's names are moved to the end, each
        // listed once. Example: parent [x,a] and own [a,b] give [x,a,b].
        Collection<String> parentNames = parent.getPropertyNames();
        // Remove the defined names from the parent's so they are not duplicated
        parentNames.removeAll(myInfo);
        parentNames.addAll(myInfo);
        return parentNames;
    }
    public String getFirstDefaultPrefix() {
        // Follows file, namespace, registry, library and prefix in turn; a null at any step gives
        // null.
        FacesLibraryFragment file = getFile();
        if(file!=null) {
            String namespaceUri = file.getNamespaceUri();
            FacesRegistry registry = RegistryUtil.getRegistry(file);
            if (registry != null) {
                FacesLibrary library = registry.getLibrary(namespaceUri);
                if(library!=null) {
                    String defaultPrefix=library.getFirstDefaultPrefix();
                    if(defaultPrefix!=null) {
                        return defaultPrefix;
                    }
                }
            }
        }
        return null;
    }
    public String getNamespaceUri() {
        FacesLibraryFragment file = getFile();
        if(file==null) {
            return null;
        }
        return file.getNamespaceUri();
    }
    public Object getExtension(String id) {
        // The map is created only on the first setExtension, so until then every id gives null.
        if(_extensions==null) {
            return null;
        }
        return _extensions.get(id);
    }    
    public void setExtension(String id,Object value) {
        if(_extensions==null) {
            _extensions=new HashMap<String,Object>(1);
        }
        _extensions.put(id,value);
    }
    public String getDefaultProperty() {
        return _defaultProperty;
    }
    public void setDefaultProperty(String name) {
        this._defaultProperty = name;
    }
    public String getId() {
        return _id;
    }
    protected void setId(String id) {
        this._id = id;
    }
    public String getTagName() {
        return _tagName;
    }
    protected void setTagName(String tagName) {
        this._tagName = tagName;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Handling deferred reference resolution
    ////////////////////////////////////////////////////////////////////////////
    
    private void fireFirstPropertyAccess() {
        // The flag is cleared before the listeners run, so a listener that reads properties does
        // not set off a second round of notifications.
        _haveJustResolvedReferences = false;
        if(_propertyAccessListeners == null) {
            return;
        }
        // The size is read on each pass, so a listener added during notification is also called.
        for(int i=0; i<_propertyAccessListeners.size(); i++) {
           _propertyAccessListeners.get(i).firstPropertyAccessAfterRefresh(this);
        }
    }
    
    protected void referencesResolved() {
        // Notification is deferred to the next property access rather than done here.
        _haveJustResolvedReferences = true;
    }
    
    public void addFirstPropertyAccessListener(FirstPropertyAccessListener listener) {
        if(listener==null) {
            throw new NullArgumentException(FirstPropertyAccessListener.class);
        }
        if(_propertyAccessListeners == null) {
            _propertyAccessListeners = new ArrayList<FirstPropertyAccessListener>(1);
        }
        _propertyAccessListeners.add(listener);
    }
    
    public boolean removeFirstPropertyAccessListener(FirstPropertyAccessListener listener) {
        if(_propertyAccessListeners == null) {
            return false;
        }
        // Removes one matching registration and reports whether one was found.
        return _propertyAccessListeners.remove(listener);
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Handling property groups for definitions
    ////////////////////////////////////////////////////////////////////////////
    public void addGroupDefinitionRef(GroupDefinitionRef ref) {
    	if (_groupRefs == null) {
    		_groupRefs = new ArrayList<GroupDefinitionRef>(6);
    	}
		// Inserting at the front makes the newest group the first one searched.
		_groupRefs.add(0,ref);
    }
    
    public Collection<String> getGroupTypeRefs() {
    	// One type ref per group reference, in search order; empty when there are none.
    	ArrayList<String> result = new ArrayList<String>(_groupRefs == null ? 0 : _groupRefs.size());
    	if (_groupRefs != null) {
    		for (GroupDefinitionRef ref: _groupRefs) {
    			result.add(ref.getGroupTypeRef());
    		}
    	}
    	return result;
    }

	/**
	 * @see com.ibm.xsp.registry.FacesDefinition#getSince()
	 */
	public String getSince() {
		return _since;
	}



	public void setSince(String since) {
		_since = since;
	}
	
	public String getReferenceId() {
		return _referenceId;
	}
	
	public FacesProperty getDefaultFacesProperty() {
		// Null until refreshReferences has run.
		return _defaultFacesProperty;
	}
}
