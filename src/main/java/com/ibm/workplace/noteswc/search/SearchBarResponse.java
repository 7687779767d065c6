/*
 * Builds searchbar command requests as XML and sends them through the Notes dispatcher, and parses
 * the XML reply of a synchronous request. The static helpers set focus, show or hide the bar, run
 * a search, or fetch the bar's native window handle, and all of them funnel into sendMessage. Only
 * getSearchBarWindow waits for a reply. For that reply, sendMessage builds a reader over the
 * bytes, presets the command and text, then parses. A searchbar element in the reply overwrites
 * those presets through startElement, and the getters then expose what was read.
 */
package com.ibm.workplace.noteswc.search;

import com.ibm.rcp.search.engines.data.SearchQuery;
import com.ibm.workplace.notes.ipc.xml.exporter.XMLExporter;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class SearchBarResponse extends SAXReader {

    public static final int CMD_UNKNOWN = 0;
    public static final int CMD_OPEN = 1;
    public static final int CMD_CLOSE = 2;
    public static final int CMD_HWND = 3;
    public static final int CMD_SEARCH = 4;
    public static final int CMD_FOCUS = 5;
    public static final int CMD_SEARCH_FROM_JAVA = 6;
    
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_BAR = 1;
    public static final int TYPE_VIEW = 2;
    
    private int m_cmd = CMD_UNKNOWN;
    private int m_type = TYPE_UNKNOWN;
    private String m_text = null;
    private int m_height = -1;
    private int m_hwndNative = 0;
    private boolean m_view = true;
    
    public int gethwndNative() {
        return m_hwndNative;
    }

    public SearchBarResponse( InputStream inputStream ) throws ParserException {
        super( inputStream );
    }

    /**
     * Always null; callers read the parsed values through the getters instead.
     */
    public Object getResultObject() {
        return null;
    }

    public void startElement( String namespaceURI, String lName, String qName, Attributes atts )
            throws SAXException {

        String currElement = null;
        if( qName.length() > 0 ) {
            currElement = qName;
        } else {
            currElement = lName;
        }

        if( currElement.equalsIgnoreCase( "searchbar" ) ) {
            try {
                // The handle is read as decimal first and as hex only if that fails. For example
                // "1234" gives 1234, while "1A2B" fails as decimal and gives 6699 as hex.
                m_hwndNative = Integer.parseInt( atts.getValue( "hWnd" ) );
            } catch( NumberFormatException e ) {
                m_hwndNative = Integer.parseInt( atts.getValue( "hWnd" ), 16 );
            }
            m_text = atts.getValue( "text" );
            
            // Reset on each searchbar element, so a missing or unrecognised command gives
            // CMD_UNKNOWN and overrides the preset from sendMessage. "searchfromjava" has no
            // branch here, so it also yields CMD_UNKNOWN.
            m_cmd = CMD_UNKNOWN;
            String val = atts.getValue( "command" );
            if (val != null) {
                if (val.equalsIgnoreCase( "close" )) m_cmd = CMD_CLOSE;
                else
                    if (val.equalsIgnoreCase( "open" )) m_cmd = CMD_OPEN;
                    else
                        if (val.equalsIgnoreCase( "search" )) m_cmd = CMD_SEARCH;
                        else
                            if (val.equalsIgnoreCase( "window" )) m_cmd = CMD_HWND;
                            else
                                if (val.equalsIgnoreCase( "focus" )) m_cmd = CMD_FOCUS;               
            }
            
            // The container changes only on a "view" or "bar" match; otherwise it keeps its
            // previous value, TYPE_UNKNOWN at first.
            val = atts.getValue( "container" );
            if (val != null) {
                if (val.equalsIgnoreCase( "view" )) m_type = TYPE_VIEW;
                else
                    if (val.equalsIgnoreCase( "bar" )) m_type = TYPE_BAR;
            }

        
            // m_view starts true and only a "where" of "up" clears it; nothing here sets it back
            // to true.
            val = atts.getValue( "where" );
            if (val != null) {
                if (val.equalsIgnoreCase( "up" )) {
                    m_view = false;
                }
            }
            
            // -1 marks an absent height. A non-numeric value makes Integer.parseInt throw
            // NumberFormatException out of startElement.
            m_height = -1;
            val = atts.getValue( "height" ); 
            if (val != null) {
                m_height = Integer.parseInt( val );
            }
            
        }
    }

    public void setCommand(int cmd) {
        m_cmd = cmd;
    }
    
    public int getCommand() {
        return m_cmd;
    }

    public void setText( String text ) {
        m_text = text;
    }

    public String getText() {
        return m_text;
    }

    public void setHeight( int height ) {
        m_height = height;
    }

    public int getHeight() {
        return m_height;
    }

    public int getContainer() {
        return m_type;
    }
    
    public void setContainer( int type ) {
        m_type = type;
    }
    
    public boolean isViewFocus() {
        return m_view;
    }
    
    public static void setFocus(String dbid) {
        sendMessage(dbid, CMD_FOCUS, null, false);
    }
    
    /**
     * Maps true to the open command and false to close, posted without waiting for a reply.
     */
    public static void setVisible(String dbid, boolean visible) {
        int cmd = CMD_OPEN;
        if (!visible) {
            cmd = CMD_CLOSE;
        }
        sendMessage(dbid, cmd, null, false);
    }
    
    /**
     * Returns 0 when dbid is null, or when no reader was produced because the reader constructor
     * threw. Otherwise returns whatever handle the reply carried, which is also 0 if the reply had
     * no searchbar element.
     */
    public static int getSearchBarWindow(String dbid) {
        
        if (dbid == null) {
            return 0;
        }
        
        SearchBarResponse response = sendMessage(dbid, CMD_HWND, null, true);
        if (response == null) {
            return 0;
        }
        return response.gethwndNative(); 
    }
    
    /**
     * A query with null text sends nothing. The query id "searchfromjava" sends its command
     * without text; any other id sends a search carrying the text.
     */
    public static void search(String dbid, SearchQuery query) {
        
        String text = query.getText();
        if (text == null) {
            return;
        }
        
        if ("searchfromjava".equals(query.getQueryID()))
            sendMessage(dbid, CMD_SEARCH_FROM_JAVA, null, false);
        else
            sendMessage(dbid, CMD_SEARCH, text, false);
    }

    /**
     * Assembles the request and either waits for a reply (sync) or posts it. For example, dbid "X"
     * with CMD_OPEN gives <request headlessdbid="X"><searchbar
     * command="open"></searchbar></request>. It returns null for posted messages and when the
     * reader could not be constructed.
     */
    private static SearchBarResponse sendMessage(String dbid, int cmd, String text, boolean sync) {
        SearchBarResponse response = null;
        byte[][] responseAndError = new byte[2][];
        
        StringBuffer xmlReq = new StringBuffer( "<request" );

        if (dbid != null) {
            xmlReq.append( " headlessdbid=\"" + dbid + "\"" );
        }    
        xmlReq.append( "><searchbar" );
        
        if (cmd == CMD_CLOSE) {
            xmlReq.append( " command=\"close\"" );
        } else
            if (cmd == CMD_OPEN) {
                xmlReq.append( " command=\"open\"" );
            } else
                if (cmd == CMD_FOCUS) {
                    xmlReq.append( " command=\"focus\"" );
                } else
                    if (cmd == CMD_SEARCH) {
                        // A search without text returns before anything is sent.
                        if (text == null) {
                            return null;
                        }
                        xmlReq.append( " command=\"search\"" );
                    } else
                        if (cmd == CMD_SEARCH_FROM_JAVA) {
                            xmlReq.append( " command=\"searchfromjava\"" );
                        }
                        else {
                            // Any unlisted command becomes a window-handle request, and cmd is
                            // rewritten so the reply is preset with CMD_HWND.
                            cmd = CMD_HWND;
                            xmlReq.append( " command=\"window\"" );
                        }
        
        
        // The text goes through XMLExporter.encodeXML so that quotes and markup in it cannot break
        // the attribute.
        if (text != null ) {
            xmlReq.append( " text=\"" + XMLExporter.encodeXML( text ) + "\"" );       
        }
        
        xmlReq.append( "></searchbar></request>" );

        if (sync) {
            // The reply is read from slot 0 of the array handed to the dispatcher; slot 1 is not
            // examined here.
            NotesDispatcherService.getInstance().sendMessage( xmlReq.toString(), responseAndError );
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream( responseAndError[0] );
                response = new SearchBarResponse( bis );
                response.setCommand( cmd );
                response.setText( text );
                response.Parse();
            } catch (ParserException e) {
                // If the constructor throws, response stays null. If Parse throws, the partly
                // filled reader, holding the preset command and text, is still returned.
                e.printStackTrace();
            }
            
        } else {
            NotesDispatcherService.getInstance().postMessage( xmlReq.toString() );
        }
        
        return response;
    }
}
