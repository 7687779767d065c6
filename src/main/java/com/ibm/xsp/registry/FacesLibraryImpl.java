/*
 * Groups the library fragments that share one namespace URI and answers lookups across them in
 * list order. New fragments are inserted at the front. A definition in a later-added fragment
 * therefore hides one with the same name in getDefinition, and one with the same id in the
 * deduplicated getDefs list.
 */
package com.ibm.xsp.registry;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.util.NullArgumentException;

import java.util.ArrayList;
import java.util.List;

public class FacesLibraryImpl implements UpdatableLibrary{

    private final FacesRegistry _registry;
    private final String _namespaceUri;
    /**
     * Kept newest first; this order decides which duplicate definition wins.
     */
    private final List<FacesLibraryFragment> _fragments; 
    
    public FacesLibraryImpl(FacesRegistry registry, String namespaceUri){
        _registry = registry;
        _namespaceUri = namespaceUri;
        if(registry==null) {
            throw new NullArgumentException(FacesRegistry.class);
        }
        if(namespaceUri==null){
            throw new IllegalArgumentException(ResourceHandler.getString("FacesLibraryImpl.TheStringnamespaceUricannotbenull")); //$NLX-FacesLibraryImpl.TheStringnamespaceUricannotbenull-1$
        }
        _fragments = new ArrayList<FacesLibraryFragment>();
    }

    public FacesRegistry getRegistry(){
        return _registry;
    }
    
    public String getNamespaceUri(){
        return _namespaceUri;
    }
    
    /**
     * Returns the default prefix of the newest fragment that declares one, or null if none does.
     */
    public String getFirstDefaultPrefix() {
        for( FacesLibraryFragment f: _fragments ) {
            String p = f.getDefaultPrefix();
            if(p!=null) {
                return p;
            }
        }
        return null;
    }

    public FacesDefinition getDefinition(String name) {
        for(int i=0; i<_fragments.size(); i++){
            FacesDefinition e = _fragments.get(i).getDefinition(name);
            if(e!=null){
                return e;
            }
        }
        return null;
    }
    
    public List<FacesLibraryFragment> getFiles(){
        // Callers get an unmodifiable view; fragments change only through the add, remove and
        // clear methods.
        return UnmodifiableUtil.list(_fragments); 
    }
    
    public List<FacesDefinition> getDefs(){
        List<FacesDefinition>        defs = new ArrayList<FacesDefinition>();
        List<String>                 ids = new ArrayList<String>();
        for( FacesLibraryFragment f: _fragments ) {
            for( FacesDefinition d: f.getDefs() ) {
                String defId = d.getId();
                // Deduplicates by id, keeping the first definition seen. Because the newest
                // fragment comes first, two fragments both defining id button leave only the newer
                // one in the result.
                if(!ids.contains(defId)) {
                    defs.add(d);
                    ids.add(defId);
                }
            }
        }
        return defs;
    }
    
    public void clearLibraryFragments(){
        _fragments.clear();
    }
    
    public void addLibraryFragment(FacesLibraryFragment file) {
        // Runs only with trace debugging on. Each new id is looked up before the fragment is
        // inserted, so the message reports definitions the new fragment is about to hide.
        if(CoreLogger.get().isTraceDebugEnabled()) {
            for( FacesDefinition d: file.getDefs() ) {
                FacesDefinition oldOne = getDefinition(d.getId());
                if(oldOne!=null) {
                    CoreLogger.get().traceDebugp(
                            FacesLibraryImpl.class, 
                            ".addLibraryFragment()",  //$NON-NLS-1$
                            "Overriding the definition with id "+d.getId()
                             +" in "+getNamespaceUri()
                             +". The old definition had java-class "+oldOne.getJavaClass().getName()
                             +". The new definition has java-class "+d.getJavaClass().getName()+"."); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
        // Index zero puts this fragment ahead of all existing ones for every later lookup.
        _fragments.add(0,file);
    }

    public boolean removeLibraryFragment(FacesLibraryFragment file) {
        return _fragments.remove(file);
    }
}
