package com.ibm.xsp.ajax;

import java.io.IOException;

import javax.faces.context.FacesContext;

/**
 * Writes the markup of an AJAX answer (see AjaxUtil.renderMarkup).
 */
public interface RenderCallback {

    /**
     * renderMarkup calls this while isRendering is true.
     */
    void render(FacesContext context) throws IOException;

    /** True when the answer also carries the scripts collected while rendering. */
    boolean isRenderScript(FacesContext context);
}
