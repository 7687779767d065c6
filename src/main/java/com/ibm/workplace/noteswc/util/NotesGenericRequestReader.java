/*
 * SAX reader that copies attributes of a genericrequest element, matched case-insensitively, into
 * fields that callers read through the getters after parsing. The type attribute decides which
 * other attributes are read, so attribute order matters. Attributes that come before type are
 * checked while the type is still 0 and are ignored. getResultObject returns null, so results come
 * only through the getters.
 */
package com.ibm.workplace.noteswc.util;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;

import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NotesGenericRequestReader extends SAXReader {
	
	//Member variables
	private int 	_requestType = 0;
	/**
	 * Set only when the type is 1 and a shellhandle attribute follows it.
	 */
	private int 	_shellHandle = 0;
	private String 	_wndRefID = null;
	private boolean _busyState;
	/**
	 * Set only when busystate was already read as true before windowhandle.
	 */
	private int 	_nativeFocusHwnd;
	private int 	_pageType = 0;

	//Application specific Constants
	private static final String GENERIC_REQUEST_STR = "genericrequest";
	private static final String TYPE_STR = "type";
	private static final String SHELL_HANDLE_STR = "shellhandle";
	private static final String WCT_WINDREF_STR = "wctwndrefid";
	private static final String BUSY_STATE_STR = "busystate";
	private static final String WINDOW_HANDLE_STR = "windowhandle";
	private static final String OPEN_PAGE_TYPE_STR = "pagetype";
	
	/**
	 * Values expected in the type attribute; the handler dispatches on these.
	 */
	public static final int OPEN_IN_NEW_WINDOW = 1;
	public static final int BLOCKING_BUSY_STATE = 2;
	public static final int OPEN_DISCOVER_PAGE = 4;
	public static final int OPEN_UPDATES_PAGE = 5;

	
	/**
	 * Constructor.
	 */
	public NotesGenericRequestReader(InputStream input) throws ParserException {
		super(input);	
	}
	
	public Object getResultObject() {
		return null;
	}
	
	@Override
	public void startElement(String uri, String lName, String qName, Attributes attributes) throws SAXException {
		String currElement;
		// Prefers the qualified name and falls back to the local name when qName is empty.
		if(qName.length() > 0)
			currElement = qName;
		else
			currElement = lName;
		
		// Every other element is ignored, so a document without genericrequest leaves all fields
		// at their defaults.
		if(currElement.compareToIgnoreCase(GENERIC_REQUEST_STR) == 0) {
			for(int i = 0; i < attributes.getLength(); i++) {
				String attr = attributes.getQName(i);
				if(attr.equalsIgnoreCase(TYPE_STR)) {
					// A non-numeric value throws NumberFormatException out of startElement.
					this.setRequestType((Integer.parseInt(attributes.getValue(i))));  
				} else if(this.getRequestType() ==  OPEN_IN_NEW_WINDOW) {
					if(attr.equalsIgnoreCase(SHELL_HANDLE_STR))
						this.setShellHandle(Integer.parseInt(attributes.getValue(i))); 
					else if(attr.equalsIgnoreCase(WCT_WINDREF_STR)){
						this.setWndRefID(attributes.getValue(i));
					}
				} else if(this.getRequestType() ==   BLOCKING_BUSY_STATE) {
					if(attr.equalsIgnoreCase(BUSY_STATE_STR))
						this.setBusyState(Boolean.valueOf(attributes.getValue(i))); 
					else if (this.getBusyState() && attr.equalsIgnoreCase(WINDOW_HANDLE_STR)) {
						this.setNativeFocusHwnd(Integer.parseInt(attributes.getValue(i))); 
					}
				} else { // do nothing
					
				}
			}
		}
	}
	
	private void setNativeFocusHwnd(int hwnd) {
		this._nativeFocusHwnd = hwnd;
	}
	
	public int getNativeFocusHwnd() {
		return _nativeFocusHwnd;
	}
	
	private void setBusyState(boolean busyState) {
		this._busyState = busyState;
	}
	
	public boolean getBusyState() {
		return _busyState;
	}
	
	public int  getRequestType() {
		return _requestType;
	}

	public void setRequestType(int i) {
		_requestType = i;
	}
	
	public int getShellHandle(){
		return _shellHandle;
	}
	
	public void setShellHandle(int i){
		_shellHandle = i;
	}

	public String getWndRefID() {
		return _wndRefID;
	}

	public void setWndRefID(String refID) {
		_wndRefID = refID;
	}

};
