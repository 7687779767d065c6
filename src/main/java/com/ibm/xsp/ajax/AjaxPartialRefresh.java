package com.ibm.xsp.ajax;

import com.ibm.xsp.context.FacesContextEx;

/**
 * A component refreshed by partial refresh that knows whether it is rendered.
 */
public interface AjaxPartialRefresh {

    /**
     * True when this component is part of what the current request renders.
     */
    boolean isInRenderedChain(FacesContextEx ctx);
}
