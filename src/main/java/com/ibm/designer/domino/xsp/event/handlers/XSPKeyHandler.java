/*
 * Per-control key handling: turn a key event on the current selection into a command, or return
 * null to fall back to default handling.
 */
package com.ibm.designer.domino.xsp.event.handlers;

import com.ibm.etools.xve.selection.XMLSelectionMediator;

import org.eclipse.gef.commands.Command;
import org.eclipse.swt.events.KeyEvent;

public abstract class XSPKeyHandler {
	
	public abstract Command handleKeyInput(XMLSelectionMediator selectionMediator, KeyEvent event);

}
