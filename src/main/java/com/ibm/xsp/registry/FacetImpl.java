/*
 * Holds a facet's name, fixed at construction, and any extension values set on it by key.
 */
package com.ibm.xsp.registry;

import java.util.HashMap;
import java.util.Map;

/**
 * A facet that a component or renderer definition declares.
 */
public class FacetImpl implements FacesFacet {

    private final String _facetName;
    private Map<String, Object> _extensions;

    public FacetImpl(String facetName) {
        _facetName = facetName;
    }

    public String getFacetName() {
        return _facetName;
    }

    public Object getExtension(String key) {
        return _extensions != null ? _extensions.get(key) : null;
    }

    public void setExtension(String key, Object value) {
        // Made on the first set, so a facet with no extensions carries no map, and getExtension
        // returns null until then.
        if (_extensions == null) {
            _extensions = new HashMap<String, Object>();
        }
        _extensions.put(key, value);
    }
}
