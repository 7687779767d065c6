/*
 * Shows prompts by sending an XML request to the Notes IPC dispatcher service and parsing the XML
 * reply into a String, Integer or String array. A lazily created instance looks up
 * IDispatcherService in the OSGi registry when it is constructed; if no service is found, prompt
 * logs a warning and returns null. prompt must run on an SWT UI thread. It builds a request
 * element holding a showprompt element with optional default and values children, sends it, and
 * hands the first reply buffer to PromptResponse.
 */
package com.ibm.xsp.rcp.preferences;

import com.ibm.workplace.notes.ipc.IDispatcherService;
import com.ibm.workplace.notes.ipc.xml.exporter.XMLExporter;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;
import com.ibm.xsp.rcp.RcpLogger;
import com.ibm.xsp.rcp.RcpPlugin;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An utility class for prompting values from the user.
 */
class Prompter {
    // Dispatcher service used to send the prompt requests
    IDispatcherService _notesDispatcherService = null;
    
    /**
     * Created on the first getInstance call and reused on later calls.
     */
    private static Prompter instance = null;
    
    protected static Prompter getInstance() {
        if (instance==null) {
            instance = new Prompter();
        }
        return instance;
    }
    
    private Prompter() {
        BundleContext ctx = RcpPlugin.getBundleContext();
        ServiceReference servRef = ctx.getServiceReference( IDispatcherService.class.getName() );
        // When no service is registered, _notesDispatcherService stays null; this instance does
        // not look the service up again.
        if ( servRef != null ){
            _notesDispatcherService = (IDispatcherService) ctx.getService( servRef );
        }
    }
    
    private static final int TYPE_STR = 0;
    private static final int TYPE_NUM = 1;
    private static final int TYPE_LST = 2;
    
    /**
     * Displays a prompt dialog
     * 
     * @param type the type of prompt: PROMPT_OK, PROMPT_YESNO, etc.
     * @param title the title of the dialog box
     * @param prompt the prompt to display in the box
     * @param defaultValue the default to show
     *                  Can be a string or an array of strings
     * @param values  a list of strings (for combo-boxes)
     * @return A string or string array with the resulting value
     */
    
    public Object prompt(int type, String title, String prompt, Object defaultValue, String[] values) {
        // Display.getCurrent is null off the UI thread, so callers on other threads get SWT's
        // invalid-thread-access error.
        if (Display.getCurrent() == null) {
            throw new SWTException(SWT.ERROR_THREAD_INVALID_ACCESS);
        }
        
        if ( _notesDispatcherService == null ) {
            if (RcpLogger.RCP.isWarnEnabled()) {
                RcpLogger.RCP.warn("Error  - dispatch service for prompt", new Object[0]);
            }
            return null;
        }
        
        // ok, build the command
        StringBuffer xml = new StringBuffer("<request><showprompt");
        // Title and prompt are XML-escaped and omitted when null. For example, type 2 with title
        // 'T' gives a showprompt element with title="T" and type="2".
        if (title != null) {
            xml.append(" title=\"");
            xml.append(XMLExporter.encodeXML(title));
            xml.append("\"");
        }
        if (prompt != null) {
            xml.append(" prompt=\"");
            xml.append(XMLExporter.encodeXML(prompt));
            xml.append("\"");
        }
        
        xml.append(" type=\"");
        xml.append(type);
        xml.append("\"");
        xml.append(">");
        
        if (defaultValue!=null)
            xml.append( getArrayXML("default", defaultValue));
        
        if (values!=null)
            xml.append( getArrayXML("values", values));
            
        xml.append("</showprompt></request>");
        
        // The service fills this array, and only data[0], the reply XML, is read below.
        byte[][] data = new byte[2][];
        
        // send the message
        // if on the UI thread, use sendMessageFromUIThread, other send Message
        if(Display.getCurrent() != null ){
            _notesDispatcherService.sendMessageFromUIThread(xml.toString(), data);
        } else {
            _notesDispatcherService.sendMessage(xml.toString(), data);
        }
        
        // ret stays null when parsing the reply fails.
        Object ret = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream( data[0] );
            PromptResponse resp =  new PromptResponse( bais );
            resp.Parse();
            ret = resp.getResultObject();
        } catch (ParserException e1) {
            e1.printStackTrace();
        }
        
        return ret;
    }
    
    
    /**
     * Generate XML for the given value or Object[]
     */
    private String getArrayXML(String name, Object onb) {
        // A single value gives an element such as default with type="string" and value="x". An
        // Object[] gives type="array" with one item child per element. Every value is written
        // through toString() and XML-escaped.
        Object[] ob = null;
        StringBuffer xml = new StringBuffer("<");
        xml.append(name);
        xml.append(" type=\"");
        
        if(onb instanceof Object[]){
            // multiple values
            xml.append("array");
            ob = (Object[]) onb;
        } else {
            // single value
            xml.append("string");
            xml.append("\"");
            xml.append(" value=\"");
            xml.append(XMLExporter.encodeXML(onb.toString()));
        }
        // Closes the type attribute in the array case or the value attribute in the single-value
        // case.
        xml.append("\"");
        xml.append(">");
        
        if ( ob != null ) {
            for (int i=0;i<ob.length;i++) {
                xml.append("<item");
                xml.append(" value=\"");
                xml.append(XMLExporter.encodeXML(ob[i].toString()));
                xml.append("\"");
                xml.append(">");
                xml.append("</item>");
            }
        }
        
        xml.append("</");
        xml.append(name);
        xml.append(">");
        return  xml.toString();
    }
    
    
    /**
     * a class to parse the result from the dispatch service
     */
    static class PromptResponse extends SAXReader {
        /**
         * Stays a string result until a prompt element carries a type attribute that says
         * otherwise.
         */
        private int type = TYPE_STR;
        private String value = null;
        private List<String> list = new ArrayList<>();
        
        public PromptResponse(InputStream in) throws ParserException {
            super(in);
        }
        
        public Object getResultObject() {
            // A list reply yields a String[], even when there are no items. Otherwise a missing
            // value gives null, and a number type parses value with new Integer, which throws
            // NumberFormatException on non-numeric text.
            if (type==TYPE_LST) {
                return list.toArray( new String[list.size()] );
            }
            else if (value==null) {
                return null;
            }
            else if (type==TYPE_NUM) {
                return new Integer(value);
            }
            return value;
        }

        public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
            // qName is used when the parser supplies one, otherwise localName; element names are
            // compared ignoring case.
            String name = qName.length()>0 ? qName : localName;
            if (name.equalsIgnoreCase("prompt")) {
                // value is overwritten by each prompt element, and a missing type attribute keeps
                // the previous type.
                this.value = atts.getValue("value");
                String sType = atts.getValue("type");
                if (sType!=null) {
                    if (sType.equals("number")) {
                        type = TYPE_NUM;
                    }
                    else if (sType.equals("list")) {
                        type = TYPE_LST;
                    }
                    else {
                        type = TYPE_STR;
                    }
                }
            }
            else if (name.equalsIgnoreCase("item")) {
                // Item elements add to the list wherever they appear, and items without a value
                // are skipped.
                String value = atts.getValue("value");
                if (value!=null) {
                    list.add(value);
                }
            }
        }
    }

}
