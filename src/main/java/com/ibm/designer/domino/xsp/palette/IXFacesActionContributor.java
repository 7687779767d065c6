package com.ibm.designer.domino.xsp.palette;

import com.ibm.designer.domino.xsp.api.palette.XPagesPaletteDropActionDelegate;

/**
 * Interface for palette action contributors. This interface allows a
 * provider to supply an action to handle the drop action for the given
 * id.
 *
 */
public interface IXFacesActionContributor {
    /**
     * Returns the drop action for the given id, or null when this contributor does not handle it.
     */
    XPagesPaletteDropActionDelegate getAction(String id);
}
