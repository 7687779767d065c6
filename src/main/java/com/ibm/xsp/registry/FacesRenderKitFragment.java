package com.ibm.xsp.registry;

import java.util.List;

/**
 * The part of a render kit that one library file declares: its renderers, aliases and base kit.
 */
public interface FacesRenderKitFragment extends FacesExtensibleNode {

    String getRenderKitId();

    FacesLibraryFragment getLibraryFragment();

    /** The renderer with this key (see RegistryUtil.getRendererId), or null. */
    FacesRendererDefinition getRenderer(String key);

    List<String> getRendererKeys();

    List<String> getAliases();

    /**
     * The kit used for keys not found here; FacesRenderKitImpl skips a base equal to the kit's own
     * id.
     */
    String getBaseRenderKitId();
}
