package com.ibm.designer.domino.scripting;

import com.ibm.commons.util.StringUtil;
import com.ibm.jscript.InterpretException;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.types.FBSObject;
import com.ibm.jscript.types.FBSUtility;
import com.ibm.jscript.types.FBSValue;
import com.ibm.xsp.registry.FacesRegistry;

import org.w3c.dom.Element;

/**
 * The names a property's design-time formula (visible or validation expression) sees: the
 * attributes of the control's element by name, where the property being checked has the value
 * given (the value typed, not yet in the element).
 */
public class PropertyJSExpressionResolver extends FBSObject {

	private final Element element;
	private final String propertyName;
	private final String propertyValue;

	public PropertyJSExpressionResolver(JSContext context, FacesRegistry registry, Element element, String propertyName, String propertyValue) {
		super(context);
		this.element = element;
		this.propertyName = propertyName;
		this.propertyValue = propertyValue;
	}

	@Override
	public boolean hasProperty(String name) {
		// The property being checked wins over an element attribute of the same name. With a null
		// value, the attribute is used instead.
		return (propertyValue != null && StringUtil.equals(name, propertyName)) //$NON-NLS-1$
				|| (element != null && element.hasAttribute(name));
	}

	@Override
	public FBSValue get(String name) throws InterpretException {
		if (propertyValue != null && StringUtil.equals(name, propertyName)) {
			return FBSUtility.wrap(getJSContext(), propertyValue);
		}
		if (element != null && element.hasAttribute(name)) {
			return FBSUtility.wrap(getJSContext(), element.getAttribute(name));
		}
		// Other names fall back to the ordinary object lookup.
		return super.get(name);
	}
}
