package com.ibm.workplace.noteswc.selection;

import com.ibm.workplace.notes.ipc.xml.exporter.XMLExporter;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.selection.api.INotesCaretSelection;

import java.util.Map;

public class NotesCaretSelection extends NotesFieldSelection implements INotesCaretSelection {

    public boolean insert(String html){
        return insertText(getHandle(), html);
    }
    
    /**
     * inserts <CODE> text </CODE> in html format at the cursor in the document associated with the 
     * handle.
     * <code> handle </code> is the unique identifier for a document and is
     * returned in a selection xml.
     * @param handle identifier of the document
     * @param html html formated text to insert at the cursor
     * @return <code>true</code> html text was inserted<br>
     *         <code>false</code> html text could not be inserted.
     */
    protected static boolean insertText( int handle, String html ) {
        return insertInternal(handle, html, false, null);
    }
    
    protected static boolean insertPlainText( int handle, String plain ) {
        return insertInternal(handle, plain, true, null);
    }
    
    protected static boolean insertText( int handle, String html, String attobj ) {
        return insertInternal(handle, html, false, attobj);
    }

    
    /**
     * A zero handle is refused and a null text is sent as empty. The message is only posted, so
     * true means sent, not inserted.
     */
    private static boolean insertInternal( int handle, String text, boolean plain, String attobj ) {

        if (handle == 0) {
            return false;
        }
        
        if (text == null) {
            text = "";
        }

        /*
         * build xml to send to the backend
         */
        StringBuffer xmlReq = new StringBuffer( "<request>" );
        xmlReq.append( "<doctextselection" );
        xmlReq.append( " handle=\"" + handle + "\"" );
        // Text and attachment values are escaped so quotes and markup cannot break the attribute.
        xmlReq.append( " paste=\"" + XMLExporter.encodeXML( text ) + "\"" );
        if (plain)
            xmlReq.append( " plain=\"true\"" );
        if (attobj != null)
            xmlReq.append( " attachment=\"" + XMLExporter.encodeXML( attobj ) + "\"" );
        xmlReq.append( "></doctextselection></request>" );        
        NotesDispatcherService.getInstance().postMessage( xmlReq.toString() );
        
        return true;
    }    

    @Override
    protected void addPropertiesToMap(Map map) {

        super.addPropertiesToMap( map );
        map.put("caret.insert", "true");
    }
}
