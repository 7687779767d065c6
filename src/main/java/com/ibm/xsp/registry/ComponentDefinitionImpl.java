/*
 * Registry definition for a component, named by its tag name or, when tagless, its unique name,
 * and given children as its default property. The component family is inherited through the base
 * component chain when not set locally. The renderer type here is not inherited. Facets live in a
 * lazily created map keyed by name. refreshReferences resolves the base reference, traces missing
 * family or renderer data, breaks any ancestry loop and then defers to the superclass.
 */
package com.ibm.xsp.registry;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.ref.ComponentDefinitionRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.faces.component.UIComponent;

/**
 * Implementation of FacesComponentDefinition
 */
public class ComponentDefinitionImpl extends AbstractFacesDefinition
        implements FacesComponentDefinition, FacesReferenceContainer {
    
    /**
     * Default property applied to every instance by the constructor.
     */
    private static final String DEFAULT_PROPERTY = "children";
    
    private String _componentFamily;
    private String _rendererType;
    private ComponentDefinitionRef _baseComponentType;
    /**
     * Facets keyed by facet name; null until the first registerFacet, so each reader handles the
     * null case itself.
     */
    private Map<String,FacesFacet> _facets;
    
    public ComponentDefinitionImpl(FacesLibraryFragment file, Class<?> javaClass, String uniqueName, String tagName) {
        super(file, getName(tagName, uniqueName), javaClass, tagName, uniqueName);
        setDefaultProperty(DEFAULT_PROPERTY);
    }
    
    private static String getName(String tagName, String uniqueName) {
        if (tagName != null) {
            return tagName;
        }
        return uniqueName;
    }

    @Override
    public FacesDefinition getParent() {
        return getComponentParent();
    }
    
    public String getComponentType() {
        return getReferenceId();
    }

    /**
     * Returns the local family if set, otherwise delegates to the parent's getComponentFamily, and
     * returns null when there is no parent. A family set anywhere up the chain is therefore
     * visible here.
     */
    public String getComponentFamily() {
        if (_componentFamily != null) {
            return _componentFamily;
        }
        FacesComponentDefinition parent = getComponentParent();
        if (parent == null) {
            return null;
        }
        return parent.getComponentFamily();
    }
    
    public void setComponentFamily(String componentFamily) {
        _componentFamily = componentFamily;
    }

    /**
     * Returns only the locally set value, the same as getNonInheritedRendererType, whereas the
     * family falls back to the parent.
     */
    public String getRendererType() {
        return _rendererType;
    }
    
    public void setRendererType(String rendererType) {
        _rendererType = rendererType;
    }
    
    public String getNonInheritedRendererType() {
        return _rendererType;
    }

    protected FacesComponentDefinition getComponentParent() {
        if (_baseComponentType == null) {
            return null;
        }
        return _baseComponentType.getComponentDefinition();
    }
    
    public void setBaseComponentType(ComponentDefinitionRef ref) {
        _baseComponentType = ref;
    }
    
    public void refreshReferences() {
        // Need to check if the reference to the base component type was resolved
        if (_baseComponentType != null) {
            _baseComponentType.refreshReferences();
            // Tracing happens only when a base type was named but did not resolve, and this is not
            // the UIComponent class itself. In that case a missing family or renderer type has no
            // parent to come from.
            if(_baseComponentType.getComponentDefinition() == null && getJavaClass()!=UIComponent.class) {
                if(_componentFamily == null) {
                    if (CoreLogger.get().isTraceDebugEnabled()) {
                        String msg = StringUtil.format("Neither a {0} nor a parent was found for the component with {1} {2} and class {3}. ",
                                new Object[]{"component-family", "component-type", getComponentType(), getJavaClass().getName()}); //$NON-NLS-1$
                        CoreLogger.get().traceDebugp(this, "refreshReferences", msg); //$NON-NLS-1$
                    }
                }
                if(_rendererType == null) {
                    if (CoreLogger.get().isTraceDebugEnabled()) {
                        CoreLogger.get().traceDebugp(this, "refreshReferences", //$NON-NLS-1$
                                "Neither a renderer-type nor a parent was found for the component with component-type "+ //$NON-NLS-1$
                                getComponentType()+" and class " + getJavaClass().getName() + ". "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    }
                }
            }
            // Need to check if the reference to the base component type has a loop
            Set<FacesDefinition> ancestors = new HashSet<FacesDefinition>();
            // The same cycle check as for complex types applies. Each ancestor goes into a set,
            // and a repeated ancestor means the chain loops. The error is then logged and the base
            // reference dropped, which stops the walk.
            for(FacesDefinition ancestor = getParent(); ancestor!=null; ancestor = ancestor.getParent()) {
                int sizeBefore = ancestors.size();
                ancestors.add(ancestor); 
                if(ancestors.size()<=sizeBefore) {
                    // There was a loop
                    if(CoreLogger.get().isErrorEnabled()) {
                        Object[] args = new Object[]{getId(),getNamespaceUri(),".xsp-config","base-component-type" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                        String msg = ResourceHandler.getLoggingString("err.ComponentDefinitionImpl.Therewasaloopintheancestorhierarc"); //$NON-NLS-1$
                        CoreLogger.get().error(msg, args);
                    }
                    _baseComponentType.deleteReference(); // this sets the base type to null.
                    break;
                }
            }
        }
        super.refreshReferences();
        referencesResolved();
    }
    
    @Override
    public String toString() {
        // Joins namespace URI and id with a colon; namespace ns and id inputText print as
        // ns:inputText.
        return getNamespaceUri()+':'+getId();
    }
    
    public Iterator<FacesFacet> getFacets() {
        if (_facets == null) {
            // Returns an empty iterator rather than null when no facet was ever registered.
            return Collections.<FacesFacet>emptyList().iterator();
        }
        return _facets.values().iterator();
    }
    
    public Collection<String> getFacetNames(){
        if(_facets==null){
            return new ArrayList<String>(0);
        }
        // Returns a new list, so callers can change it without touching the facet map; it is empty
        // when there are no facets.
        return new ArrayList<String>(_facets.keySet());
    }

    public void registerFacet(FacesFacet facet) {
        if (_facets == null) {
            _facets = new HashMap<String, FacesFacet>();
        }
        // A facet whose name is already registered replaces the earlier one.
        _facets.put(facet.getFacetName(), facet);
    }
    
    public FacesFacet getFacet(String name) {
        if (_facets == null) {
            return null;
        }
        return _facets.get(name);
    }
    
    public boolean isTag() {
        if(getTagName()!=null){
            return true;
        }
        return false;
    }
    
    public void setTagName(String tagName) {
        // The tag name and the id move together: setting a tag name makes it the id, and clearing
        // it falls back to the component type. Passing the current tag name again changes nothing.
        if (!StringUtil.equals(getTagName(), tagName)){
            super.setTagName(tagName);
            if(tagName==null) {
                setId(getComponentType());
            } else {
                setId(tagName);
            }
        }
    }
}
