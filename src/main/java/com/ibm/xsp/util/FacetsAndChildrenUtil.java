package com.ibm.xsp.util;

import java.util.ArrayList;
import java.util.Map;

import javax.faces.component.UIComponent;

/**
 * Moves facets and children between components.
 */
public class FacetsAndChildrenUtil {

    /** Moves all the facets of a component to another one (a facet of the same name is replaced). */
    public static void moveFacets(UIComponent to, UIComponent from) {
        Map<String, UIComponent> target = TypedUtil.getFacets(to);
        Map<String, UIComponent> source = TypedUtil.getFacets(from);
        // The names are copied because removing from the source map while iterating its key set
        // would fail.
        for (String name : new ArrayList<String>(source.keySet())) {
            UIComponent facet = source.remove(name);
            // The facet leaves the source before it is put on the target.
            target.put(name, facet);
        }
    }
}
