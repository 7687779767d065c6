/*
 * Reacts only to IPC events of type 25 and publishes two system properties, ignoring every other
 * event type. The "notes_version" property is the text of the byte payload before the first "|",
 * wrapped in parentheses. The "license_id" property is read from "License_Id.lic" in the install
 * path that NotesBootstrap reports. If that read throws an IOException, an error marker is stored
 * and the exception is logged at SEVERE.
 */
package com.ibm.workplace.noteswc;

import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;

/**
 * This implementation of {@link IpcListener} handles the Notes version event
 * and stores the Notes version and license id as system properties.
 */
public class NotesVersionHandler implements IpcListener {

    private static final String CLAZZ_NAME = NotesVersionHandler.class.getName();

    public void handleEvent(IpcEvent event) {        
        Object data = event.data;

        switch (event.type) {
        case 25: { // Notes version event
            if (data instanceof byte[]) {
                String fullVer = new String((byte[]) data);
                if(fullVer.length() > 0) {
                    // For a payload of "ver|rest", pureVer is "ver" and the property becomes
                    // "(ver)".
                    String pureVer = fullVer.substring(0, fullVer.indexOf("|"));
                    System.setProperty("notes_version", "(" + pureVer + ")");
                }                
            }

            FileReader fr = null;
            try {
                File licFile = new File(NotesBootstrap.getNotesBootstrap().getNotesPath(), "License_Id.lic");
                fr = new FileReader(licFile);

                // The buffer is sized by the file length in bytes and filled with a single read.
                // If decoding yields fewer chars than bytes, the unfilled slots stay '\0', and
                // trim() removes them along with surrounding whitespace.
                char[] licId = new char[(int) licFile.length()];
                fr.read(licId, 0, licId.length);
                System.setProperty("license_id", new String(licId).trim());
            } catch (IOException e) {
                // A marker value is stored so the property is still set when the file is missing
                // or unreadable.
                System.setProperty("license_id", "ERR_LICENSE_ID");                
                NotesWcLogger.get().logp(Level.SEVERE, CLAZZ_NAME, "handleEvent",
                        "", e);
            } finally {
                // Closing happens in finally so the reader is released on both paths; a close
                // failure is ignored because the property is already set by then.
                try {
                    if (fr != null) {
                        fr.close();
                    }
                } catch(IOException e) {
                    // left empty
                }
            }
            
            break;
        } // case Notes version event
        default: {
            // left empty, no consideration with other events
            break;
        } // default
        } // switch            

        return;
    }
}
