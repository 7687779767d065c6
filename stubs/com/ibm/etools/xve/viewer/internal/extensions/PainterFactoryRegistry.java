/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.viewer.internal.extensions;

import java.util.HashMap;
import java.util.Map;

import com.ibm.etools.xve.renderer.painter.PainterFactory;

/** Painter factories registered by schema (namespace) id. */
public class PainterFactoryRegistry {

	private static final PainterFactoryRegistry INSTANCE = new PainterFactoryRegistry();
	private final Map<String, PainterFactory> factories = new HashMap<String, PainterFactory>();

	public static PainterFactoryRegistry getInstance() {
		return INSTANCE;
	}

	public void register(String id, PainterFactory f) {
		factories.put(id, f);
	}

	public PainterFactory get(String id) {
		return factories.get(id);
	}
}
