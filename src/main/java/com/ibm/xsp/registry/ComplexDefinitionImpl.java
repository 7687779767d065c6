/*
 * Registry definition for a complex type such as a validator or converter, which may derive from a
 * base complex type held through a reference object. getParent follows that reference.
 * refreshReferences resolves it and breaks any cycle in the ancestor chain. It then lets the
 * superclass resolve its own references before marking them resolved.
 */
package com.ibm.xsp.registry;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.ref.ComplexDefinitionRef;

import java.util.HashSet;
import java.util.Set;

/**
 * Implementation of FacesComplexDefinition
 */
public class ComplexDefinitionImpl extends AbstractFacesDefinition
        implements FacesComplexDefinition, FacesReferenceContainer {
    
    private ComplexDefinitionRef _baseComplexType;
    private String _allowBindingSince;
    
    public ComplexDefinitionImpl(FacesLibraryFragment file, String uniqueName, Class<?> javaClass, String tagName) {
        // The name passed up is the tag name when there is one, otherwise the unique name; isTag
        // depends on that same tag name being non-null.
        super(file, tagName != null ? tagName : uniqueName, javaClass, tagName, uniqueName);
    }
    
    @Override
    public FacesDefinition getParent(){
        return getComplexParent();
    }
    
    /**
     * Returns null when no base type was set; otherwise returns whatever definition the reference
     * currently yields.
     */
    private FacesComplexDefinition getComplexParent() {
        if(_baseComplexType==null){
            return null;
        }
        return _baseComplexType.getComplexDefinition();
    }
    
    public void setBaseComplexType(ComplexDefinitionRef ref) {
        _baseComplexType = ref;
    }
    
    public void refreshReferences() {
        // Need to check if the reference to the base complex type has a loop
        if(_baseComplexType!=null) {
            _baseComplexType.refreshReferences();
            // Collects each ancestor in a set while walking up. An add that leaves the size
            // unchanged means an ancestor came round again. For example, with A based on B and B
            // based on A, the walk from A sees B, then A, then B a second time. The loop is then
            // logged as an error and broken by dropping this definition's base reference.
            Set<FacesDefinition> ancestors = new HashSet<FacesDefinition>();
            for(FacesDefinition ancestor = getParent(); ancestor!=null; ancestor = ancestor.getParent()) {
                int sizeBefore = ancestors.size();
                ancestors.add(ancestor); 
                if(ancestors.size()<=sizeBefore) {
                    // There was a loop
                    if(CoreLogger.get().isErrorEnabled()) {
                        Object[] args = new Object[]{getId(),getNamespaceUri(),".xsp-config","base-complex-id" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                        String msg = ResourceHandler.getLoggingString("err.ComplexDefinitionImpl.Therewasaloopintheancestorhierarc"); //$NON-NLS-1$
                        CoreLogger.get().errorp(this,"refreshReferences",msg,args); //$NON-NLS-1$
                    }
                    _baseComplexType.deleteReference(); // this sets the base type to null.
                    break;
                }
            }
        }
        // The superclass refresh runs after the loop check, so it never walks a cyclic chain
        // through this definition's own base reference.
        super.refreshReferences();
        referencesResolved();
    }
    
    public boolean isTag() {
        if(getTagName()!=null){
            return true;
        }
        return false;
    }
    
    public String getAllowBindingSince(){
        return _allowBindingSince;
    }
    
    public void setAllowBindingSince(String value){
        _allowBindingSince = value;
    }

    public String getComplexId(){
        return getReferenceId();
    }
}
