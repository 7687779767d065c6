package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Represents a wrapper around the extension point defined in the
 * plugin.xml of this bundle.
 */
public class CallDiagnosticElement {
	
	/**
	 * The configuration element stays held after construction so the label can be read later from
	 * its "label" attribute.
	 */
	private IConfigurationElement _element;
	private CallDiagnostic _callDiagnostic;
	
	/**
	 * Creates a new CallDiagnosticElement around the given
	 * extension point configuration element.
	 * 
	 * @param element The extension point configuration element.
	 */
	CallDiagnosticElement(IConfigurationElement element) throws CoreException {
		_element = element;
		// The diagnostic is created once, here, so every later call to getCallDiagnostic returns
		// the same instance; a CoreException from creation propagates and no element is built.
		_callDiagnostic = (CallDiagnostic)_element.createExecutableExtension("class");
	}

	/**
	 * Returns the label to use for this extension point when building
	 * the UI. 
	 * 
	 * @return The label to use for this extension point when building
	 * the UI. 
	 */
	public String getLabel() {
		// Returns null when the extension declares no label; callers use this value in log
		// messages.
		return _element.getAttribute("label");
	}
	
	/**
	 * Returns the CallDiagnostic for this element.
	 * 
	 * @return The CallDiagnostic for this element.
	 */
	public CallDiagnostic getCallDiagnostic() {
		return _callDiagnostic;
	}
	
}
