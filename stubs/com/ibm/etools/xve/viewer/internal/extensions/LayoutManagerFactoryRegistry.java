/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.viewer.internal.extensions;

import java.util.HashMap;
import java.util.Map;

import com.ibm.etools.xve.renderer.layout.LayoutManagerFactory;

/** Layout factories registered by schema (namespace) id. */
public class LayoutManagerFactoryRegistry {

	private static final LayoutManagerFactoryRegistry INSTANCE = new LayoutManagerFactoryRegistry();
	private final Map<String, LayoutManagerFactory> factories = new HashMap<String, LayoutManagerFactory>();

	public static LayoutManagerFactoryRegistry getInstance() {
		return INSTANCE;
	}

	public void register(String id, LayoutManagerFactory f) {
		factories.put(id, f);
	}

	public LayoutManagerFactory get(String id) {
		return factories.get(id);
	}
}
