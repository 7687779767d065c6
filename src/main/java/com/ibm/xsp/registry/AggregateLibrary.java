package com.ibm.xsp.registry;

import com.ibm.xsp.core.ResourceHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Clients can consume a composite library across multiple registries. This should use the least amount of resources by delegating
 * the getDefinition call and simply iterating the registries/libraries for getDefs.
 */
public class AggregateLibrary implements FacesLibrary {
	
	/**
	 * Registries are searched in order: primary first, then the secondaries in reverse of the
	 * given order.
	 */
	private String _namespaceUri;
	private List<FacesSharableRegistry> _registries;
	
	public AggregateLibrary(String namespaceUri, FacesSharableRegistry primaryRegistry, List<FacesSharableRegistry> secondaryRegistries) {
		this._namespaceUri = namespaceUri;
		// The namespace is stored before the null check, but a null value still aborts
		// construction.
		if (namespaceUri == null) {
			String msg = ResourceHandler.getString("AggregateLibrary.TheStringnamespaceUriargumentcann"); //$NON-NLS-1$
			throw new IllegalArgumentException(msg);
		}
		this._registries = new ArrayList<FacesSharableRegistry>(secondaryRegistries.size()+1);
		this._registries.add(primaryRegistry);
		// add the remainder to the list in reverse order
		for(FacesSharableRegistry reverseSecondary : secondaryRegistries) {
			// Inserting each secondary at index 1 reverses them; for secondaries A, B the order
			// becomes primary, B, A.
			this._registries.add(1, reverseSecondary);
		}
	}
	public String getNamespaceUri() {
		return this._namespaceUri;
	}


	public List<FacesLibraryFragment> getFiles() {
		// return each specific local library file.
		List<FacesLibraryFragment> result = new ArrayList<FacesLibraryFragment>();
		for (FacesSharableRegistry registry : this._registries) {
			FacesLibrary localLibrary = registry.getLocalLibrary(this._namespaceUri);
			if(localLibrary != null) {
				result.addAll(localLibrary.getFiles());
			}
		}
		return result;
	}

	public FacesRegistry getRegistry() {
		// return the primary registry
		return this._registries.get(0);
	}

	/**
	 * The first registry in search order that defines the key wins.
	 */
	public FacesDefinition getDefinition(String key) {
		for (FacesSharableRegistry registry : this._registries) {
			FacesLibrary localLibrary = registry.getLocalLibrary(this._namespaceUri);
			if(localLibrary != null) {
				FacesDefinition def = localLibrary.getDefinition(key);
				if(def != null) {
		            return def; // return the first one found.
		        }
			}
		}
		return null;
	}

	public List<FacesDefinition> getDefs() {
		// Composite the defs, if the first is defined use it, if not use the second
        List<FacesDefinition> result = new ArrayList<FacesDefinition>();
        // Definition ids already taken by an earlier registry are skipped, so earlier registries
        // shadow later ones.
        Set<String> ids = new HashSet<String>();
		for (FacesSharableRegistry registry : this._registries) {
			FacesLibrary localLibrary = registry.getLocalLibrary(this._namespaceUri);
			if(localLibrary != null) {
				for(FacesDefinition def : localLibrary.getDefs()) {
					if(!ids.contains(def.getId())) {
						result.add(def);
						ids.add(def.getId());
					}
				}
			}
		}
        return result;
	}

	public String getFirstDefaultPrefix() {
		for (FacesSharableRegistry registry : this._registries) {
			FacesLibrary localLibrary = registry.getLocalLibrary(this._namespaceUri);
			if(localLibrary != null) {
				String prefix = localLibrary.getFirstDefaultPrefix();
				if (prefix != null) {
		            return prefix;
		        }
			}
		}
        return null;
	}
	
}
