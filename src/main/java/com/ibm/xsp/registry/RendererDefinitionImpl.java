/*
 * Describes one renderer as a definition tied to the render-kit fragment that declared it and,
 * through that fragment, to its library fragment. The definition id is derived from the renderer
 * type and component family. Facets are kept in a map keyed by facet name that is created only
 * when the first facet is registered.
 */
package com.ibm.xsp.registry;

import com.ibm.xsp.util.NullArgumentException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RendererDefinitionImpl extends AbstractFacesDefinition implements FacesRendererDefinition, FacesReferenceContainer {
	private String _rendererType;
	private String _componentFamily;
	private Map<String, FacesFacet> _facets;
	private FacesRenderKitFragment _renderKitFragment;
	
	public RendererDefinitionImpl(FacesRenderKitFragment renderKitFragment, String rendererType, Class<?> rendererClass, String componentFamily) {
		// findFile runs while the superclass arguments are evaluated, so a null fragment throws
		// before anything else happens. The null rendererClass check runs only after the
		// superclass constructor has already received the class.
		super(findFile(renderKitFragment), RegistryUtil.getRendererId(rendererType, componentFamily), rendererClass, null, null);
		this._rendererType = rendererType;
		this._componentFamily = componentFamily;
		this._renderKitFragment = renderKitFragment;
		if( null == rendererClass ) {
			throw new NullArgumentException(Class.class);
		}
	}
	
	private static FacesLibraryFragment findFile(FacesRenderKitFragment renderKitFragment) {
		if( null == renderKitFragment ) {
			throw new NullArgumentException(FacesRenderKitFragment.class);
		}
		return renderKitFragment.getLibraryFragment();
	}
	
	public String getRendererType() {
		return this._rendererType;
	}
	
	public String getComponentFamily() {
		return this._componentFamily;
	}
	
	public FacesRenderKitFragment getRenderKitFragment() {
		return this._renderKitFragment;
	}
	
	/**
	 * Always null, because a renderer definition has no parent definition.
	 */
	public FacesDefinition getParent() {
		return null;
	}
	
	public void refreshReferences() {
		// Only marks the references as resolved; the registered facets are not touched.
		super.referencesResolved();
	}
	
    // Utilities
    
    public Iterator<FacesFacet> getFacets() {
    	// The map is null until registerFacet is first called, so null here just means no facets
    	// yet.
    	if(null == this._facets) {
    		return Collections.<FacesFacet>emptyList().iterator();
    	}
    	return this._facets.values().iterator();
    }
    public Collection<String> getFacetNames() {
    	if(null==this._facets) {
    		// Returns a new list on each call, so callers can change it without touching the facet
    		// map.
    		return new ArrayList<String>(0);
    	}
    	return new ArrayList<String>(this._facets.keySet());
    }
    public void registerFacet(FacesFacet facet) {
    	if(null==this._facets) {
    		this._facets = new HashMap<String, FacesFacet>();
    	}
    	// A facet whose name is already registered replaces the earlier one.
    	this._facets.put(facet.getFacetName(),facet);
    }
    public FacesFacet getFacet(String name) {
    	if( null==this._facets) {
    		return null;
    	}
    	return this._facets.get(name);
    }
    
    /*
	@see FacesDefinition
	*/
	public boolean isTag() {
		return false;
	}
}
