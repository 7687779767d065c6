/*
 * Parsed node for one component tag: wraps the FacesInstance that carries the component's
 * definition, holds named facets in insertion order, and keeps at most one renderer value per
 * render kit id. setRendererValue fills two maps keyed by render kit id in step, and
 * getRendererValue and getRendererInfo require that id to have been set first, else they throw
 * IllegalArgumentException.
 */
package com.ibm.xsp.page.parse;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.PersistenceTreeContent;
import com.ibm.xsp.page.parse.types.RendererPropertyInfo;
import com.ibm.xsp.registry.FacesComponentDefinition;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

public class ComponentElement extends AbstractFacesElement {

    private FacesInstance _facesInstance;
    private LinkedHashMap<String,ComponentElement> _facets;
    
    /**
     * Both renderer maps are created together and filled only by setRendererValue, so they always
     * hold the same kit ids.
     */
    private LinkedHashMap<String,RendererPropertyInfo> rendererPropertyInfos;
    private LinkedHashMap<String,FacesInstance> kitIdToRendererInstance;

    
    public ComponentElement(FacesInstance instance) {
        this._facesInstance = instance;
    }
    
    public Set<String> getRenderKitTagKitIds() {
        if (null == this.rendererPropertyInfos) {
            return Collections.emptySet();
        }
        return this.rendererPropertyInfos.keySet();
    }
    
    /**
     * A kit id already present throws before either map changes, so the returned previous value
     * from put is null.
     */
    public PersistenceTreeContent setRendererValue(RendererPropertyInfo propInfo, FacesInstance rendererValue) {
        if (null == this.rendererPropertyInfos) {
            this.rendererPropertyInfos = new LinkedHashMap<String,RendererPropertyInfo>();
            this.kitIdToRendererInstance = new LinkedHashMap<String, FacesInstance>();
        }
        String renderKitId = propInfo.getRenderKitId();
        if (this.rendererPropertyInfos.containsKey(renderKitId)) {
            String errorMsg = StringUtil.format(ResourceHandler.getString("FacesInstance.Extraproperty0wasalreadyadded"), new Object[]{renderKitId} );
            throw new IllegalArgumentException(errorMsg);
        }
        this.rendererPropertyInfos.put(renderKitId, propInfo);
        return this.kitIdToRendererInstance.put(renderKitId, rendererValue);
    }
    
    public boolean isRendererValueSet(String renderKitId) {
        if (null == this.kitIdToRendererInstance) {
            return false;
        }
        return kitIdToRendererInstance.containsKey(renderKitId);
    }
    
    public FacesInstance getRendererValue(String renderKitId) {
        this.checkRendererProperty(renderKitId);
        return this.kitIdToRendererInstance.get(renderKitId);
    }
    
    public RendererPropertyInfo getRendererInfo(String renderKitId) {
        this.checkRendererProperty(renderKitId);
        return this.rendererPropertyInfos.get(renderKitId);
    }
    
    /**
     * Checks only the instance map, which is enough because both maps share their keys.
     */
    private void checkRendererProperty(String renderKitId) {
        if ( (null == kitIdToRendererInstance) || !kitIdToRendererInstance.containsKey(renderKitId) ) {
            String errorMsg = StringUtil.format(ResourceHandler.getString("ComponentElement.Norenderertagsetforrenderkitid0"), new Object[]{renderKitId});
            throw new IllegalArgumentException(errorMsg);
        }
    }

    public FacesInstance getFacesInstance() {
        return this._facesInstance;
    }
    
    public Set<String> getFacetNames() {
        if (null == this._facets) {
            return Collections.emptySet();
        }
        return this._facets.keySet();
    }
    
    public ComponentElement getFacet(String facetName) {
        if (null == this._facets) {
            return null;
        }
        return this._facets.get(facetName);
    }

    /**
     * A repeated facet name replaces the earlier element but keeps its original position in
     * getFacetNames order.
     */
    public void putFacet(String facetName, ComponentElement element) {
        if (null == this._facets) {
            this._facets = new LinkedHashMap<String,ComponentElement>();
        }
        this._facets.put(facetName, element);
    }
    
    
    /**
     * Wraps the children's output in tags named by the component definition id; an id of button
     * yields <button>, the children, then </button>.
     */
    protected void toStringDescription(StringBuffer buf) {
        String compType = _facesInstance.getFacesComponentDefinition().getId();
        buf.append('<').append(compType).append('>');
        super.toStringDescription(buf);
        buf.append('<').append('/').append(compType).append('>');
    }

    public FacesComponentDefinition getDefinition() {
        return this._facesInstance.getFacesComponentDefinition();
    }
}
