/*
 * Reads an openca XML request with SAX and keeps the attributes of its openca element, which
 * callers read through getters after parsing. startElement reshapes some values as it reads them:
 * it splits a hash prefix off the page, extracts a replica id embedded in the URL, and turns blank
 * strings into null. getUrl then rebuilds the URL to open by adding the launch URL as an encoded
 * launchUrl query property through appendProperty. The hash id is included in that launch URL
 * unless the shared s_noHashId switch is set.
 */
package com.ibm.workplace.notes.cahandler;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;
import com.ibm.workplace.notes.ipc.xml.util.Util;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses the openca request xml.
 */

public class OpenCARequest extends SAXReader {
    /**
     * Static, so a single setting applies to every request object at once.
     */
    static boolean s_noHashId = false;
	private String page;
	private String url;
	private String repId;
	private String externalUrl;
	private String frameset;
	private String launchUrl;
	private String hashId;
	private String defaultFrame;
	private String wctWndRefId;
	private String desktopEntry = null;
	private boolean openInNewWnd;
	private boolean isHomePage;
	private boolean isSpecificReplica = false;
    
	public String getPage(){
		return page;
	}
	public String getUrl() {
		if (url == null)
			return null;
		if (launchUrl == null)
			return url;
		String u = new String(url);
		int len = u.length();
		if (len == 0)
			return url;
		try {
			  String encodedLaunch = new String(launchUrl);
			  if (null != hashId) {
				if (false == s_noHashId) {
				  String val = hashId.trim();
				  if (val.length() > 0) {
					encodedLaunch = appendProperty(encodedLaunch,"hashId", val);
				  }
				}
			  }
			  // Encoding the whole launch value keeps its own ? and = from being read as
			  // parameters of the outer URL. The catch falls back to returning the plain url.
			  encodedLaunch = URLEncoder.encode(encodedLaunch, "UTF-8");
			  u = appendProperty(u, "launchUrl", encodedLaunch);
		} catch (UnsupportedEncodingException e) {
			  return url;
		}
        return u;
	}

	/**
	 * Constructs a SAXReader
	 */

    public OpenCARequest(InputStream xmlStream) throws ParserException {
        super(xmlStream);
    }

    /**
     * No result object is built; callers use the getters instead.
     */
    public Object getResultObject() { return null; }

    /**
     * Reads the attributes of the openca element.
     */


    public void startElement(String arg0, String lName, String qName, Attributes attributes) throws SAXException {
        String currElement;

        // Prefers the qualified name and falls back to the local one. Only an element named
        // openca, in any letter case, is read, and attribute names also match in any case.
        if (qName.length() > 0)
        	currElement = qName;
        else
        	currElement = lName;

     	if(0 == currElement.compareToIgnoreCase("openca")){
    		for(int i=0; i< attributes.getLength(); i++){
    			String attr = attributes.getQName(i);
        		if(attr.equalsIgnoreCase("page")){
                    page = attributes.getValue(i);

                    if (page != null) {
                    	page = page.trim();
                    	// Splits at the first underscore, so page ab_home gives hashId ab and page
                    	// home. Without an underscore, hashId stays unset.
                    	if (page.indexOf("_") != -1) {
                          hashId = page.substring(0, page.indexOf("_"));
                          page = page.substring(page.indexOf("_") + 1);
                    	}
					}
        		}
        		if (attr.equalsIgnoreCase("url")){
                    url = attributes.getValue(i);
                    if (null != url) {
                      if (url.indexOf("__") != -1) {
                        try {
                          repId = url.substring(url.indexOf("__") + 2);
                          repId = repId.substring(0, repId.indexOf("/"));

                        } catch (Throwable e) {
                          repId = "";
                        }
                      }
                    }
        		}
        		else if(attr.equalsIgnoreCase("externalurl")){
        			externalUrl = attributes.getValue(i);
        		}
        		else if(attr.equalsIgnoreCase("frameset")){
        			String value = attributes.getValue(i);
					frameset = Util.XMLDecode(value);
                  /**
                    * frameset=Contacts is mapped to the frameset name Contacts&Groups.
                    */
                  if (frameset.equalsIgnoreCase("Contacts"))
                  {
                	  frameset = "Contacts&Groups";
                  }
        		}
				else if (attr.equalsIgnoreCase("launchurl"))
				{
					launchUrl = attributes.getValue(i);
					if (null != launchUrl) {
						launchUrl = launchUrl.trim();
						// A blank launch URL counts as absent, so getUrl then returns the url
						// unchanged.
						if (0 == launchUrl.length()) {
							launchUrl = null;
						}
					}
				}
				else if (attr.equalsIgnoreCase("defaultframe"))
				{
					defaultFrame = attributes.getValue(i);
					/**
					 *  The frame name arrives XML-encoded so that spaces are kept; decode it here.
					 */
					defaultFrame = Util.XMLDecode(defaultFrame);
				}
                else if (attr.equalsIgnoreCase("opennewwnd"))
                {
                  // Only the value true, in any letter case, yields true; anything else, including
                  // a missing value, gives false.
                  openInNewWnd = new Boolean(attributes.getValue(i)).booleanValue();
                }
                else if (attr.equalsIgnoreCase("wctwndrefid"))
                {
                  wctWndRefId = attributes.getValue(i);
                }
				else if (attr.equalsIgnoreCase("homepage"))
				{
					// The attribute's presence alone sets this flag, whatever its value, so
					// homepage="false" still gives true. specificreplica works the same way.
					isHomePage = true;
				} else if (attr.equalsIgnoreCase("specificreplica")) {
                    isSpecificReplica = true;
                }else if(attr.equalsIgnoreCase("de")){		//received desktop entry
        			desktopEntry = attributes.getValue(i);
        			if(desktopEntry != null){
        				desktopEntry = desktopEntry.trim();
        				// A blank desktop entry is stored as null.
        				if(desktopEntry.length()==0){
        					desktopEntry=null;
        				}
        			}

			}
    		}
    	}
	}

	public String getHashId()
	{
		return this.hashId;
	}


	public String getRepId()
	{
		return this.repId;
	}

	public String getExternalUrl()
	{
		return this.externalUrl;
	}

	public String getFrameset()
	{
		return this.frameset;
	}

	public String getDefaultFrame()
	{
		return this.defaultFrame;
	}

	public boolean getIsOpenInNewWindow()
	{
		return this.openInNewWnd;
	}

	public String getWindowReferenceId()
	{
		return this.wctWndRefId;
	}
	public boolean isHomePage()
	{
		return this.isHomePage;
	}

	/**
	 * An empty base is returned unchanged with nothing appended. Otherwise trailing slashes and
	 * backslashes are stripped, and the property is joined with & if a ? appears after the first
	 * character, else with ?. For example, base a/b/, name k and value v give a/b?k=v.
	 */
	private String appendProperty(String base, String name, String val) {
		String u = new String(base);
		int len = u.length();
		if (len == 0)
		return u;
		while (u.endsWith("/") || u.endsWith("\\")) {
			len--;
			u = u.substring(0, len);
		}
		int index = u.indexOf("?");
		if(index>0)
			u += "&";
		else
		u += "?";
		u += name + "=" + val;
		return u;
	}
    public boolean isSpecificReplica() {
    	return isSpecificReplica;
    }
    /**
     * Lets a caller set the flag after parsing, overriding whatever the attribute gave.
     */
    public void setSpecificReplica(boolean isSpecificReplica) {
    	this.isSpecificReplica = isSpecificReplica;
    }

	public String getDesktopEntry(){
	return desktopEntry;
	}

}
