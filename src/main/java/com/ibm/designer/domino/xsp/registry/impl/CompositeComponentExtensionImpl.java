/*
 * Component extension for composite components; its constructor changes two inherited defaults,
 * turning palette membership on and id generation off.
 */
package com.ibm.designer.domino.xsp.registry.impl;

import com.ibm.designer.domino.xsp.registry.CompositeComponentDesignerExtension;

public class CompositeComponentExtensionImpl extends ComponentExtensionImpl 
implements CompositeComponentDesignerExtension  {

	public CompositeComponentExtensionImpl() {
		super();
		setInPalette(true);
		setGenerateId(false);
	}
}
