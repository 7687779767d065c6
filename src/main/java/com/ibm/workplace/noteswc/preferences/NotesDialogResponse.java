/*
 * Reads a Notes reply stream through the SAXReader base and keeps the window handle and the result
 * code found on a Dialog element. Both values stay 0 when no such element appears.
 */
package com.ibm.workplace.noteswc.preferences;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;

import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NotesDialogResponse extends SAXReader
{  
	public int gethwndNative() { return m_hwndNative; }
	public int getResult() { return m_result; }

    public NotesDialogResponse(InputStream is) throws ParserException 
    {
    	super(is);
    }
    

	public Object getResultObject()
	{
		return null;
	}
		
		
		

	 public void startElement(String uri, String lName, String qName, Attributes atts) throws SAXException 
	 {
	        String currElement = null;
	        // Uses the qualified name when the parser supplies one, else the local name.
	        if(qName.length() > 0)
	        	currElement = qName;
	        else {
	        	currElement = lName;
	        }
	        
	        if ( currElement.compareToIgnoreCase("Dialog") == 0)
	        {
		        // Both attributes are read as decimal; a missing or non-numeric value makes
		        // parseInt throw NumberFormatException, and a later Dialog element overwrites an
		        // earlier one.
		        m_hwndNative = Integer.parseInt(atts.getValue("hWnd"));
		        m_result = Integer.parseInt(atts.getValue("result"));
	        }	        
	 }
	 
	   private int m_hwndNative;
	   private int m_result;	 


}
