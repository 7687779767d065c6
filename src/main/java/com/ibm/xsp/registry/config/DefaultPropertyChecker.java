/*
 * Checks each definition's declared default property the first time a property is read after a
 * refresh, and warns when no matching property exists. getChecker keeps one cached checker and
 * reuses it only while the same handler object is passed in. Whenever the default property is
 * unresolved, the handler is notified, even if warn logging is off.
 */
package com.ibm.xsp.registry.config;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesLibrary;
import com.ibm.xsp.registry.FirstPropertyAccessListener;
import com.ibm.xsp.registry.RegistryUtil;
import com.ibm.xsp.registry.parse.ConfigParserHandler;

/**
 * Warns when the default property of a definition cannot be resolved.
 */
public class DefaultPropertyChecker implements FirstPropertyAccessListener {

    /**
     * Only the most recent checker is kept, so switching between two handlers builds a new
     * instance on every switch.
     */
    private static DefaultPropertyChecker s_lastCreated;
    
    private ConfigParserHandler handler;
    
    public static DefaultPropertyChecker getChecker(ConfigParserHandler handler) {
        if (s_lastCreated==null || s_lastCreated.handler!=handler) {
            s_lastCreated = new DefaultPropertyChecker(handler);
        }
        return s_lastCreated;
    }
    
    private DefaultPropertyChecker(ConfigParserHandler handler) {
        this.handler = handler;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.xsp.registry.FirstPropertyAccessListener#firstPropertyAccessAfterRefresh(com.ibm.xsp.registry.FacesDefinition)
     */
    @Override
    public void firstPropertyAccessAfterRefresh(FacesDefinition def) {
        String dp = def.getDefaultProperty();
        if (dp==null) {
            // No default property
            return;
        }
        if (def.getDefaultFacesProperty()!=null) {
            // The default property is defined
            return;
        }
        // A component whose default property is "children" counts as resolved, so it gets no
        // warning and no handler call.
        if (def instanceof FacesComponentDefinition && "children".equals(dp)) { //$NON-NLS-1$
            // This is a special case to remove warnings about a missing default property
            return;
        }
        
        if (CoreLogger.get().isWarnEnabled()) {
			FacesLibrary fl = RegistryUtil.getLibrary(def);
			String prefix = fl.getFirstDefaultPrefix();
            // Falls back to the namespace URI so the warning still names the library when it has
            // no default prefix.
            if (prefix==null) {
                prefix = fl.getNamespaceUri();
            }
            Object[] p = new Object[]{dp,prefix,def.getId()};
            String msg = ResourceHandler.getLoggingString("warn.RegistryUtil.Couldnotresolvethepropertycorresp"); //$NON-NLS-1$ 
            CoreLogger.get().warn(msg,p);
        }
        handler.handle();
    }
}
