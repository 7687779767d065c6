/*
 * Queries an open Notes UI document through NotesDispatcherService with a single notesuidoc
 * request and reads the XML reply with a small SAX reader. getFields and getDocumentInfo both call
 * the private sendXml, which names the document by handle, note handle and unid and names the
 * query by its type attribute. Both then parse slot 0 of the returned array: StringListReader
 * collects attribute values from matching elements, and BooleanReader reads one true or false
 * attribute. A zero document handle makes either query return null without sending anything.
 */
package com.ibm.workplace.noteswc.javaui;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.selection.NotesOpenDocumentSummary;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NotesOpenDocUtil
{
    /**
     * Reads the name attribute of each field element in the reply, matching the element name
     * case-insensitively. A ParserException is printed and gives null.
     */
    public static NotesOpenDocumentField[] getFields(NotesOpenDocumentSummary doc, boolean back) {
        byte[][] responseAndError = sendXml("fields", null, doc, true);
        if(responseAndError == null){
            return null;
        }
        try
        {
            ByteArrayInputStream bis = new ByteArrayInputStream(responseAndError[0]);
            StringListReader response = new StringListReader("field", "name", bis);
            response.Parse();
            List list = response.getList();
            
            // One NotesOpenDocumentField is created per non-blank name attribute on a field
            // element. A zero handle makes sendXml return null, in which case null is
            // returned.
            NotesOpenDocumentField[] fields = new NotesOpenDocumentField[list.size()];
            for(int i = 0; i < fields.length; i++){
                fields[i] = new NotesOpenDocumentField(doc, list.get(i).toString());
            }
            return fields;
       }
        catch (ParserException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Sends an "info" query and returns the attribute called name on the editnoteinfo element:
     * TRUE or FALSE for "true" or "false" in any case. It returns null when the attribute is
     * missing or holds other text, when the handle is zero, or on a parse error.
     */
    public static Boolean getDocumentInfo(NotesOpenDocumentSummary doc, String name, boolean back) {
        byte[][] responseAndError = sendXml("info", null, doc, back);
        if(responseAndError == null){
            return null;
        }
        try
        {
            ByteArrayInputStream bis = new ByteArrayInputStream(responseAndError[0]);
            BooleanReader response = new BooleanReader(name, bis);
            response.Parse();
            return response.getBoolean();

            }
        catch (ParserException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a request such as <request><notesuidoc handle="5"
     * type="info"></notesuidoc></request>. hnote, unid and cmd are added only when non-zero or
     * non-null, and no attribute value is XML-encoded. The thread test and the back flag choose
     * the dispatcher method, since Display.getCurrent is null off an SWT UI thread.
     */
    private static byte[][] sendXml(String type, String cmd, NotesOpenDocumentSummary doc, boolean back) {
        
        int handle = doc.getHandle();
        if(handle == 0){
            return null;
        }
        
        int hNote = doc.getNoteHandle();
        String unid = doc.getUnid();

        StringBuffer xmlReq = new StringBuffer("<request>");
        xmlReq.append("<notesuidoc");
        xmlReq.append(" handle=\"" + handle + "\"");
        if(hNote != 0){
            xmlReq.append(" hnote=\"" + hNote + "\"");
        }
        if(unid != null){
            xmlReq.append(" unid=\"" + unid + "\"");
        }
        xmlReq.append(" type=\"" + type + "\"");
        if(cmd != null){
            xmlReq.append(" cmd=\"" + cmd + "\"");
        }
  
        xmlReq.append("></notesuidoc></request>");
        byte[][] responseAndError = new byte[2][];
        if(Display.getCurrent() == null){
            NotesDispatcherService.getInstance().sendMessage(xmlReq.toString(), responseAndError);
        }
        else {
            if(back){
                NotesDispatcherService.getInstance().sendMessageToBackgroundThread(xmlReq.toString(), responseAndError);
            }
            else {
                NotesDispatcherService.getInstance().sendMessageFromUIThread(xmlReq.toString(), responseAndError);
            }
        }
        
        return responseAndError;
    }
    
    /**
     * The element and attribute names are fixed per instance. Each element whose name equals
     * parent, ignoring case, adds its child attribute if that attribute is present and non-blank,
     * in document order, so duplicates are kept.
     */
    static class StringListReader extends SAXReader {
        
        private String parent;
        private String child;
        private List list;
                
        public StringListReader(String parent, String child, InputStream stream) throws ParserException {
            super(stream);
            this.parent = parent;
            this.child = child;
            list = new ArrayList();
        }

        public Object getResultObject()
        {
            return null;
        }

        public void startElement(String uri, String lName, String qName, Attributes atts) throws SAXException
        {

            String currElement;            
            if (qName.length() > 0){
                currElement = qName;
            }
            else {
                currElement = lName;
            }
            
            if(currElement.equalsIgnoreCase(parent)){
                String field = atts.getValue(child);
                if(field != null && field.trim().length() > 0){
                    list.add(field);
                }
            }
            
        }
        
       public List getList() {
           return list;
       }
    }

    
    /**
     * If several editnoteinfo elements hold a valid value, the last one wins; value stays null
     * until one is seen.
     */
    static class BooleanReader extends SAXReader {
        
        private Boolean value;
        private String name;
                
        public BooleanReader(String attrName, InputStream stream) throws ParserException {
            super(stream);
            this.name = attrName;
            value = null;
        }

        public Object getResultObject()
        {
            return null;
        }

        public void startElement(String uri, String lName, String qName, Attributes atts) throws SAXException
        {
            String currElement;            
            if (qName.length() > 0){
                currElement = qName;
            }
            else {
                currElement = lName;
            }
            
            if(currElement.equalsIgnoreCase("editnoteinfo")){
                String field = atts.getValue(name);
                if(field != null && field.length() > 0){
                       
                    if(field.equalsIgnoreCase("true")){
                        value = new Boolean(true);
                    }
                    else if(field.equalsIgnoreCase("false")){
                        value = new Boolean(false);
                    }
                }
            }
            
        }
        
       public Boolean getBoolean() {
           return value;
       }
    }

}
