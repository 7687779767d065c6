/*
 * Produces XPath value bindings for formulas with the "xpath" prefix. Each call builds a new
 * XPathValueBinding, whose constructor throws when the formula lacks a variable part. Any request
 * for a method binding fails with UnsupportedOperationException.
 */
package com.ibm.xsp.binding.xpath;

import com.ibm.xsp.binding.BindingFactory;
import com.ibm.xsp.core.ResourceHandler;

import javax.faces.application.Application;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;

/**
 * Binding factory for XPath binding.
 */
public class XPathBindingFactoryImpl implements BindingFactory {

	public static final String XPATH = "xpath"; //$NON-NLS-1$

	public String getPrefix() {
		return XPATH;
	}

	public ValueBinding createValueBinding(Application application, String formula) {
		return new XPathValueBinding(formula);
	}

	public MethodBinding createMethodBinding(Application application, String formula, Class[] paramTypes) {
		String msg = ResourceHandler.getLoggingString("err.XPathBindingFactoryImpl.Creatingmethodbindingexpressionsu"); //$NON-NLS-1$
		throw new UnsupportedOperationException(msg);
	}
}
