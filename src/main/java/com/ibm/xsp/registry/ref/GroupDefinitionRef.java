/*
 * Resolves a group-type id against the registry of the closest fragment. The result is kept only
 * when it is a FacesGroupDefinition; otherwise the id is passed to the problem handler.
 */
package com.ibm.xsp.registry.ref;

import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesGroupDefinition;
import com.ibm.xsp.registry.FacesLibraryFragment;
import com.ibm.xsp.registry.FacesRegistry;
import com.ibm.xsp.registry.RegistryUtil;
import com.ibm.xsp.registry.parse.ConfigParserHandler;

/**
 * Used to reference a &lt;group-type&gt; definition.
 */
public class GroupDefinitionRef extends AbstractDefinitionRef {
    private String groupTypeRef;
    
    public GroupDefinitionRef( FacesLibraryFragment closest, ConfigParserHandler problemHandler,
            String groupTypeRef) throws IllegalArgumentException {
        super( closest, problemHandler );
        // Unlike the other id references, a null id is accepted here, and findDef then receives
        // null at refresh time.
        this.groupTypeRef = groupTypeRef;
    }

    protected FacesDefinition searchForDefinition() {
        FacesRegistry reg = RegistryUtil.getRegistry( getClosest() );
        FacesDefinition def = reg.findDef( groupTypeRef );
        // A missing id and a definition of another kind are reported the same way, and the
        // reference stays unresolved.
        if( !isCorrectType( def ) ) {
            getProblemHandler().handleGroupTypeRefNotExist( groupTypeRef );
            return null;
        }
        return def;
    }

    protected boolean isCorrectType( FacesDefinition def ) {
        return def instanceof FacesGroupDefinition;
    }
    
    public FacesGroupDefinition getGroupDefinition() {
        return (FacesGroupDefinition)getDefinition();
    }

    public String getGroupTypeRef() {
        return this.groupTypeRef;
    }
    
    public String toString(){
        return "GroupDefinitionRef@"+groupTypeRef;
    }
}
