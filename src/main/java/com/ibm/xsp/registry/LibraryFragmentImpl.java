/*
 * Holds the definitions and render-kit fragments declared for one namespace URI within a project,
 * keyed by id and kept in registration order. Each register method replaces an entry that has the
 * same id, moves it to the end of the order and logs a warning. The getters return null or an
 * empty list until something is registered. The kit map, the kit id list and the extension map are
 * created lazily on first use. refreshReferences passes the held definitions and kit fragments to
 * ReferenceUtil so that their references are resolved again.
 */
package com.ibm.xsp.registry;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.ref.ReferenceUtil;
import com.ibm.xsp.util.NullArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Faces file implementation.
 */
public class LibraryFragmentImpl implements FacesLibraryFragment {

    private final String _filePath;
    /**
     * Keeps registration order for getDefs; register and remove keep it in step with
     * _definitionMap, so each id appears once.
     */
    private List<FacesDefinition> _definitionList = new ArrayList<FacesDefinition>();
    private Map<String, FacesDefinition> _definitionMap = new HashMap<String, FacesDefinition>();

    private final String _namespaceUri;
    private final String _defaultPrefix;
    private final FacesProject _project;
    /**
     * Null until the first kit fragment is registered, together with _kitFragIds, which records
     * the order of render-kit ids.
     */
    private Map<String, FacesRenderKitFragment> _kitFrags; // Map<renderKitId,FacesRenderKitFragment>
    private List<String> _kitFragIds;
    private Map<String, Object> _extensions;

    /**
     * Construct a FacesFile if the given Project.
     *
     * @param namespaceUri the namespace(URI) of this file.
     * @param defaultPrefix the default prefix to use for that namespace
     * @param project the Project owning this file.
     * @param filePath the relative path of the file for the given namespaceUri.
     * @throws IllegalArgumentException If the namespaceUri is null (does not
     * check if it's valid), if the given aProject is null.
     */
    public LibraryFragmentImpl(String namespaceUri, String defaultPrefix,
            FacesProject project, String filePath) {
    	// Checked before any field is set; filePath and defaultPrefix are stored as given, even
    	// when null.
    	if(namespaceUri==null) {
    		String msg = ResourceHandler.getString("LibraryFragmentImpl.ThenamespaceUricannotbenull");
    		throw new IllegalArgumentException(msg);
    	}
        _namespaceUri = namespaceUri;
        
        // Checks that we don't accept nulls
        if (project == null) {
            throw new NullArgumentException(FacesProject.class);
        }

        _project = project;
        _filePath = filePath;
        _defaultPrefix = defaultPrefix;

    }

    //
    // Render kit support
    //------------------------------------------------------------------------

    public void register(FacesRenderKitFragment frag) {
        String id = frag.getRenderKitId();

        // The first registration creates both the map and the id list, so the two are always null
        // or non-null together.
        if (_kitFrags == null) {
            _kitFrags = new HashMap<String, FacesRenderKitFragment>();
            _kitFragIds = new ArrayList<String>();
        } else {
            FacesRenderKitFragment old = _kitFrags.get(id);
            // A different fragment under the same id is replaced: its id is taken out of the order
            // and added back at the end, e.g. ids [a, b] become [b, a] when a new fragment for a
            // is registered.
            if (old != null && old != frag) {
                _kitFragIds.remove(id);
                logOverwritingKitFragment(old);
            }
        }
        _kitFrags.put(id, frag);
        _kitFragIds.add(id);
    }

    /**
     * Log
     */
    private void logOverwritingKitFragment(FacesRenderKitFragment old) {
        // Check if we should log
        if (CoreLogger.get().isWarnEnabled()) {
            // Log
            Object[] msgParams = { FacesRenderKitFragment.class.getName(), "render-kit-id", old.getRenderKitId(),
                    FacesLibraryFragment.class.getName(), getFilePath() };
            // The message parameters name the fragment class, the render-kit-id attribute and its
            // value, the library fragment class and this file's path; they are only built when
            // warnings are enabled.
            String msg = ResourceHandler.getLoggingString("warn.LibraryFragmentImpl.Overwrotethe0forthe12inthe34"); //$NON-NLS-1$
            CoreLogger.get().warnp(this, "logOverwritingKitFragment", msg, msgParams); //$NON-NLS-1$
        }
    }

    @Override
    public List<String> getRenderKitIds() {
        if (_kitFragIds == null) {
            // Before any kit fragment is registered an empty list is returned rather than null.
            return Collections.emptyList();
        }
        return UnmodifiableUtil.list(_kitFragIds);
    }

    @Override
    public FacesRenderKitFragment getRenderKitFragment(String id) {
        if (_kitFrags == null) {
            return null;
        }
        return _kitFrags.get(id);
    }

    @Override
    public String getFilePath() {
        return _filePath;
    }

    public void register(FacesDefinition definition) {
        // Lookup by id decides replacement: the old definition leaves the list, the new one is
        // appended and replaces it in the map, so a redefined id moves to the end of getDefs.
        FacesDefinition old = _definitionMap.get(definition.getId());
        if (old != null) {
            _definitionList.remove(old);
            logOverwritingDefinition(definition, old);
        }
        _definitionList.add(definition);
        String id = definition.getId();
        _definitionMap.put(id, definition);
    }

    /**
     * Log
     */
    private void logOverwritingDefinition(FacesDefinition definition, FacesDefinition old) {
        // Check if we should log
        if (CoreLogger.get().isWarnEnabled()) {
            // Log
            Object[] msgParams = { definition.getId(), old.getJavaClass(), definition.getJavaClass() };
            String msg = ResourceHandler
                    .getLoggingString("warn.LibraryFragmentImpl.Overwritingtheexistingdefinitionw"); //$NON-NLS-1$
            CoreLogger.get().warnp(this, "logOverwritingDefinition", msg, msgParams); //$NON-NLS-1$
        }
    }

    /**
     * Remove a definition.
     */
    public boolean remove(FacesDefinition definition) {
        if (definition == null || _definitionMap.isEmpty()) {
            return false;
        }
        String id = definition.getId();
        Object old = _definitionMap.get(id);
        // Identity comparison: a different object that only shares the id is not removed, and
        // false is returned.
        if (old != definition) {
            return false;
        }
        _definitionMap.remove(id);
        _definitionList.remove(old);
        return true;
    }

    @Override
    public List<FacesDefinition> getDefs() {
        return UnmodifiableUtil.list(_definitionList);
    }

    @Override
    public String getNamespaceUri() {
        return _namespaceUri;
    }

    @Override
    public FacesProject getProject() {
        return _project;
    }

    @Override
    public FacesDefinition getDefinition(String id) {
        if (_definitionMap == null) {
            return null;
        }
        return _definitionMap.get(id);
    }

    /**
     * Return the default prefix.
     */
    @Override
    public String getDefaultPrefix() {
        return _defaultPrefix;
    }

    @Override
    public Object getExtension(String key) {
        if (_extensions == null) {
            return null;
        }
        return _extensions.get(key);
    }

    @Override
    public void setExtension(String key, Object value) {
        // Created on the first set, so getExtension returns null for every key before then.
        if (_extensions == null) {
            _extensions = new HashMap<String, Object>();
        }
        _extensions.put(key, value);
    }

    // Refresh all the 'dynamic' references in this registry
    public void refreshReferences() {
        // Definitions
        ReferenceUtil.refreshReferences(_definitionList);
        
        // Render kits
        if (_kitFrags!=null) {
            // Kit fragments exist only after a registration, so they are refreshed only when the
            // map has been created.
            ReferenceUtil.refreshReferences(_kitFrags.values());
        }
    }

    @Override
    public String toString() {
        // The file path is appended to the default object string with no separator; a null path
        // appends the text null.
        StringBuilder b = new StringBuilder(super.toString());
        b.append(_filePath);
        return b.toString();
    }

}
