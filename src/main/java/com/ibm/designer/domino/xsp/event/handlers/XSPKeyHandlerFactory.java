/*
 * Builds the key handler for one selected edit part; returning null is allowed.
 */
package com.ibm.designer.domino.xsp.event.handlers;

import org.eclipse.gef.EditPart;

public abstract class XSPKeyHandlerFactory {
	
	public abstract XSPKeyHandler createKeyHandler(EditPart editPart);

}
