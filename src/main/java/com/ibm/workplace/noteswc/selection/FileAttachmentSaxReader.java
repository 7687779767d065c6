/*
 * Collects file attachments from selection XML as a SAX reader layered on the surrogate-pair base.
 * A file start element creates the current attachment, choosing the caret variant when attreplace
 * is "true". The base reassembles the text of name and object elements and hands it back through
 * surrogatePairEndElement, which stores it on that attachment. The file end element appends the
 * attachment to the list. name and object must be nested inside a file element, because
 * currentAttachment is set only between its start and end.
 */
package com.ibm.workplace.noteswc.selection;

import com.ibm.workplace.notes.ipc.surrogates.UnicodeSurrogatePairSaxReader;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class FileAttachmentSaxReader extends UnicodeSurrogatePairSaxReader {

    private static final String FILE_NAME = "name";
    private static final String FILE_OBJECT = "object";
    private static final String FILE = "file";
    private static final String ATTACHMENT_REPLACE = "attreplace";
    private static final String TRUE = "true";
    
    private NotesFileAttachment currentAttachment;
    private List<NotesFileAttachment> attachments = new ArrayList<NotesFileAttachment>();

    public FileAttachmentSaxReader( InputStream inputStream ) throws ParserException {
        super( inputStream );
    }

    @Override
    public void endElement(String namespaceURI, String lName, String qName)
    throws SAXException
    {
        // The base handler runs first so that its surrogate-pair text handling sees every end tag
        // before the attachment is filed.
        super.endElement(namespaceURI, lName, qName);
        String currElement = null;
        if( qName.length() > 0 )
        {
            currElement = qName;
        } else
        {
            currElement = lName;
        }
        if (currElement.equalsIgnoreCase(FILE))
        {
            // The attachment is appended at the closing tag, so the name and object text from its
            // children are already set. It is then cleared for the next file.
            attachments.add(currentAttachment);
            currentAttachment = null;
        }
    }

    @Override
    public void startElement(String namespaceURI, String lName, String qName, Attributes attributes)
    throws SAXException
    {
        super.startElement(namespaceURI, lName, qName, attributes);
        String currElement = null;
        if(qName.length() > 0){
            currElement = qName;
        } else {
            currElement = lName;
        }
        if (currElement.equalsIgnoreCase(FILE)){
            currentAttachment = parseAttachment(attributes);
        }
    }

    /**
     * Tells the base class which elements' text to gather and decode; only name and object
     * qualify, compared ignoring case.
     */
    protected boolean doesElementContainSurrogatePairs( String currentElement ) {
        
        if ((currentElement.equalsIgnoreCase( FILE_NAME ))
            ||(currentElement.equalsIgnoreCase( FILE_OBJECT ))) {
            return true;
        }
        
        return false;
    }

    /**
     * Receives the decoded text for a name or object element and writes it onto the attachment
     * opened by the enclosing file element.
     */
    protected void surrogatePairEndElement(String currentElement, String resultingString) {

        if (currentElement.equalsIgnoreCase( FILE_NAME )) {
            currentAttachment.setName( resultingString );
        }
        else if (currentElement.equalsIgnoreCase( FILE_OBJECT )) {
            currentAttachment.setObject( resultingString );
        }
        
    }
    
    /**
     * Scans every attribute by qualified name, ignoring case. For example, attreplace="TRUE"
     * yields a NotesFileCaretAttachment, while a missing attribute or "false" yields a plain
     * NotesFileAttachment. No other attribute is read here.
     */
    private NotesFileAttachment parseAttachment( Attributes attributes ) 
    {
        NotesFileAttachment att;
        boolean edit = false;
        
        for (int i = 0; i < attributes.getLength(); i++) {
            String qName = attributes.getQName( i );
            
            if (qName.equalsIgnoreCase( ATTACHMENT_REPLACE )) {
                String val = attributes.getValue( i );
                if (val != null) {
                    if (val.equalsIgnoreCase( TRUE )) {
                        edit = true;
                    }
                }
            }
        }
        
        if (edit) {
            att = new NotesFileCaretAttachment();
        }
        else {
           att = new NotesFileAttachment();
        }
        
        return att;
    }
    
    /**
     * Returns the internal list itself, so callers see later additions and can change it.
     */
    public List<NotesFileAttachment> getParsedAttachments() {
        return attachments;
    }

}
