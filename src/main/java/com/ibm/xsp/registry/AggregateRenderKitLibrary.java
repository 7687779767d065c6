/*
 * Presents one render kit id as a single library spanning a primary registry and several secondary
 * registries, querying each registry's local render kit library for that id. The registry list
 * holds the primary first, then the secondaries in reverse of the given order. Single-value
 * lookups return the first non-null hit in that order. List lookups merge the local lists, keeping
 * each value once at its last position. Renderer lookup checks every registry's own renderers
 * before falling back to the base render kit library.
 */
package com.ibm.xsp.registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AggregateRenderKitLibrary implements FacesRenderKitLibrary {
	
	private String _renderKitId;
	private List<FacesSharableRegistry> _registries;
	
	public AggregateRenderKitLibrary(String renderKitId, FacesSharableRegistry primaryRegistry, List<? extends FacesSharableRegistry> secondaryRegistries) {
		this._renderKitId = renderKitId;
		// Each secondary is inserted at index 1, so [A,B,C] gives [primary,C,B,A].
		this._registries = new ArrayList<FacesSharableRegistry>(secondaryRegistries.size()+1);
		this._registries.add(primaryRegistry);
		// add the remainder to the list 2nd onwards in reverse order
		for(FacesSharableRegistry reverseSecondary : secondaryRegistries) {
			this._registries.add(1, reverseSecondary);
		}
	}

	public String getRenderKitId() {
		return this._renderKitId;
	}

	public FacesRegistry getRegistry() {
		return this._registries.get(0);
	}

	public FacesRendererDefinition getRenderer(String key) {
		// Own renderers from all registries take precedence over inherited ones.
		FacesRendererDefinition nonInherited = getNonInheritedRenderer(key);
		if(nonInherited != null) {
			return nonInherited;
		}
		FacesRenderKitLibrary baseLibrary = getBaseRenderKitLibrary();
		if(baseLibrary != null) {
			return baseLibrary.getRenderer(key);
		}
		return null;
	}

	public List<String> getAliases() {
		List<String> result = null;
		for (FacesSharableRegistry registry : this._registries) {
			FacesRenderKitLibrary localLibrary = registry.getLocalRenderKitLibrary(this._renderKitId);
			if (localLibrary != null) {
				List<String> inner = localLibrary.getAliases();
				if(result == null) {
					result = new ArrayList<String>();
				}else {
					// Values already collected are removed and then appended again, so each value
					// appears once at the position set by the last registry that has it. Example:
					// [x,y] then [x] gives [y,x].
					result.removeAll(inner);
				}
				result.addAll(inner);
			}
		}
		if(result == null) {
			// Empty when no registry has a local library for this render kit id.
			return Collections.emptyList();
		}
		return result;
	}

	public List<FacesRenderKitFragment> getNonInheritedRenderKitFragments() {
		List<FacesRenderKitFragment> result = null;
		for (FacesSharableRegistry registry : this._registries) {
			FacesRenderKitLibrary localLibrary = registry.getLocalRenderKitLibrary(this._renderKitId);
			if (localLibrary != null) {
				List<FacesRenderKitFragment> inner = localLibrary.getNonInheritedRenderKitFragments();
				if(result == null) {
					result = new ArrayList<FacesRenderKitFragment>();
				}else {
					result.removeAll(inner);
				}
				result.addAll(inner);
			}
		}
		if(result == null) {
			return Collections.emptyList();
		}
		return result;
	}

	public boolean isRenderKitAlias(String alias) {
		for(int i=0; i<this._registries.size(); i++) {
			FacesRenderKitLibrary localLibrary = this._registries.get(i).getLocalRenderKitLibrary(this._renderKitId);
			// True if any registry's local library knows the alias.
			if(localLibrary != null && localLibrary.isRenderKitAlias(alias)) {
				return true;
			}
		}
		return false;
	}

	public FacesRenderKitLibrary getBaseRenderKitLibrary() {
		for(int i=0; i<this._registries.size(); i++) {
			FacesRenderKitLibrary localLibrary = this._registries.get(i).getLocalRenderKitLibrary(this._renderKitId);
			if(localLibrary != null) {
				FacesRenderKitLibrary base = localLibrary.getBaseRenderKitLibrary();
				// The first base found wins; a registry whose local library has no base is
				// skipped.
				if(base != null) {
					return base;
				}
			}
		}
		return null;
	}

	public FacesRendererDefinition getNonInheritedRenderer(String key) {
		for(int i=0; i<this._registries.size(); i++) {
			FacesRenderKitLibrary localLibrary = this._registries.get(i).getLocalRenderKitLibrary(this._renderKitId);
			if(localLibrary != null) {
				FacesRendererDefinition renderer = localLibrary.getNonInheritedRenderer(key);
				if(renderer != null) {
					return renderer;
				}
			}
		}
		return null;
	}

	public List<String> getNonInheritedRendererKeys() {
		List<String> result = null;
		for (FacesSharableRegistry registry : this._registries) {
			FacesRenderKitLibrary localLibrary = registry.getLocalRenderKitLibrary(this._renderKitId);
			if (localLibrary != null) {
				// Same merge as getAliases: a key listed by several registries appears once, at
				// its last registry's position.
				List<String> inner = localLibrary.getNonInheritedRendererKeys();
				if(result == null) {
					result = new ArrayList<String>();
				}else {
					result.removeAll(inner);
				}
				result.addAll(inner);
			}
		}
		if(result == null) {
			return Collections.emptyList();
		}
		return result;
	}

}
