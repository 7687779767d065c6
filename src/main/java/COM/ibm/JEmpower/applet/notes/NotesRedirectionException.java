package COM.ibm.JEmpower.applet.notes;

import java.io.IOException;

/**
 * The attachment asked for lives in another document; the message is that document's UNID.
 */
public class NotesRedirectionException extends IOException {

    public NotesRedirectionException(String redirectedUNID) {
        super(redirectedUNID);
    }

    /**
     * The UNID is carried as the exception message.
     */
    public String getRedirectedUNID() {
        return getMessage();
    }
}
