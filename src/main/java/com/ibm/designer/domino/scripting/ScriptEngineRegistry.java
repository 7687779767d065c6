package com.ibm.designer.domino.scripting;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

import com.ibm.designer.domino.scripting.internal.ScriptEngineElement;
import com.ibm.server.jscript.editor.scripting.ScriptEngineCoreLogger;

/**
 * The script engines contributed to the extension point
 * <code>com.ibm.designer.domino.scripting.scriptEngines</code> (one <code>scriptEngine</code>
 * element each), read once and looked up by engine id.
 */
public class ScriptEngineRegistry {

	public static final String EXTENSION_POINT = LWPDScriptingPlugin.PLUGIN_ID + ".scriptEngines"; //$NON-NLS-1$

	private static ScriptEngineRegistry instance;

	/**
	 * A linked map keeps the contributions' order. A later engine with the same id replaces the
	 * earlier one but keeps its place.
	 */
	private final Map<String, ScriptEngineElement> engines = new LinkedHashMap<String, ScriptEngineElement>();

	public static synchronized ScriptEngineRegistry getInstance() {
		if (instance == null) {
			instance = new ScriptEngineRegistry();
			// Contributions are read only once, as the instance is made. Ones added afterwards are
			// not seen.
			instance.load(Platform.getExtensionRegistry());
		}
		return instance;
	}

	void load(IExtensionRegistry reg) {
		// With no registry, when the platform is not running, the registry stays empty.
		if (reg == null) {
			return;
		}
		IConfigurationElement[] elements = reg.getConfigurationElementsFor(EXTENSION_POINT);
		for (int i = 0; i < elements.length; i++) {
			// Other element names under the extension point are skipped.
			if (!"scriptEngine".equals(elements[i].getName())) { //$NON-NLS-1$
				continue;
			}
			try {
				ScriptEngineElement engine = new ScriptEngineElement(elements[i]);
				engines.put(engine.getEngineId(), engine);
			} catch (Exception e) {
				// a broken contribution is left out, the others stay available
				ScriptEngineCoreLogger.get().warn(e, "Script engine {0} left out", elements[i].getAttribute("id")); //$NON-NLS-1$
			}
		}
	}

	/** The engine of that id, or null when none is contributed. */
	public ScriptEngineElement findEngine(String id) {
		// A null id gives null instead of a map lookup.
		return id == null ? null : engines.get(id);
	}

}
