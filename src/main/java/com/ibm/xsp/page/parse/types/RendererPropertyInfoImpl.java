/*
 * Holds the component definition, render kit id, pass-through attribute and renderer definition
 * for one attribute. The first three must not be null when the object is built. The kit tag
 * instance is attached afterwards through its setter and reads as null until then.
 */
package com.ibm.xsp.page.parse.types;

import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesRendererDefinition;
import com.ibm.xsp.util.NullArgumentException;

public class RendererPropertyInfoImpl implements RendererPropertyInfo {

    private FacesComponentDefinition _componentDef;
    private FacesRendererDefinition  _rendererDef;
    private PassThroughAttribute     _instanceInfo;
    private String                   _renderKitId;
    private FacesInstance            _kitTagInstance;

    /**
     * Throws NullArgumentException, naming the missing type, when componentDef, instanceInfo or
     * renderKitId is null. rendererDef is stored without a check and may be null.
     */
    public RendererPropertyInfoImpl(FacesComponentDefinition componentDef,
                                    String                   renderKitId,
                                    PassThroughAttribute         instanceInfo,
                                    FacesRendererDefinition  rendererDef) {
        this._componentDef = componentDef;

        if (componentDef == null) {
            throw new NullArgumentException(FacesComponentDefinition.class);
        }

        this._rendererDef = rendererDef;
        
        this._instanceInfo = instanceInfo;

        if (instanceInfo == null) {
            throw new NullArgumentException(PassThroughAttribute.class);
        }

        this._renderKitId = renderKitId;

        if (renderKitId == null) {
            throw new NullArgumentException(String.class);
        }
    }

    public String getRenderKitId() {
        return this._renderKitId;
    }

    public FacesComponentDefinition getComponentDefinition() {
        return this._componentDef;
    }

    public FacesRendererDefinition getRendererDefinition() {
        return this._rendererDef;
    }

    public PassThroughAttribute getInstanceInfo() {
        return this._instanceInfo;
    }

    /**
     * This is the only field that can change after construction; getKitTagInstance returns null
     * until this setter is called.
     */
    public void setKitTagInstance(FacesInstance instance) {
        this._kitTagInstance = instance;
    }
    
    public FacesInstance getKitTagInstance() {
        return this._kitTagInstance;
    }
}
