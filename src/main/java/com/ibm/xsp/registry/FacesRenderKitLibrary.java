/*
 * Declares renderer lookup for one render kit id: each lookup has an inherited form that may fall
 * back on a base kit, and a non-inherited form limited to the kit's own fragments.
 */
package com.ibm.xsp.registry;

import java.util.List;

/**
 * The renderers of one render kit id, across libraries.
 */
public interface FacesRenderKitLibrary {

    String getRenderKitId();
    FacesRegistry getRegistry();
    FacesRendererDefinition getRenderer(String key);
    List<String> getAliases();
    List<FacesRenderKitFragment> getNonInheritedRenderKitFragments();
    boolean isRenderKitAlias(String alias);
    FacesRenderKitLibrary getBaseRenderKitLibrary();
    FacesRendererDefinition getNonInheritedRenderer(String key);
    List<String> getNonInheritedRendererKeys();
}
