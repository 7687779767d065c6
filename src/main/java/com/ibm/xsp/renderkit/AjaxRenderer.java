package com.ibm.xsp.renderkit;

import javax.faces.render.Renderer;

/**
 * 
 * Implemented by renderers that stand in for another renderer,
 * giving access to the real one.
 * 
 */
public interface AjaxRenderer {
    
    public Renderer getRealRenderer();

}
