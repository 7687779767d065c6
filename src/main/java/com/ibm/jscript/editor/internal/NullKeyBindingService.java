package com.ibm.jscript.editor.internal;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IKeyBindingService;

/**
 * The key binding service of an embedded script editor whose host site has none: it keeps the
 * scopes it is given and binds no action.
 */
public class NullKeyBindingService implements IKeyBindingService {

    /**
     * Scopes start empty rather than null, and stay non-null unless setScopes is given null.
     */
    private String[] scopes = new String[0];

    public String[] getScopes() {
        return scopes;
    }

    public void setScopes(String[] scopes) {
        this.scopes = scopes;
    }

    /**
     * Actions are accepted and ignored, so no key reaches them through this service.
     */
    public void registerAction(IAction action) {
    }

    public void unregisterAction(IAction action) {
    }
}
