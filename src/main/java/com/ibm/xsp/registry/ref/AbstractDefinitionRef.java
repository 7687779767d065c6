/*
 * Base for lazily resolved references from a library fragment to a registry definition. The
 * constructor fixes the fragment and the problem handler, refreshReferences runs the subclass
 * search and caches its result, getDefinition returns that cache, and deleteReference clears it.
 */
package com.ibm.xsp.registry.ref;

import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesLibraryFragment;
import com.ibm.xsp.registry.FacesReferenceContainer;
import com.ibm.xsp.registry.parse.ConfigParserHandler;
import com.ibm.xsp.util.NullArgumentException;

public abstract class AbstractDefinitionRef implements FacesReferenceContainer {
    private final FacesLibraryFragment _closest;
    private final ConfigParserHandler _problemHandler;
    /**
     * Null until refreshReferences runs, and again after deleteReference or a failed search.
     */
    private FacesDefinition _def;

    protected AbstractDefinitionRef(FacesLibraryFragment closest, ConfigParserHandler problemHandler)
            throws IllegalArgumentException {
        super();
        _closest = closest;
        // Both arguments are required; a null one fails construction with NullArgumentException.
        if (_closest == null) {
            throw new NullArgumentException(FacesLibraryFragment.class);
        }
        _problemHandler = problemHandler;
        if (_problemHandler == null) {
            throw new NullArgumentException(ConfigParserHandler.class);
        }
    }

    public FacesDefinition getDefinition() {
        return _def;
    }

    public void refreshReferences() {
        _def = searchForDefinition();
    }

    /**
     * Subclasses implement this method.
     * 
     * @return null if a definition cannot be found.
     */
    protected abstract FacesDefinition searchForDefinition();

    protected FacesLibraryFragment getClosest() {
        return _closest;
    }

    public ConfigParserHandler getProblemHandler() {
        return _problemHandler;
    }

    /**
     * Subclasses narrow this with instanceof checks, which also reject null.
     */
    protected boolean isCorrectType(FacesDefinition def) {
        // a null is not valid for any type
        return null != def;
    }

    public void deleteReference() {
        _def = null;
    }
}
