/*
 * Collects the attributes of a failover request document into public fields as a SAX parser
 * reports each element start, so callers read the fields directly instead of a result object.
 * Elements are handled only after a request root has been seen. After that, failover, failback,
 * reload and updatepageid elements each set their own flag or values. Element and attribute names
 * match case-insensitively, and unlisted attributes are ignored.
 */
package com.ibm.workplace.noteswc.transaction;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;

import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class NotesFalioverReader extends SAXReader {
	
	/**
	 * Defaults kept when the attribute is absent are 1 for the dialog, -1 for hold, and an empty
	 * headless database id rather than null.
	 */
	public int _showDialog = 1;
	public String _headlessDbId="";
	public String _transactionID;
	public String _serverName;
	public String _pageID;
	public boolean _isFailBack;
	public boolean _isReload;
	public String _desktopEntry;
	public boolean _isUpdatePageID;
	public int _hwnd;
	public String _newNrpcUrl;
	public String _newHashId;
	public String _replicaId;
	/**
	 * The request element sets this flag, and until then every other element is ignored, so
	 * elements that come before request leave their fields at the defaults.
	 */
	private boolean _parsedRoot;
        public String _frameSet;
	public int hwnd;
	public int _holdFailback = -1;
	
	private static final String REQUEST = "request";
	private static final String HEADLESSDBID = "headlessdbid";
	private static final String PAGEID = "pageid";
	private static final String OLD_PAGEID = "oldpageid";
	private static final String NEW_HASHID = "newhashid";
	private static final String NEW_NRPC_URL = "newurl";
	private static final String REPLICAID = "replicaid";
	private static final String FAILOVER = "failover";
	private static final String FAILBACK = "failback";
	private static final String HWND = "hwnd";
	private static final String SERVER = "server";
	private static final String TRANSACTIONID = "transactionid";
	private static final String FRAMESET = "frameset";        
	private static final String UPDATEPAGEID = "updatepageid";
	private static final String DESKTOP_ENTRY = "de";
	private static final String RELOAD = "reload";
	private static final String HOLD_FAILBACK = "hold";
	private static final String SHOW_DIALOG = "showdialog";
	
	public NotesFalioverReader(InputStream in) throws ParserException {
		super(in);
	}

	/**
	 * Always null, because the parsed values live in the public fields.
	 */
	public Object getResultObject() {
		return null;
	}


	public void startElement(String uri, String lName, String qName, Attributes attributes) throws SAXException{
		String currElement;
		// The qualified name is used when the parser fills it, otherwise the local name.
		if ( qName.length() > 0 )
			currElement = qName;
		else
			currElement = lName;
		if ( currElement.equalsIgnoreCase(REQUEST) ) {
			_parsedRoot = true;
			for ( int i = 0; i < attributes.getLength(); i++ ) {
				qName = attributes.getQName(i);
				if ( qName.equalsIgnoreCase(HEADLESSDBID) ) {
					_headlessDbId = attributes.getValue(i);
				} 
			}
		} else if ( currElement.equalsIgnoreCase(FAILOVER) && _parsedRoot ) {
			for ( int i = 0; i < attributes.getLength(); i++ ) {
				qName = attributes.getQName(i);
				if ( qName.equalsIgnoreCase(HWND) ) {
					String hwnd = attributes.getValue(i);
					// Integer.parseInt throws NumberFormatException for a non-numeric value, and
					// it leaves startElement as that exception rather than a SAXException; the
					// same holds for showdialog and hold.
					if ( hwnd != null )
						_hwnd = Integer.parseInt(hwnd);
				} else if ( qName.equalsIgnoreCase(SERVER) ) {
					// Failover and failback both write _serverName and _transactionID, so when a
					// document carries both, whichever element comes later wins.
					_serverName = attributes.getValue(i);
				} else if ( qName.equalsIgnoreCase(TRANSACTIONID) ) {
					_transactionID = attributes.getValue(i);
				} else if ( qName.equalsIgnoreCase(SHOW_DIALOG) ) {
					String showDialog = attributes.getValue(i);
					if ( showDialog != null ) {
						_showDialog = Integer.parseInt(showDialog);
					}
				}
			}
		} else if ( currElement.equalsIgnoreCase(FAILBACK) && _parsedRoot )  {
			// Example: <request headlessdbid="db1"><failback server="srv" hold="1"/></request>
			// leaves _headlessDbId "db1", _isFailBack true, _serverName "srv" and _holdFailback 1.
			// A headlessdbid on failback overrides the one on request.
			_isFailBack = true;
			for ( int i = 0; i < attributes.getLength(); i++ ) {
				qName = attributes.getQName(i);
				if ( qName.equalsIgnoreCase(SERVER) ) {
					_serverName = attributes.getValue(i);
				} else if ( qName.equalsIgnoreCase(TRANSACTIONID) ) {
					_transactionID = attributes.getValue(i);
				} else if ( qName.equalsIgnoreCase(HEADLESSDBID) ) {
					_headlessDbId = attributes.getValue(i);
				}  
				else if ( qName.equalsIgnoreCase(HOLD_FAILBACK) ) {
					String holdFailback = attributes.getValue(i);
					if ( holdFailback != null ) {
						_holdFailback = Integer.parseInt(holdFailback);
					}
				}
			}
		} else if ( currElement.equalsIgnoreCase(RELOAD) && _parsedRoot ) {
			_isReload = true;
			for ( int i = 0; i < attributes.getLength(); i++ ) {
				qName = attributes.getQName(i);
				if ( qName.equalsIgnoreCase(PAGEID) ) {
					_pageID = attributes.getValue(i);
				} else if ( qName.equalsIgnoreCase(DESKTOP_ENTRY) ) {
					_desktopEntry = attributes.getValue(i);
				}
			}
		} else if ( currElement.equalsIgnoreCase(UPDATEPAGEID) && _parsedRoot ) {
			_isUpdatePageID = true;
			for ( int i = 0; i < attributes.getLength(); i++ ) {
				qName = attributes.getQName(i);
				if ( qName.equalsIgnoreCase(OLD_PAGEID) ) {
					// Reload and updatepageid share _pageID and _desktopEntry, but here the page
					// id comes from the oldpageid attribute rather than pageid.
					_pageID = attributes.getValue(i);
				} else if ( qName.equalsIgnoreCase(DESKTOP_ENTRY) ) {
					_desktopEntry = attributes.getValue(i);
				} else if ( qName.equalsIgnoreCase(NEW_HASHID) ) {
					_newHashId = attributes.getValue(i);
				} else if ( qName.equalsIgnoreCase(NEW_NRPC_URL) ) {
					_newNrpcUrl = attributes.getValue(i);
				} else if ( qName.equalsIgnoreCase(REPLICAID) ) {
					_replicaId = attributes.getValue(i);
                                } else if ( qName.equalsIgnoreCase(FRAMESET) ) {
					_frameSet = attributes.getValue(i);
                                }                           
			}
		} 
	} // end of startElement

}
