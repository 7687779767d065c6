/*
 * Parses a sync request XML stream and keeps the request type and id from its Start or Stop
 * element.
 */
package com.ibm.workplace.notes.sync;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;

import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class SyncReader extends SAXReader {

   private String  m_Id;
   private int     m_RequestType;
    
    static final int SYNC_START  = 1;
    static final int SYNC_STOP   = 2;


    public String getId() { return m_Id; }
    public int getRequest() { return m_RequestType; }

    public SyncReader(InputStream inputStream) throws ParserException {
        super(inputStream);
    }

    public Object getResultObject() { return null; }

    /**
     * The qualified name is used when non-empty, else the local name; Start and Stop match
     * case-insensitively and take the id attribute. A later Start or Stop overwrites earlier
     * values, and with neither the request type stays 0 and the id null.
     */
    public void startElement(String uri, String lName, String qName, Attributes atts) throws SAXException {
        String currElement;
        boolean bGetId = false;

        if ( qName.length() > 0 )
             currElement = qName;
        else currElement = lName;

        if ( currElement.equalsIgnoreCase("Start") )
        {
            m_RequestType = SYNC_START;
            bGetId = true;
        }
        if ( currElement.equalsIgnoreCase("Stop") )
        {
            m_RequestType = SYNC_STOP;
            bGetId = true;
        }

        if (bGetId) {
        	m_Id = atts.getValue("id");
        }
    }

}
