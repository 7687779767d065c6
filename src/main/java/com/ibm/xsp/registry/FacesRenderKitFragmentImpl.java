/*
 * Holds what one library file declares for one render kit id: its renderers, its aliases, an
 * optional base kit id and an extension map made only when needed. Renderers are keyed by their
 * id, and FacesRenderKitImpl merges several such fragments to answer lookups for the whole kit.
 */
package com.ibm.xsp.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The renderers of one render kit declared in one library file.
 */
public class FacesRenderKitFragmentImpl implements FacesRenderKitFragment {

    private final FacesLibraryFragment _file;
    private final String _renderKitId;
    /**
     * LinkedHashMap keeps keys in first-insertion order, and putting an id again replaces the
     * value but keeps the key's original position.
     */
    private final Map<String, FacesRendererDefinition> _renderers = new LinkedHashMap<String, FacesRendererDefinition>();
    private final List<String> _aliases = new ArrayList<String>();
    private String _baseRenderKitId;
    private Map<String, Object> _extensions;

    public FacesRenderKitFragmentImpl(FacesLibraryFragment file, String renderKitId) {
        _file = file;
        _renderKitId = renderKitId;
    }

    public String getRenderKitId() {
        return _renderKitId;
    }

    public FacesLibraryFragment getLibraryFragment() {
        return _file;
    }

    /** Adds the renderer under its id; a later renderer with the same id replaces the earlier. */
    public void register(FacesRendererDefinition renderer) {
        _renderers.put(renderer.getId(), renderer);
    }

    public FacesRendererDefinition getRenderer(String key) {
        return _renderers.get(key);
    }

    public List<String> getRendererKeys() {
        // A new list each call, so callers can change it without touching this fragment.
        return new ArrayList<String>(_renderers.keySet());
    }

    public void registerRenderKitAlias(String alias) {
        // Duplicates are dropped, so registering the same alias twice leaves one entry.
        if (!_aliases.contains(alias)) {
            _aliases.add(alias);
        }
    }

    public List<String> getAliases() {
        return UnmodifiableUtil.list(_aliases);
    }

    public String getBaseRenderKitId() {
        return _baseRenderKitId;
    }

    public void setBaseRenderKitId(String baseRenderKitId) {
        _baseRenderKitId = baseRenderKitId;
    }

    public Object getExtension(String key) {
        return _extensions != null ? _extensions.get(key) : null;
    }

    public void setExtension(String key, Object value) {
        // The map is made on the first set, so a fragment with no extensions carries none, and
        // getExtension answers null until then.
        if (_extensions == null) {
            _extensions = new HashMap<String, Object>();
        }
        _extensions.put(key, value);
    }

    @Override
    public String toString() {
        return "render-kit " + _renderKitId + " in " + (_file != null ? _file.getFilePath() : null);
    }
}
