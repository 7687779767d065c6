package com.ibm.xsp.page.parse.types;

import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesRendererDefinition;

/**
 * Describes a pass through attribute of a component, together with
 * the render kit id used for its renderer.
 */
public interface RendererPropertyInfo extends PersistenceTreeContent {
    
    /**
     * Never null; the implementation's constructor rejects a null kit id.
     */
    String getRenderKitId();
    
    FacesComponentDefinition getComponentDefinition();
    
    FacesRendererDefinition getRendererDefinition();

    PassThroughAttribute    getInstanceInfo();

    /**
     * May be null until a caller sets it, since it is not part of construction.
     */
    FacesInstance           getKitTagInstance();     
}
