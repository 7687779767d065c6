/*
 * SAX handler for the reply to a lifecycle request. It records the error and statusmsg attributes
 * from elements, and copies every other attribute of a response element into a Properties object.
 * The input stream is handed to SAXReader; after parsing, callers read the collected values
 * through the getters.
 */
package com.ibm.workplace.noteswc.cahandler;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;

import java.io.InputStream;
import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LifecycleResponseReader extends SAXReader {
	
	private static final String RESPONSE_ELEMENT="response";
	private static final String CALIFECYCLE_REQUEST_ELEMENT="managecalifecycle";
	private static final String ERROR="error";
	private static final String STATUS="statusmsg";
	/**
	 * "0" stands for no error reported; it is replaced only when an element carries an error
	 * attribute.
	 */
	private  String errorCode="0";
	private  String errorMessage;
	private Properties props;
	public LifecycleResponseReader(InputStream xml) throws ParserException {
		super(xml);    
	}  
	
	@Override
	public void startElement(String uri, String lName, String qName, 
						 		Attributes attributes) throws SAXException {

		// Any element other than managecalifecycle that has an error attribute overwrites both
		// values, so the last such element wins. A missing statusmsg leaves errorMessage null,
		// which getErrorMessage turns into "".
		if ((!qName.equalsIgnoreCase(CALIFECYCLE_REQUEST_ELEMENT)) && (attributes.getValue(ERROR) != null))
		{
			errorCode = attributes.getValue(ERROR);
			errorMessage = attributes.getValue(STATUS);
								
		}
		
		// Matches any element name beginning with "response". Each match replaces props, so only
		// the last one's attributes survive, with error and statusmsg left out.
		if (qName.startsWith(RESPONSE_ELEMENT)) {
			props = new Properties();
			String key = null;
			for(int i =0; i < attributes.getLength(); i++){
				key = attributes.getQName(i);
				if(key.equalsIgnoreCase(ERROR) || key.equalsIgnoreCase(STATUS));
				else props.setProperty(attributes.getQName(i), attributes.getValue(i));
			}	
			return;
		}
	}

	
	/**
	 * Null when no response element was seen.
	 */
	public Object getResultObject(){
		return props;
	}

	public String getErrorCode(){
		if (errorCode==null)
		{
			return "0";
		}
		return errorCode;
	}

	public String getErrorMessage(){
		if (errorMessage==null)
		{
			return "";
		}
		return errorMessage;
	}
	
	
}
