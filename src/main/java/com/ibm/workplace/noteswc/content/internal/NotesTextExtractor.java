/*
 * Gets a document's text by sending an XML docannotation request through NotesDispatcherService
 * and parsing the reply. extract accepts a NotesOpenDocumentSummary, or a NotesFileAttachment
 * resolved to its open document, and returns null for any other object. getText reads the window
 * handle, note handle and UNID, and requestText builds the request, sends it and passes the reply
 * bytes to TextRequestResponse. That SAX handler takes the text from the docannotation element,
 * either from its text attribute or from a file named by its path attribute. readPath reads that
 * file as UTF-8 and then deletes it.
 */
package com.ibm.workplace.noteswc.content.internal;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.content.IDocumentTextExtractor;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.selection.NotesFileAttachment;
import com.ibm.workplace.noteswc.selection.NotesOpenDocumentSummary;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NotesTextExtractor implements IDocumentTextExtractor {
    
    /**
     * Used only to log a non-zero dispatcher return code at FINEST level.
     */
    protected static Logger _logger = NotesWcLogger.get();

    public NotesTextExtractor() {
    }

    public static NotesOpenDocumentSummary getDocument(Object obj)
    {
        // null and unsupported types give null, which extract returns unchanged.
        if(obj == null)
            return null;
        if(obj instanceof NotesOpenDocumentSummary)
            return (NotesOpenDocumentSummary)obj;
        if(obj instanceof NotesFileAttachment)
            return ((NotesFileAttachment)obj).getOpenDocument();
        return null;
    }
    
    public String extract(Object obj)
    {
        NotesOpenDocumentSummary doc = getDocument(obj);
        if(doc != null)
            return getText(doc);
        return null;
    }

    public static String getText(NotesOpenDocumentSummary doc) {
        int win = doc.getHandle();
        int note = doc.getNoteHandle();
        String unid = doc.getUnid();
        return requestText(win,note,unid);
    }

    /**
     * A window handle of 0 returns an empty string without sending any request.
     */
    private static String requestText(int win, int note, String unid) {
        if (win == 0)
            return "";

        String answer = "";
        TextRequestResponse response = null;
        // Output parameter for sendMessage; slot 0 is read as the reply bytes, and slot 1 is not
        // used here.
        byte errcode[][] = new byte[2][];
        
        // For win 5, note 7 and a null unid the request is <request><docannotation handle="5"
        // hnote="7"></docannotation></request>.
        StringBuffer xmlReq = new StringBuffer("<request>");
        xmlReq.append("<docannotation");
        xmlReq.append(" handle=\"" + win + "\"");
        xmlReq.append(" hnote=\"" + note + "\"");
        if (unid != null)
            xmlReq.append(" unid=\"" + unid + "\"");
        xmlReq.append("></docannotation></request>");

        int retCode = NotesDispatcherService.getInstance().sendMessage(
            xmlReq.toString(), errcode);
        // Results: a non-zero return code is logged and gives "", a zero code with no reply bytes
        // gives "", and a parse failure gives null.
        if (retCode == 0) {
            if (errcode[0] != null) {
                try {
                    ByteArrayInputStream bis = new ByteArrayInputStream(errcode[0]);
                    response = new TextRequestResponse(bis);
                    response.Parse();
                    answer = response.getText();
                } catch (ParserException e) {
                    e.printStackTrace();
                    answer = null;
                }
            }
        } else {
            if (_logger.isLoggable(Level.FINEST))
                _logger.log(Level.FINEST, "NotesTextExtractor requestText returned errorcode: " + retCode);
        }
        return answer;
        
    }

    static class TextRequestResponse extends SAXReader {
        /**
         * The text request response format will always contain a
         * docannotation node.  Its path attribute names the file
         * that contains the text.  If there is no file with the text
         * in it then the text attribute holds the text.
         */

        private String text = "";

        public TextRequestResponse(InputStream stream) throws ParserException    {
            super(stream);
        }

        public Object getResultObject() {
            return text;
        }

        public void startElement(String uri, String lName, String qName, Attributes atts)
            throws SAXException {
            String currElement;
            // The qualified name is preferred and the local name is the fallback, so the element
            // is matched whichever form the parser supplies.
            if (qName.length() > 0) {
                currElement = qName;
            } else {
                currElement = lName;
            }
            if (currElement.equalsIgnoreCase("docannotation")) {
                String path = atts.getValue("path");
                // A non-empty path takes precedence; otherwise the text attribute is used, which
                // is null when absent, so getText can return null.
                if (path != null && path.length() > 0) {
                    // go to the file and read it
                    text = readPath(path);
                } else {
                    text = atts.getValue("text");
                }
            }
        }
        public String getText() {
            return text;
        }
    }

    private static String readPath(String path) {
        String val = "";
        try
        {
            File file = new File(path);
            long len = file.length();
            if(len > 0)
            {
                // The length is capped within int range before the cast; for a 300-byte file size
                // becomes 300.
                int size = 0x7ffffffe;
                if(len < size)
                    size = (int)len;
                byte[] bytes = new byte[size];
                FileInputStream fin = new FileInputStream(file);
                // The bytes are decoded as UTF-8, then the stream is closed and the file deleted
                // once read.
                fin.read(bytes, 0, size);
                val = new String(bytes, "UTF8");
                fin.close();
                file.delete();
            }
        }
        catch(Exception e)
        {
            // On any exception the trace is printed and val is returned as it stands, which is ""
            // unless decoding had already finished.
            e.printStackTrace();
        }
        return val;
    }
    
}
