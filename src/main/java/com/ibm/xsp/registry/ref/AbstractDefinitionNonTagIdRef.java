package com.ibm.xsp.registry.ref;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesLibraryFragment;
import com.ibm.xsp.registry.FacesRegistry;
import com.ibm.xsp.registry.RegistryUtil;
import com.ibm.xsp.registry.parse.ConfigParserHandler;

/**
 * Base for references resolved by a single id in the registry. Subclasses null-check the id after
 * calling super, since this class does not.
 */
public abstract class AbstractDefinitionNonTagIdRef extends AbstractDefinitionRef {
    private String _referenceId;

    public AbstractDefinitionNonTagIdRef(FacesLibraryFragment closest, ConfigParserHandler problemHandler, String referenceId)
            throws IllegalArgumentException {
        super(closest, problemHandler);
        _referenceId = referenceId;
    }

    /**
     * This method is for standard definitions that have only one reference. In
     * other words, no tag.
     * 
     * @see com.ibm.xsp.registry.ref.AbstractDefinitionRef#searchForDefinition()
     */
    protected FacesDefinition searchForDefinition() {
        FacesRegistry reg = RegistryUtil.getRegistry(getClosest());
        FacesDefinition def = reg.findDef(getReferenceId());
        // A definition that has the id but is of the wrong kind counts as missing. It is reported
        // through logRefNotExist, and the reference resolves to null.
        if (def == null || !isCorrectType(def)) {
            logRefNotExist();
            return null;
        }
        return def;
    }

    /**
     * clients would typically look up the message and call the trace method
     * here. It is up to the clients to handle the problem and decide to raise
     * an exception or not.
     */
    protected abstract void logRefNotExist();

    protected String getReferenceId() {
        return _referenceId;
    }   
    
    /**
     * Returns the exception rather than throwing it so subclass constructors can throw it. The
     * elem value names the element in the message.
     */
    protected IllegalArgumentException createNullElementArgEx(String elem) {
        String msg = StringUtil.format(
                ResourceHandler.getString("ComponentDefinitionRefImpl.The0cannotbenull"), elem); //$NON-NLS-1$
        return new IllegalArgumentException(msg);
    }
}
