/*
 * Singleton that maps namespace URIs to hyperlink detectors declared as plugin extensions. The
 * constructor reads the xpagesHyperlinkDetector extension point; readElement instantiates the
 * class of each "detectorFactory" element and stores it under its "namespaceUri";
 * getHyperlinkDetectors looks a detector up by namespace.
 */
package com.ibm.designer.domino.xsp.internal.hyperlink;

import com.ibm.commons.swt.util.registry.PluginRegistryReader;
import com.ibm.designer.domino.xsp.api.editor.IXSPHyperlinkDetector;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.InvalidRegistryObjectException;

public class HyperlinkDetectorRegistry extends PluginRegistryReader {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static HyperlinkDetectorRegistry instance;
	
	private HashMap<String, IXSPHyperlinkDetector> detectors;

	private HyperlinkDetectorRegistry() {
		// The map has to exist before the registry is read, because readElement stores into it.
		this.detectors = new HashMap<String, IXSPHyperlinkDetector>();
		this.readPluginRegistry("com.ibm.designer.domino.xsp.editor.xpagesHyperlinkDetector");
	}

	public static HyperlinkDetectorRegistry getInstance() {
		if (instance == null) {
			instance = new HyperlinkDetectorRegistry();
		}
		return instance;
	}

	/*
	 * Get the instances of IXSPHyperlinkDetector based on their namespaces
	 */
	public IXSPHyperlinkDetector getHyperlinkDetectors(String namespace) {
		if (this.detectors != null) {
			// Returns a single detector, or null for a namespace with no registered detector.
			return this.detectors.get(namespace);
		}

		return null;
	}

	/**
	 * reads the delegating hyperlink registry.
	 * 
	 * @see com.ibm.commons.swt.util.registry.PluginRegistryReader#readElement(org.eclipse.core.runtime.IConfigurationElement)
	 */
	@Override
	protected void readElement(IConfigurationElement element) {
		if ("detectorFactory".equals(element
				.getName())) {
			String namespace = element
					.getAttribute("namespaceUri");
			IXSPHyperlinkDetector detectorList;
			try {
				detectorList = (IXSPHyperlinkDetector) element
						.createExecutableExtension("className");
				// A later element with the same namespace replaces the earlier one; a class that
				// fails to load is printed and skipped.
				this.detectors.put(namespace, detectorList);
			} catch (InvalidRegistryObjectException e) {
				e.printStackTrace();
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}

}
