/*
 * Dispatcher type that the driver initializes with parameters right after instantiating it.
 */
package com.ibm.xsp.page.compiled;

import com.ibm.xsp.page.FacesPageDispatcher;

public interface CompiledPageDispatcher extends FacesPageDispatcher {
    
    public void init (DispatcherParameter params);
}
