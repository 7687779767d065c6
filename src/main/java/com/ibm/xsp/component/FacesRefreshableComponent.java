package com.ibm.xsp.component;

import javax.faces.context.FacesContext;

/**
 * A component whose rows are refreshed as a whole by a partial refresh: the id to refresh is one
 * that does not carry a row index.
 */
public interface FacesRefreshableComponent {

    /**
     * The client id without a row index, used as the target of a partial refresh.
     */
    String getNonChildClientId(FacesContext context);
}
