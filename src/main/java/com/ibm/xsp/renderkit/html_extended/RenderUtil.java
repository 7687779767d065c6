/*
 * Static helpers for HTML renderers: element-name constants, lenient boolean reading,
 * null-skipping attribute output and link rewriting. writeLinkAttribute and formatLinkRef share
 * one path. A relative link starting with "/" but not with the request context path first goes
 * through the view handler's resource URL. It is then encoded as an action URL when it targets an
 * .xsp page, otherwise as a resource URL. Links containing the global resource prefix go straight
 * to resource encoding, and absolute URLs skip encoding entirely.
 */
package com.ibm.xsp.renderkit.html_extended;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.util.FacesUtil;

import java.io.IOException;

import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Utility methods
 */
public class RenderUtil {
	//html table
	public static final String TABLE = "table"; //$NON-NLS-1$
	public static final String THEAD =  "thead";//$NON-NLS-1$
	public static final String TFOOT = "tfoot";//$NON-NLS-1$
	public static final String HEADER_ROW = "th";//$NON-NLS-1$
	public static final String TABLE_ROW = "tr";//$NON-NLS-1$
	public static final String TABLE_CELL = "td";//$NON-NLS-1$
	public static final String ROWSPAN = "rowspan";//$NON-NLS-1$
	public static final String COLSPAN = "colspan";//$NON-NLS-1$
	public static final String SPAN = "span";//$NON-NLS-1$
	public static final String DIV = "div";//$NON-NLS-1$

	/**
	 * Only String and Boolean inputs are read; a String is true only for "true" in any case, and
	 * null or any other type such as Integer yields false.
	 */
	public static boolean getBooleanValue(Object object) {

        boolean bool = false;
        if (object != null) {
            if (object instanceof String) {
                bool = Boolean.parseBoolean(object.toString());
            } else if (object instanceof Boolean) {
                bool = ((Boolean) object).booleanValue();
            }
        
        }
        return bool;
    }

	// Short cut utility methods.
	/**
	 * Write out the attrValue when it is not null
	 */
    public static void writeAttribute(ResponseWriter writer, String attrName, Object attrValue)
			throws IOException {
    	// A null value writes nothing, so the attribute is omitted rather than rendered as "null";
    	// attrName doubles as the component property name.
    	if(attrValue!=null) {
    		writer.writeAttribute(attrName, attrValue.toString(), attrName);
    	}
    }

	/**
	 * value must be non-null; the check ignores everything from the first '?' onward.
	 */
	public static boolean isXspUrl(String value) {
        int pos = value.indexOf('?');
        if(pos < 0) {
            return value.endsWith(".xsp"); //$NON-NLS-1$
        }
        // Steps back four characters so ".xsp" must end exactly at the '?': for "page.xsp?x=1",
        // '?' is at 8, pos becomes 4 and indexOf(".xsp",4) is 4, so true; "a?b" gives -3 and
        // returns false.
        pos = pos - ".xsp".length(); //$NON-NLS-1$
        if(pos < 0) {
            return false;
        }
        return value.indexOf(".xsp",pos)==pos; //$NON-NLS-1$
    }
	
    /**
     * Verify if a URL has a request parameter specific
     * 
     * @param surl
     *            url to parse
     * @param parameterName
     *            name of the request parameter to search for
     * @return true if the parameterName is found in the url, false otherwise
     */
     public static boolean containsRequestParameter(String surl, String parameterName) {

        boolean returnVal = false;
        if (StringUtil.isNotEmpty(surl)) {
            // Matching is case-insensitive; parameterName must be non-null or toLowerCase throws.
            surl = surl.toLowerCase();
            parameterName = parameterName.toLowerCase();

            char[] surlCharOld = surl.toCharArray();
            int startIdx = surl.indexOf('?');
            if (startIdx != -1) {
                // Only the first match after the '?' is examined.
                int foundIdx = surl.indexOf(parameterName,startIdx);
                if (foundIdx != -1) {
                    int afterIdx = foundIdx + parameterName.length();
                    // A match counts as a name only when directly preceded by the '?' itself or by
                    // '&'.
                    boolean isParamStart = (((foundIdx - 1) == startIdx) && (surlCharOld[foundIdx - 1] == '?')) || (surlCharOld[foundIdx - 1] == '&');
                    // It must also be followed by '&', '=' or the end of the string: "?login" and
                    // "?a=1&login=x" match, "?loginx=1" does not.
                    if ((afterIdx < surl.length()) && isParamStart && ((surlCharOld[afterIdx] == '&') || (surlCharOld[afterIdx] == '='))) {
                        return true;
                    } else {
                        if ((afterIdx >= surl.length()) && isParamStart) {
                            return true;
                        } else {
                            returnVal = false;
                        }
                    }
                } else {
                    returnVal = false;
                }
            }
        }
        return returnVal;
    }

    /**
     * Creates the absolute link in the local server against the web context
     */
    public static void writeLinkAttribute(FacesContext context, ResponseWriter writer, String link)  throws IOException {
    	if(link==null) {
    		return;
    	}
    	// Normalization runs before the absolute check, so its output decides which branch
    	// applies.
    	link = FacesUtil.normalizeLinkForBots(context, link);
    	if(!FacesUtil.isAbsoluteUrl(link)) {
            if (!isGlobalResourceUri(link)) {
                // "/x" with context "/app" is prefixed by the view handler; "/app/x" is left as
                // is.
                if (link.startsWith("/") && !link.startsWith(context.getExternalContext().getRequestContextPath())) {
                    link = context.getApplication().getViewHandler().getResourceURL(context, link);
                }
                // Links carrying a login or logout parameter are action-encoded like XSP pages.
                if (isXspUrl(link) || containsRequestParameter(link, "login") || containsRequestParameter(link, "logout")) { //$NON-NLS-1$ //$NON-NLS-2$
                    link = context.getExternalContext().encodeActionURL(link);
                } else {
                    link = context.getExternalContext().encodeResourceURL(link);
                }
            } else {
                link = context.getExternalContext().encodeResourceURL(link);
            }
        }
    	// Special case for # links
    	if(link.startsWith("#")) { //$NON-NLS-1$
    		writer.writeAttribute("href", link, "href"); //$NON-NLS-1$ //$NON-NLS-2$
    	} else {
    		writer.writeURIAttribute("href", link, "href"); //$NON-NLS-1$ //$NON-NLS-2$
    	}
    }

    /**
     * Returns the link instead of writing it; unlike writeLinkAttribute it skips bot normalization
     * and the login/logout check, and returns null unchanged.
     */
    public static String formatLinkRef(FacesContext context, String link)  throws IOException {
        if(link!=null && !FacesUtil.isAbsoluteUrl(link)) {
            if(!isGlobalResourceUri(link)) {
	            if (link.startsWith("/") && !link.startsWith(context.getExternalContext().getRequestContextPath())) { //$NON-NLS-1$
	                link = context.getApplication().getViewHandler().getResourceURL(context, link);
	            }
	            
	            if(isXspUrl(link)) {
                    link = context.getExternalContext().encodeActionURL(link);
                } else {
                    link = context.getExternalContext().encodeResourceURL(link);
                }
        	} else {
        		link = context.getExternalContext().encodeResourceURL(link);
        	}
        }
        return link;
	
    }

    /**
     * The prefix may appear anywhere in value, not only at its start.
     */
    private static boolean isGlobalResourceUri(String value) {
        if(value.indexOf("/.ibmxspres/")>=0) { //$NON-NLS-1$
            return  true;
        }
		return false;
	}

}
