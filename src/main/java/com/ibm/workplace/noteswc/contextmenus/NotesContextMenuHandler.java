package com.ibm.workplace.noteswc.contextmenus;

import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.noteswc.NotesWcLogger;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.logging.Level;

//===============================================================================
//
//	NOTE:
//
//	This class handles all the callbacks from Notes for right click menus
//
//===============================================================================
public class NotesContextMenuHandler implements IpcListener {

	/**
	 * One instance is shared by all handlers and created lazily; creation is not synchronized, so
	 * concurrent first events could build two.
	 */
	private static NotesContextMenus _contextMenu = null;
	
	//---------------------------------------------------------------------------------
	//
	//	Invoked when an event occurs on the listening port
	//
	//	PARAMETERS
	//		event - consists of an event type and data (usually in XML format)
	//
	//---------------------------------------------------------------------------------
	public void handleEvent(IpcEvent event) {

		Object data = event.data;

		switch (event.type){

		// Event types other than 14 are ignored silently.
		default:
			break;

		case 14: // right click menu request
			// data arrives as an array of bytes holding the XML message

			if (data instanceof byte[]) {
				byte[] xmlMsg = (byte[]) data;

				if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
					// The bytes are decoded as UTF-8 only for the log line; the parser reads the
					// raw bytes itself.
					NotesWcLogger.get().finest("XML For Context Menus\n "+ new String(xmlMsg, StandardCharsets.UTF_8));
				}

				NotesContextMenuReader reader = null;

				try {
					reader = new NotesContextMenuReader(new ByteArrayInputStream(xmlMsg));
					reader.Parse();
					Vector menuItems = (Vector)reader.getResultObject();
					getContextMenu().create(menuItems, reader.getHandleNative());
				} catch (ParserException e) {
					if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
						NotesWcLogger.get().finest("ParserException for XML of  NOTES_RIGHT_CLICK" + e.getMessage());
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Lazy creation means no NotesContextMenus exists until the first right click menu request.
	 */
	private NotesContextMenus getContextMenu() {
		if (_contextMenu == null) {
			_contextMenu = new NotesContextMenus();
		}
		
		return _contextMenu;
	}
}
