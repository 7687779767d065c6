/*
 * Receives Notes IPC messages of type 15 whose data is XML bytes, parses each into a
 * NotesEmailBrowserURL, and routes it by window handle. If a NotesSashControl exists for that
 * handle, the URL goes to it at once. Otherwise the URL waits in a static table, merged with any
 * earlier URL for the same handle, until getURL takes it. putURL and getURL are synchronized on
 * the class, so table updates happen one call at a time.
 */
package com.ibm.workplace.noteswc.browser;

import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.swt.AbstractNotesControl;
import com.ibm.workplace.noteswc.swt.NotesSashControl;
import com.ibm.workplace.noteswc.views.NotesView;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.logging.Level;

/**
 * 
 * Receives email reader messages from Notes and routes the parsed URLs to the matching sash control,
 * or keeps them until that control asks for them.
 *
 */

public class NotesEmailBrowserHandler implements IpcListener {

	private static final Hashtable urlTable = new Hashtable();

	public static synchronized void putURL(NotesEmailBrowserURL url) {
		if (url == null) {
			return;
		}
		int hwnd = url.getWinHandle();
		// A zero handle cannot match a control, so the URL is dropped.
		if (hwnd != 0) {
			NotesSashControl sash = getControl(hwnd);

			if (sash != null) {
				sash.handleUrl(url);
			} else {
				Integer key = new Integer(hwnd);
				NotesEmailBrowserURL current = (NotesEmailBrowserURL) urlTable.get(key);

				if (current != null) {
					// Later pending messages for a handle are merged into the first stored object
					// rather than replacing it.
					current.merge(url);
				} else {
					current = url;
				}

				urlTable.put(key, current);
			}
		}
	}

	public static synchronized NotesEmailBrowserURL getURL(int hwnd) {
		Integer key = new Integer(hwnd);
		// Removing the entry means each pending URL is handed out once. A second call for the same
		// handle returns null until a new message arrives.
		NotesEmailBrowserURL url = (NotesEmailBrowserURL) urlTable.remove(key);

		return url;
	}
	
    private static final NotesSashControl getControl(int hwnd) {
        AbstractNotesControl control = NotesView.getNotesControl(hwnd);
        
        if (control instanceof NotesSashControl) {
            return (NotesSashControl)control;
        }
        
        return null;
    }
    
    /**
     * Handles incoming email reader messages.
     */
    public void handleEvent(IpcEvent event) {
        Object data = event.data;

        if (event.type != 15) {
        	return; 
        }

        if (data instanceof byte[]) {    		
        	byte[] xmlMsg = (byte[]) data;

        	try {      		
        		NotesEmailBrowserURL url = new NotesEmailBrowserURL(new ByteArrayInputStream(xmlMsg));

        		// A parse failure is logged only at FINEST and the message is dropped, so nothing
        		// reaches the table.
        		url.Parse();

        		if (url.getWinHandle() != 0) {
        			putURL(url);
        		}
        	} catch (ParserException e) {
        		if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
        			NotesWcLogger.get().finest("ParserException for XML of NOTES_EMAIL_READER" + e.getMessage());
        		}
        	}
        }
    }
}
