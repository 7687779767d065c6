/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.viewer.internal.extensions;

import java.util.HashMap;
import java.util.Map;

import com.ibm.etools.xve.renderer.style.XMLStyleFactory;

/** Style factories registered by schema (namespace) id. */
public class StyleFactoryRegistry {

	private static final StyleFactoryRegistry INSTANCE = new StyleFactoryRegistry();
	private final Map<String, XMLStyleFactory> factories = new HashMap<String, XMLStyleFactory>();

	public static StyleFactoryRegistry getInstance() {
		return INSTANCE;
	}

	public void register(String id, XMLStyleFactory f) {
		factories.put(id, f);
	}

	public XMLStyleFactory get(String id) {
		return factories.get(id);
	}
}
