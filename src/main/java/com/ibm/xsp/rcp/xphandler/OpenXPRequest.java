package com.ibm.xsp.rcp.xphandler;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;

import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class parses an IPC request in XML format.
 * XML Format:
 * 		<openxp Page="pagename", url="url", viewtitle="title">
 *
 */
public class OpenXPRequest extends SAXReader {
	static boolean s_noHashId = false;
	// Parser handlers values
	private String page;

	/**
	 * 
	 * @return name of the page to open
	 */
	public String getPage() {
		return page;
	}

	/**
	 * Database string for XPages. format "domino urls"
	 */
	private String url;

	/**
	 * Replica ID string
	 */
	private String repId;

	/**
	 * 
	 * @return url of the XPage to open
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param stream
	 * @throws ParserException
	 */
	public OpenXPRequest(InputStream stream) throws ParserException {
		super(stream);
	}

	/**
	 * 
	 * @param uri
	 * @param localName
	 * @param qname
	 * @param atts
	 * @exception SAXException
	 */
	public void startElement(String uri, String localName, String qname,
			Attributes atts) throws SAXException {
		String element;
		if (qname.length() > 0) {
			element = qname;
		} else {
			element = localName;
		}

		// Only the "openxp" element is read, and its name is matched case-insensitively; its
		// attributes are matched the same way.
		if (element.compareToIgnoreCase("openxp") == 0) {
			for (int i = 0; i < atts.getLength(); i++) {
				String key = atts.getQName(i);
				// Page name, optionally prefixed with a hash id and '_'
				if (key.equalsIgnoreCase("page")) {
					page = atts.getValue(i);
					if ( page != null ) {
						page = page.trim();
						// "abc_Main" sets hashId "abc" and page "Main"; only the first '_' splits,
						// so "a_b_c" gives page "b_c".
						if ( page.indexOf("_") != -1) {
							hashId = page.substring(0, page.indexOf("_"));
							page = page.substring(page.indexOf("_") + 1);
						}
					}
				}
				if (key.equalsIgnoreCase("url")) {
					url = atts.getValue(i);
					// The replica id is the text between the first "__" and the next '/'; when no
					// '/' follows, substring throws and the id becomes "".
					if ( url != null && url.indexOf("__") != -1) {
						try {
							repId = url.substring(url.indexOf("__") + 2);
							repId = repId.substring(0, repId.indexOf("/"));
						} catch (Throwable ex) {
							repId = "";
						}
					}
					// Throws NullPointerException when the url attribute has no value.
					if (url.indexOf("?OpenXPage")  < 0) {
						// A url without "?OpenXPage" gets it appended with '?', even when it
						// already has a query string.
						url += "?OpenXPage";
					}
				}
				else if (key.equalsIgnoreCase("viewtitle")) {
					title = atts.getValue(i);
				}
				
				else if (key.equalsIgnoreCase("opennewwnd")){
					openInNewWindow = Boolean.valueOf(atts.getValue(i));
				}
				
				else if (key.equalsIgnoreCase("openindesigner")){
					canOpenInDesigner = Boolean.valueOf(atts.getValue(i));
				}
			}
		}

	}

	private String title;
	private String hashId;
	private boolean openInNewWindow = false;
	private boolean canOpenInDesigner = false;

	/**
	 * 
	 * @return a String for a hash id to be used in the tab id
	 */
	public String getHashId() {
		return hashId;
	}

	/** 
	 * 
	 * @return a String for a tab title (DB title) or server title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * "db.nsf//" with "a","1" gives "db.nsf?a=1"; a later property on a string that already has
	 * '?' uses '&'. An empty spec is returned unchanged.
	 */
	private String appendProperty(String urlSpec, String key, String value) {
		String file = new String(urlSpec);

		int fileLength = file.length();

		if (fileLength != 0) {
			// Removing trailing slashes and backslashes
			while (file.endsWith("/") || file.endsWith("\\")) {
				fileLength--;
				file = file.substring(0, fileLength);
			}

			String separator;
			// A '?' at index 0 does not count as an existing query, so "?" is used again.
			if (file.indexOf("?") > 0)
				separator = "&";
			else
				separator = "?";

			file += separator + key + "=" + value;
		}
		return file;
	}

	public Object getResultObject() {
		return null;
	}

	/**
	 * @return whether the XPage should be opened in a new window
	 */
	public boolean getOpenInNewWindow(){
		return openInNewWindow;
	}
	
	
	public boolean getCanOpenInDesigner(){
		return canOpenInDesigner;
	}

}
