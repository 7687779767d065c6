/*
 * Groups Faces definitions in two layers. Local libraries and render-kit libraries are built from
 * the files of this registry's own projects. Aggregate libraries also cover every namespace URI
 * and render-kit id held locally by the registries it depends on. refreshReferences rebuilds all
 * four maps in a fixed order: clear them, build the local groups from project files, build the
 * aggregates over the dependency list, then refresh each project. The plain lookups (getLibrary,
 * findDef, findComponent and the like) read the aggregate maps, and the *Local* variants read only
 * the local library map. Because nothing else fills these maps, every lookup finds nothing until
 * refreshReferences has run.
 */
package com.ibm.xsp.registry;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SharableRegistryImpl implements FacesSharableRegistry {

	private String _id;
	/**
	 * Starts at 0 and changes only through setRegistryType.
	 */
	private int _registryType;
	/**
	 * Order matters: addDependBefore can insert ahead of an existing entry, and this order is
	 * handed to every aggregate library.
	 */
	private List<FacesSharableRegistry> _depends;
	private List<FacesProject> _projs;
	/**
	 * Keyed by namespace URI; filled only by createLocalDefinitionGroups.
	 */
	private Map<String,UpdatableLibrary> _localLibs;
	private Map<String,UpdatableRenderKitLibrary> _localKits;
	/**
	 * Keyed by namespace URI; holds the local URIs plus every URI held locally by a dependency.
	 */
	private Map<String,AggregateLibrary> _delegatingLibs;
	private Map<String,AggregateRenderKitLibrary> _delegatingKits;
	
	public SharableRegistryImpl(String id) {
		this._registryType = 0;
		this._depends = new ArrayList<FacesSharableRegistry>(6);
		this._projs = new ArrayList<FacesProject>(1);
		this._localLibs = new HashMap<String,UpdatableLibrary>();
		this._localKits = new HashMap<String,UpdatableRenderKitLibrary>();
		this._delegatingLibs = new HashMap<String,AggregateLibrary>();
		this._delegatingKits = new HashMap<String,AggregateRenderKitLibrary>();
		this._id = id;
		// The id is stored before the null check, but the exception stops construction anyway.
		if( null == this._id) {
			String msg = ResourceHandler.getString("SharableRegistryImpl.TheStringidcannotbenull");
			throw new IllegalArgumentException(msg);
		}
	}
	
	public void setId(String id) {
		this._id = id;
		if( null == this._id) {
			String msg = ResourceHandler.getString("SharableRegistryImpl.TheStringidcannotbenull.1");
			throw new IllegalArgumentException(msg);
		}
	}
	
	public String getId() {
		return this._id;
	}
	
	public void addDepend(FacesSharableRegistry reg) {
		this.addDependBefore(reg,null);
	}
	
	public void addDependBefore(FacesSharableRegistry reg, FacesSharableRegistry before) {
		if( null != reg ) {
			// The check outside the lock is repeated inside it, because another thread may add reg
			// between the two checks.
			if( !this._depends.contains(reg)) {
				synchronized( this._depends ) {
					if( this._depends.contains(reg)) {
						return;
					}
					// Example: with depends [A, B] and before = B, index is 1, so reg goes between
					// A and B. A null before, or one not in the list, gives -1 and reg is
					// appended.
					int index = (null == before) ? -1 : this._depends.indexOf(before);
					if( index<0 ) {
						this._depends.add(reg);
					} else {
						this._depends.add(index, reg);
					}
				}
			}
		}
	}
	
	public boolean removeDepend(FacesSharableRegistry reg) {
		if( null != reg ) {
			if( this._depends.contains(reg)) {
				synchronized( this._depends ) {
					if( !this._depends.contains(reg)) {
						return false;
					}
					this._depends.remove(reg);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Removes only the first dependency whose id equals the given one. A dependency whose getId
	 * returns null never matches.
	 */
	public boolean removeDepend(String id) {
		if( null == id ) {
			return false;
		}
		FacesSharableRegistry dep = null;
		synchronized( this._depends ) {
			for( int i=0, ii=this._depends.size(); i<ii; i++ ) {
				FacesSharableRegistry x = this._depends.get(i);
				if( id.equals(x.getId()) ) {
					dep = x;
					break;
				}
			}
			if( null == dep ) {
				return false;
			}
			this._depends.remove(dep);
			return true;
		}
	}
	
	/*
	@see FacesRegistry
	*/
	public FacesLibrary getLocalLibrary(String uri) {
		return this._localLibs.get(uri);
	}
	
	private UpdatableLibrary createLocalLibrary(String uri) {
		// Only null is rejected here, so an empty namespace URI still gets a library, unlike
		// render-kit ids.
		if( null == uri ) {
			String msg = ResourceHandler.getString("SharableRegistryImpl.ThenamespaceUricannotbenull");
			throw new IllegalArgumentException(msg);
		}
		return new FacesLibraryImpl(this, uri);
	}
	
	public FacesProjectImpl createProject(String projectId) {
		FacesProjectImpl proj = new FacesProjectImpl(projectId, this);
		// Only this registry's own projects are searched, so a project with the same id in a
		// dependency does not block creation. The new project is built before this check and is
		// dropped when the check throws.
		FacesProject p = this.getProjectById(this, projectId);
		if(null != p) {
			String msg = ResourceHandler.getString("SharableRegistryImpl.Theprojectcannotregisteredbecause");
			msg = StringUtil.format(msg, projectId,p,proj);
			throw new IllegalArgumentException(msg);
		}
		this._projs.add(proj);
		return proj;
	}
	
	private UpdatableRenderKitLibrary createLocalRenderKitLibrary(String renderKitId) {
		// Rejects any id that StringUtil.isEmpty reports as empty.
		if( StringUtil.isEmpty(renderKitId) ) {
			String msg = ResourceHandler.getString("SharableRegistryImpl.TherenderKitIdcannotbeempty");
			throw new IllegalArgumentException(msg);
		}
		// createLocalDefinitionGroups calls this only after finding no kit under the id, so on
		// that path this check never fires.
		FacesRenderKitLibrary kit = this._localKits.get(renderKitId); 
		if( null != kit ) {
			String msg = ResourceHandler.getString("SharableRegistryImpl.Cannotcreatea0withtherenderKitId1");
			msg = StringUtil.format(msg, FacesRenderKitLibrary.class.getName(), renderKitId);
			throw new IllegalArgumentException(msg);
		}
		return new FacesRenderKitImpl(this, renderKitId);
	}
	
	public FacesRenderKitLibrary getLocalRenderKitLibrary(String renderKitId) {
		return this._localKits.get(renderKitId);
	}
	
	public Collection<String> getLocalRenderKitIds() {
    	// The result is a read-only view, so a later refresh changes what callers already holding
    	// it see.
    	return UnmodifiableUtil.collection(this._localKits.keySet());
	}
	
	
	public void refreshReferences() {
		// Notify all the elements about the refresh
		this.clearCachedReferences();
		this.createLocalDefinitionGroups();
		this.createDelegateDefinitionGroups();
		this.resolveReferencesInProjects();
	}
	
	private void createDelegateDefinitionGroups() {
		// The same unmodifiable view of _depends is passed to every aggregate created below.
		List<FacesSharableRegistry> dependencies = this.getDepends();
		// Local keys go in first, and the containsKey checks below keep a dependency's key from
		// replacing an aggregate already made. Example: local {a} and a dependency holding {a, b}
		// give one aggregate each for a and b.
		for( String ns : this._localLibs.keySet() ) {
			AggregateLibrary d = new AggregateLibrary(ns, this, dependencies);
			this._delegatingLibs.put(ns, d);
		}
		for( String k : this._localKits.keySet() ) {
			AggregateRenderKitLibrary d = new AggregateRenderKitLibrary(k, this, dependencies);
			this._delegatingKits.put(k,d);
		}
		// Now we take the namespaceUri of each dependency shared registry
		for( FacesSharableRegistry rd : dependencies ) {
			// Only the local URIs of direct dependencies are read here.
			for( String ns : rd.getLocalNamespaceUris() ) {
				if( !this._delegatingLibs.containsKey(ns) ) {
					AggregateLibrary d = new AggregateLibrary(ns, this, dependencies);
					this._delegatingLibs.put(ns, d);
				}
			}
			for( String k : rd.getLocalRenderKitIds() ) {
				if( !this._delegatingKits.containsKey(k) ) {
					AggregateRenderKitLibrary d = new AggregateRenderKitLibrary(k, this, dependencies);
					this._delegatingKits.put(k,d);
				}
			}
		}
	}
	
	/**
	 * Leaves _depends and _projs in place, unlike releaseAll.
	 */
	private void clearCachedReferences() {
		this._localLibs.clear();
		this._localKits.clear();
		this._delegatingLibs.clear();
		this._delegatingKits.clear();
	}
	
	private void resolveReferencesInProjects() {
		for( FacesProject p : this._projs ) {
			p.refreshReferences();
		}
	}
	
	private void createLocalDefinitionGroups() {
		for( FacesProject p : this._projs ) {
			// Fragments that share a namespace URI, from one project or several, are merged into
			// one local library.
			for( FacesLibraryFragment f : p.getFiles() ) {
				String ns = f.getNamespaceUri();
				UpdatableLibrary g = this._localLibs.get(ns);
				if( null == g ) {
					g = this.createLocalLibrary(ns);
					this._localLibs.put(ns, g);
				}
				g.addLibraryFragment(f);
				
				// For the render kit as well
				for( String renderKitId: f.getRenderKitIds() ) {
					UpdatableRenderKitLibrary renderKit = this._localKits.get(renderKitId);
					if( null == renderKit ) {
						renderKit = this.createLocalRenderKitLibrary(renderKitId);
						this._localKits.put(renderKitId, renderKit);
					}
					renderKit.addRenderKitFragment(f.getRenderKitFragment(renderKitId));
				}
			}
		}
	}
	
	public List<FacesProject> getLocalProjectList() {
		// Returns the internal list itself, not a copy or a view.
		return this._projs;
	}
	
	public List<FacesProject> getProjectList() {
		// Returns an immutable empty list when there are neither dependencies nor local projects.
		if( this._depends.isEmpty() && this._projs.isEmpty() ) {
			return Collections.<FacesProject>emptyList();
		}
		List<FacesProject> list = new ArrayList<FacesProject>();
		if( !this._depends.isEmpty() ) {
			// The local projects of each dependency come first, in dependency order, followed by
			// this registry's own projects. Only one level of dependencies is included.
			for( FacesSharableRegistry r: this._depends ) {
				list.addAll( r.getLocalProjectList() );
			}
		}
		if( !this._projs.isEmpty() ) {
			list.addAll(this._projs);
		}
		return list;
	}
	
	/*
	@see FacesSharableRegistry
	*/
	public FacesLibrary getLibrary(String uri) {
		// Returns null until refreshReferences has built an aggregate for this URI.
		return this._delegatingLibs.get(uri);
	}
	
	public Collection<String> getNamespaceUris() {
    	return UnmodifiableUtil.collection(this._delegatingLibs.keySet());
	}
	
	public Collection<String> getRenderKitIds() {
		return UnmodifiableUtil.collection(this._delegatingKits.keySet());
	}
	
	public FacesRenderKitLibrary getRenderKitLibrary(String renderKitId) {
		return this._delegatingKits.get(renderKitId);
	}
	
	public void releaseAll() {
		this._depends.clear();
		this._projs.clear();
		this._localLibs.clear();
		this._localKits.clear();
		this._delegatingLibs.clear();
		this._delegatingKits.clear();
	}
	
	public List<FacesSharableRegistry> getDepends() {
		return UnmodifiableUtil.list(this._depends);
	}
	
	public String toString() {
		return super.toString()+this.getId();
	}

	/*
	@see FacesSharableRegistry
	*/
	
	public boolean isNamespaceUri(String uri) {
		// A namespace held only by a dependency still counts, because aggregates exist for those
		// URIs too.
		if( null != this.getLibrary(uri)) {
			return true;
		}
		return false;
	}
	
	public FacesComplexDefinition findComplex(String namespaceUri, String tagName) {
		FacesLibrary g = this.getLibrary(namespaceUri);
		if(null != g ) {
			FacesDefinition x = g.getDefinition(tagName);
			// instanceof is false for null, so a missing tag and a definition of another kind both
			// give null.
			if( x instanceof FacesComplexDefinition) {
				return (FacesComplexDefinition)x;
			}
		}
		return null;
	}
	
	public List<FacesComplexDefinition> findComplexDefs() {
		ArrayList<FacesComplexDefinition> list = new ArrayList<FacesComplexDefinition>();
		// getLibrary never returns null inside this loop, because the URIs come from the keys of
		// the same map.
		for(String uri: this.getNamespaceUris()) {
			FacesLibrary g = this.getLibrary(uri);
			for( FacesDefinition elt : g.getDefs() ) {
				if( elt instanceof FacesComplexDefinition) {
					list.add(((FacesComplexDefinition)elt));
				}
			}
		}
		return list;
	}
	
	public List<FacesDefinition> findDefs() {
		ArrayList<FacesDefinition> list = new ArrayList<FacesDefinition>();
		for(String uri: this.getNamespaceUris()) {
			FacesLibrary g = this.getLibrary(uri);
			list.addAll(g.getDefs());
		}
		return list;
	}
	
	public FacesComponentDefinition findComponent(String namespaceUri, String tagName) {
		FacesLibrary g = this.getLibrary(namespaceUri);
		if(null != g ) {
			FacesDefinition x = g.getDefinition(tagName);
			if( x instanceof FacesComponentDefinition) {
				return (FacesComponentDefinition)x;
			}
		}
		return null;
	}

	public List<FacesComponentDefinition> findComponentDefs() {
		ArrayList<FacesComponentDefinition> list = new ArrayList<FacesComponentDefinition>();
		for(String uri: this.getNamespaceUris()) {
			FacesLibrary g = this.getLibrary(uri);
			for( FacesDefinition elt : g.getDefs() ) {
				if( elt instanceof FacesComponentDefinition) {
					list.add(((FacesComponentDefinition)elt));
				}
			}
		}
		return list;
	}

	public FacesCompositeComponentDefinition findComposite(String namespaceUri, String tagName) {
		FacesLibrary g = this.getLibrary(namespaceUri);
		if(null != g ) {
			FacesDefinition x = g.getDefinition(tagName);
			if( x instanceof FacesCompositeComponentDefinition) {
				return (FacesCompositeComponentDefinition)x;
			}
		}
		return null;
	}
	
	public List<FacesCompositeComponentDefinition> findCompositeDefs() {
		ArrayList<FacesCompositeComponentDefinition> list = new ArrayList<FacesCompositeComponentDefinition>();
		for(String uri: this.getNamespaceUris()) {
			FacesLibrary g = this.getLibrary(uri);
			for( FacesDefinition elt : g.getDefs() ) {
				if( elt instanceof FacesCompositeComponentDefinition) {
					list.add(((FacesCompositeComponentDefinition)elt));
				}
			}
		}
		return list;
	}
	
	public List<FacesCompositeComponentDefinition> findCompositeLocalDefs() {
		ArrayList<FacesCompositeComponentDefinition> list = new ArrayList<FacesCompositeComponentDefinition>();
		// The local variants see only libraries built from this registry's own projects, never
		// those of dependencies.
		for(String uri: this.getLocalNamespaceUris()) {
			FacesLibrary g = this.getLocalLibrary(uri);
			for( FacesDefinition elt : g.getDefs() ) {
				if( elt instanceof FacesCompositeComponentDefinition) {
					list.add(((FacesCompositeComponentDefinition)elt));
				}
			}
		}
		return list;
	}
	public List<FacesComponentDefinition> findComponentLocalDefs() {
		ArrayList<FacesComponentDefinition> list = new ArrayList<FacesComponentDefinition>();
		for(String uri: this.getLocalNamespaceUris()) {
			FacesLibrary g = this.getLocalLibrary(uri);
			for( FacesDefinition elt : g.getDefs() ) {
				if( elt instanceof FacesComponentDefinition) {
					list.add(((FacesComponentDefinition)elt));
				}
			}
		}
		return list;
	}
	public List<FacesComplexDefinition> findComplexLocalDefs() {
		ArrayList<FacesComplexDefinition> list = new ArrayList<FacesComplexDefinition>();
		for(String uri: this.getLocalNamespaceUris()) {
			FacesLibrary g = this.getLocalLibrary(uri);
			for( FacesDefinition elt : g.getDefs() ) {
				if( elt instanceof FacesComplexDefinition) {
					list.add(((FacesComplexDefinition)elt));
				}
			}
		}
		return list;
	}
	public List<FacesDefinition> findLocalDefs() {
		ArrayList<FacesDefinition> list = new ArrayList<FacesDefinition>();
		for(String uri: this.getLocalNamespaceUris()) {
			FacesLibrary g = this.getLocalLibrary(uri);
			list.addAll(g.getDefs());
		}
		return list;
	}
	
	public FacesDefinition findDef(String namespaceUri, String tagName) {
		FacesLibrary g = this.getLibrary(namespaceUri);
		if( null != g ) {
			FacesDefinition def = g.getDefinition(tagName);
			// A missing library and a missing tag both end in null, so this inner check does not
			// change the result.
			if(null != def) {
				return def;
			}
		}
		return null;
	}
	
	public FacesDefinition findDef(String referenceId) {
		if( null == referenceId ) {
			return null;
		}
		// First via a library
		for( String uri: this.getNamespaceUris() ) {
			FacesLibrary lib = this.getLibrary(uri);
			FacesDefinition definition = lib.getDefinition(referenceId);
			if( null != definition ) {
				String nam = definition.getReferenceId();
				if( referenceId.equals(nam) ) {
					return definition;
				}
			}
		}
		// Then, via a project directly
		for( FacesProject p : this.getProjectList() ) {
			for( FacesLibraryFragment f: p.getFiles() ) {
				for( FacesDefinition d : f.getDefs() ) {
					String reg = d.getReferenceId();
					if( referenceId.equals(reg) ) {
						return d;
					}
				}
			}
		}
		return null;
	}
	
	public boolean isLocalDef(FacesDefinition def) {
		// Compares by identity with the registry that RegistryUtil reports for def.
		if( this== RegistryUtil.getRegistry(def) ) {
			return true;
		}
		return false;
	}
	
	public Collection<String> getLocalNamespaceUris() {
    	return UnmodifiableUtil.collection(this._localLibs.keySet());
	}
	
	private FacesProject getProjectById(FacesRegistry disp, String id) {
		// Only this registry's own projects are searched, and the comparison is id.equals of each
		// project id.
		for( FacesProject p: this._projs ) {
			String pid = p.getId();
			if( id.equals(pid) ) {
				return p;
			}
		}
		return null;
	}
	
	public int getRegistryType() {
		return this._registryType;
	}

	public void setRegistryType(int type) {
		// The type is stored as given, with no range check.
		this._registryType = type;
	}

}
