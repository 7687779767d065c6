/*
 * Read-only description of a simple action: its display name, description, property metadata,
 * whether it runs client side, and its faces definition.
 */
package com.ibm.designer.domino.xsp.api.events;

import com.ibm.xsp.registry.FacesDefinition;

public interface ISimpleActionMetaData {

	public String getDisplayName();
	
	public String getDescription();
	
	public ISimpleActionPropertyMetaData[] getProperties();

	public boolean isClientSide();

	public FacesDefinition getFacesDefinition();

}
