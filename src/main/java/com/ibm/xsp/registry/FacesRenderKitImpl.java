/*
 * Merges the render kit fragments of one id for a registry. Every lookup walks the fragments
 * newest first. The first fragment holding a key supplies its renderer, and keys and aliases are
 * gathered without duplicates in that order. The first fragment naming a different base id chooses
 * the base kit, which the registry resolves.
 */
package com.ibm.xsp.registry;

import java.util.ArrayList;
import java.util.List;

/**
 * The local render kit of a registry: the kit fragments of its library files, the latest added
 * first. A renderer not found here is looked up in the base render kit.
 */
public class FacesRenderKitImpl implements UpdatableRenderKitLibrary {

    private final FacesRegistry _registry;
    private final String _renderKitId;
    private final List<FacesRenderKitFragment> _fragments = new ArrayList<FacesRenderKitFragment>();

    public FacesRenderKitImpl(FacesRegistry registry, String renderKitId) {
        _registry = registry;
        _renderKitId = renderKitId;
    }

    public String getRenderKitId() {
        return _renderKitId;
    }

    public FacesRegistry getRegistry() {
        return _registry;
    }

    public void addRenderKitFragment(FacesRenderKitFragment renderKitFile) {
        // Removing the fragment first means adding it again moves it to the front instead of
        // listing it twice. Adding A then B gives the order B, A, and adding A again gives A, B.
        _fragments.remove(renderKitFile);
        _fragments.add(0, renderKitFile);
    }

    public FacesRendererDefinition getRenderer(String key) {
        FacesRendererDefinition r = getNonInheritedRenderer(key);
        // Only when no local fragment has the key is the base kit asked. That kit's own
        // getRenderer decides whether to search further.
        if (r == null) {
            FacesRenderKitLibrary base = getBaseRenderKitLibrary();
            if (base != null) {
                r = base.getRenderer(key);
            }
        }
        return r;
    }

    public FacesRendererDefinition getNonInheritedRenderer(String key) {
        for (FacesRenderKitFragment f : _fragments) {
            FacesRendererDefinition r = f.getRenderer(key);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    public List<String> getNonInheritedRendererKeys() {
        List<String> keys = new ArrayList<String>();
        for (FacesRenderKitFragment f : _fragments) {
            for (String k : f.getRendererKeys()) {
                // A key found in several fragments is listed once, at the position of its newest
                // fragment.
                if (!keys.contains(k)) {
                    keys.add(k);
                }
            }
        }
        return keys;
    }

    public List<FacesRenderKitFragment> getNonInheritedRenderKitFragments() {
        return UnmodifiableUtil.list(_fragments);
    }

    public List<String> getAliases() {
        List<String> aliases = new ArrayList<String>();
        for (FacesRenderKitFragment f : _fragments) {
            for (String a : f.getAliases()) {
                if (!aliases.contains(a)) {
                    aliases.add(a);
                }
            }
        }
        return aliases;
    }

    public boolean isRenderKitAlias(String alias) {
        return getAliases().contains(alias);
    }

    /** The render kit named as base by a fragment (the latest first), or null. */
    public FacesRenderKitLibrary getBaseRenderKitLibrary() {
        for (FacesRenderKitFragment f : _fragments) {
            String base = f.getBaseRenderKitId();
            // A base equal to this kit's own id is skipped, so a kit naming itself as its base is
            // ignored. The first other id ends the search, and the registry's answer for it is
            // returned as is, even when that is null.
            if (base != null && !base.equals(_renderKitId)) {
                return _registry.getRenderKitLibrary(base);
            }
        }
        return null;
    }
}
