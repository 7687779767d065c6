/*
 * Wraps an extension-registry configuration element that describes a script engine. The
 * constructor reads the required id and name, throwing ExtensionMissingAttributeException when
 * either is absent, and keeps the optional syntax-checker attribute. It also collects platform ids
 * from "supports" children nested in "executionContexts" children into a set that supports()
 * queries. The syntax checker is created lazily on first request through the inherited
 * createExecutableExtension.
 */
package com.ibm.designer.domino.scripting.internal;

import com.ibm.commons.swt.util.registry.ExecutableConfigurationElement;
import com.ibm.commons.swt.util.registry.ExtensionMissingAttributeException;
import com.ibm.commons.swt.util.registry.ExtensionMissingElementException;
import com.ibm.designer.domino.scripting.IScriptEnginePlatformSupport;
import com.ibm.designer.domino.scripting.IScriptSyntaxChecker;
import com.ibm.designer.domino.scripting.ResourceHandler;
import com.ibm.server.jscript.editor.scripting.ScriptEngineCoreLogger;
import com.ibm.designer.domino.scripting.ScriptEngineLoadingException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class ScriptEngineElement extends ExecutableConfigurationElement implements IScriptEnginePlatformSupport {

	private static final String ATT_ID = "id";
	private static final String ATT_NAME = "name";
	private static final String ATT_SYNTAX_CHECKER = "scriptingSyntaxChecker"; //$NON-NLS-1$

	private String engineId = null;
	private String engineName = null;

	private Map rtFormatterMap = new HashMap();
	private Set platformsSet = new HashSet();
	private String syntaxCheckerName;
	private IScriptSyntaxChecker syntaxChecker;

	/**
	 * The id is checked before the name, with a debug trace only when tracing is on, so every
	 * constructed instance has a non-null id and name.
	 */
	public ScriptEngineElement(IConfigurationElement element) throws ScriptEngineLoadingException, ExtensionMissingAttributeException, ExtensionMissingElementException {
		super(element);

		engineId = element.getAttribute(ATT_ID);
		if (engineId == null) {
			if (ScriptEngineCoreLogger.get().isTraceDebugEnabled()) {
				String msg = ResourceHandler.getLoggingString("info.ScriptEngineElement.MissingAttribute"); //$NON-NLS-1$
				ScriptEngineCoreLogger.get().traceDebugp(this, "ScriptEngineElement", msg, new Object[0]); //$NON-NLS-1$
			}
			throw new ExtensionMissingAttributeException(ATT_ID);
		}
		engineName = element.getAttribute(ATT_NAME);
		if (engineName == null) {
			throw new ExtensionMissingAttributeException(ATT_NAME);
		}

		// May be null; it only decides whether getScriptSyntaxChecker tries to create a checker.
		syntaxCheckerName = element.getAttribute(ATT_SYNTAX_CHECKER);

		IConfigurationElement[] children = element.getChildren();
		for (int i = 0; i < children.length; i++) {
			// Child element names are matched case-insensitively, so "ExecutionContexts" is
			// accepted too.
			if (children[i].getName().equalsIgnoreCase("executionContexts")) { //$NON-NLS-1$
				processPlatformsElement(children[i]);
			}
		}

		for (int i = 0; i < children.length; i++) {
			if (children[i].getName().equalsIgnoreCase("executionContexts")) { //$NON-NLS-1$
				processPlatformsElement(children[i]);
			}
		}
	}

	private void processPlatformsElement(IConfigurationElement platformsElement) {
		IConfigurationElement[] children = platformsElement.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i].getName().equalsIgnoreCase("supports")) { //$NON-NLS-1$
				// A "supports" child without an id is skipped, and because the ids go into a set,
				// repeated ids are stored once.
				String platformID = children[i].getAttribute(ATT_ID);
				if (platformID != null) {
					this.platformsSet.add(platformID);
				}
			}
		}
	}

	public String getEngineId() {
		return this.engineId;
	}

	public String getEngineName() {
		return this.engineName;
	}

	public boolean supports(String platformId) {
		// The match is an exact, case-sensitive string comparison, and a null argument yields
		// false because null is never added to the set.
		return this.platformsSet.contains(platformId);
	}

	public IScriptSyntaxChecker getScriptSyntaxChecker() {
		// Only the first call creates the checker; on a CoreException the name is cleared, so
		// later calls return null at once instead of retrying.
		if (syntaxChecker == null && syntaxCheckerName != null) {
			try {
				syntaxChecker = (IScriptSyntaxChecker) createExecutableExtension(ATT_SYNTAX_CHECKER);
			} catch (CoreException e) {
				e.printStackTrace();
				syntaxCheckerName = null;
			}
		}
		return syntaxChecker;
	}

}
