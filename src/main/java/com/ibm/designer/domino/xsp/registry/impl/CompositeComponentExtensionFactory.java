/*
 * Component extension factory whose createExtension yields CompositeComponentExtensionImpl;
 * isInPalette and isGenId return fixed true and false, matching that class's constructor defaults.
 */
package com.ibm.designer.domino.xsp.registry.impl;

public class CompositeComponentExtensionFactory extends
		ComponentExtensionFactory {

	public CompositeComponentExtensionFactory(String name) {
		super(name);
	}

	protected DesignerExtensionImpl createExtension() {
		return new CompositeComponentExtensionImpl();
	}
	
	public boolean isInPalette() {
		return true;
	}
	
	public boolean isGenId() {
		return false;
	}
}
