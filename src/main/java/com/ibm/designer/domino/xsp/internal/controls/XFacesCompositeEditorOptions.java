/*
 * Answers editor questions for one XPages property: which FacesProperty applies, what script data
 * backs it, and whether its script binding is forced to one kind. The property comes from an
 * explicit value first and from the member second. Both binding checks read the same run-time and
 * load-time flags through getAsSimpleProperty.
 */
package com.ibm.designer.domino.xsp.internal.controls;

import com.ibm.commons.iloader.node.IMember;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.xsp.api.published.XSPNodeData;
import com.ibm.designer.domino.xsp.internal.loaders.XSPPropertyMember;
import com.ibm.designer.domino.xsp.util.CompositeEditorOptions;
import com.ibm.xsp.registry.FacesContainerProperty;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesSimpleProperty;

import org.w3c.dom.Node;

public class XFacesCompositeEditorOptions extends CompositeEditorOptions {

	private Node node;
	private FacesProperty _property;

	public XFacesCompositeEditorOptions(Node node) {
		this.node = node;
	}

	/**
	 * Constructor with a facesProperty which might be different than that of its
	 * delegate.
	 * 
	 * @param node A node is associated with the property panel through which the
	 *        xsp object is accessed.
	 * @param prop A FacesProperty to provide additional information about the
	 *        attribute.
	 */
	public XFacesCompositeEditorOptions(Node node, FacesProperty prop) {
		this.node = node;
		this._property = prop;
	}

	public FacesProperty getProperty() {
		// The property from the constructor or setFacesProperty wins. Otherwise the member's
		// FacesProperty is used when the member is an XSPPropertyMember, else null.
		if (_property != null) {
			return _property;
		}

		if (getMember() != null) {
			IMember member = getMember();
			if (member instanceof XSPPropertyMember) {
				XSPPropertyMember pMember = (XSPPropertyMember) member;
				return pMember.getFacesProperty();
			}
		}

		return null;
	}

	/**
	 * Explicitly supplies the FacesProperty, which provides both a view and
	 * description of xsp attributes.
	 * 
	 * @param prop An instance of FacesProperty.
	 */
	public void setFacesProperty(FacesProperty prop) {
		this._property = prop;
	}

	@Override
	public IScriptData getScriptData() {
		return new XSPNodeData(node);
	}

	@Override
	public boolean isScriptBindingsFixed() {
		// Bindings are fixed only when a simple property forbids at least one binding kind. A null
		// property is not fixed, and neither is one that is not simple after unwrapping, since
		// both flags then stay true.
		FacesProperty prop = getProperty();
		if (prop == null) {
			return false;
		}

		boolean runTimeAllowed = true;
		boolean loadTimeAllowed = true;
		FacesSimpleProperty simpleProp = getAsSimpleProperty(prop);
		if (simpleProp != null) {
			runTimeAllowed = simpleProp.isAllowRunTimeBinding();
		}
		if (simpleProp != null) {
			loadTimeAllowed = simpleProp.isAllowLoadTimeBinding();
		}
		if (runTimeAllowed && loadTimeAllowed) {
			return false;
		}

		return true;
	}

	@Override
	public String getFixedScriptBinding() {
		FacesProperty prop = getProperty();
		if (prop == null) {
			return null;
		}

		boolean runTimeAllowed = true;
		boolean loadTimeAllowed = true;
		FacesSimpleProperty simpleProp = getAsSimpleProperty(prop);
		if (simpleProp != null) {
			runTimeAllowed = simpleProp.isAllowRunTimeBinding();
		}
		if (simpleProp != null) {
			loadTimeAllowed = simpleProp.isAllowLoadTimeBinding();
		}
		if (runTimeAllowed && loadTimeAllowed) {
			return null;
		}
		// Run-time only yields "valuebinding" and load-time only yields "computed". When both are
		// forbidden, isScriptBindingsFixed reports fixed but no single binding is named, so null
		// is returned.
		if (runTimeAllowed && !loadTimeAllowed) {
			return "valuebinding";
		}
		if (!runTimeAllowed && loadTimeAllowed) {
			return "computed";
		}

		return null;
	}

	/**
	 * A container property is judged by its item property; the result is null when the property,
	 * or that item, is not a FacesSimpleProperty.
	 */
	private FacesSimpleProperty getAsSimpleProperty(FacesProperty prop) {
		FacesProperty innerProp = prop;
		if (prop instanceof FacesContainerProperty) {
			FacesContainerProperty containerProp = (FacesContainerProperty) prop;
			innerProp = containerProp.getItemProperty();
		}
		FacesSimpleProperty simpleProp = null;
		if (innerProp instanceof FacesSimpleProperty) {
			simpleProp = (FacesSimpleProperty) innerProp;
		}

		return simpleProp;
	}
}
