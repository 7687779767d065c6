/*
 * Receives IPC events and turns event type 90 into a replication notice. The XML byte payload is
 * decoded as UTF-8 and parsed into an XMLText node. The node's servername and dbname attributes
 * are then passed to the shared DbLifecycleService. Other event types, payloads that are not byte
 * arrays, and parse failures produce no notice.
 */
package com.ibm.workplace.notes.dbhandler.internal;

import com.ibm.workplace.notes.dbhandler.IDbLifecycleService;
import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.util.XMLText;
import com.ibm.workplace.notes.ipc.xml.util.XMLTextBuilder;
import com.ibm.workplace.noteswc.NotesWcLogger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.logging.Level;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class NotesDbHandler
    implements IpcListener
{
    public void handleEvent( IpcEvent event)
    {        
        Object data = event.data;
        
        // Only type 90 has a case; every other type falls through the switch and is ignored.
        switch(event.type)
        {
            // database handler notification
            case 90:
            {
                IDbLifecycleService service = DbLifecycleService.getService();
                // Returns before any decoding or parsing when nobody is listening, so the XML work
                // is skipped entirely.
                if (service == null || !service.hasListeners())
                    return;
                
                if( data instanceof byte[] )
                {
                    byte[] xmlMsg = (byte[]) data;
                    // Decodes as UTF-8, matching the encoding given to the builder.
                    String xml = new String(xmlMsg, Charset.forName("UTF-8"));
                    try
                    {
                        XMLTextBuilder builder = new XMLTextBuilder(xml,"UTF-8",false);
                        XMLText respNode = builder.getXMLText();
                        
                        // A null root node or a null attribute map ends handling without a notice.
                        if(respNode != null)
                        {
                            HashMap attrs = respNode.getAttrMap();
                            if (attrs != null) {
                                String server = (String) attrs.get("servername");
                                // A missing servername becomes an empty string, while a missing
                                // dbname is passed on as null; the URI argument is always null
                                // here.
                                if (server == null) server = "";
                                String file = (String) attrs.get("dbname");
                                service.notifyReplicated(null, server, file);
                            }
                        }
                    }
                    catch( ParserException e )
                    {          
                        // Every parse failure is caught and only logged at FINEST, so a malformed
                        // message is dropped without a notice and no exception reaches the IPC
                        // caller; the isLoggable check avoids building the message text when
                        // FINEST is off.
                        if( NotesWcLogger.get().isLoggable(Level.FINEST) )
                            NotesWcLogger.get().finest("ParserException for XML of NOTES_DB_HANDLER :"+ e.getMessage());
                    }
                    catch( SAXException e )
                    {
                        if( NotesWcLogger.get().isLoggable(Level.FINEST) )
                            NotesWcLogger.get().finest("SAXException for XML of NOTES_DB_HANDLER :"+ e.getMessage());
                    }
                    catch( IOException e )
                    {
                        if( NotesWcLogger.get().isLoggable(Level.FINEST) )
                            NotesWcLogger.get().finest("IOException for XML of NOTES_DB_HANDLER :"+ e.getMessage());
                    }
                    catch( ParserConfigurationException e )
                    {
                        if( NotesWcLogger.get().isLoggable(Level.FINEST) )
                            NotesWcLogger.get().finest("ParserConfigurationException for NOTES_DB_HANDLER "+ e.getMessage());
                    }
                }
                return;
            }
        }
    }
}
