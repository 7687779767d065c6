package com.ibm.xsp.http;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.acf.StripTagsProcessor;
import com.ibm.xsp.extsn.ExtsnLogger;
import com.ibm.xsp.extsn.ResourceHandler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class MimeMultipart implements IMimeMultipart, Serializable {	
	private String itemName;
	private HashMap<String, MimePart> mimeParts;
	private HtmlWrapper htmlValue;

	/**
	 * Keeps the HTML form of a MIME value so it can be retained and compared.
	 */
	public static class HtmlWrapper implements Serializable {
		String i_html;
		
		public HtmlWrapper(String str) {
			i_html = str;
		}
		public String getHTML() {
			return i_html;
		}
		public int getLength() {
			return (null != i_html) ? i_html.length(): 0;
		}
		public boolean isSameAs(IMimeMultipart mimeField) {
			// A null HTML value counts as the same only as a null field.
			if (null == i_html) {
				return (null == mimeField);
			}
			if (null == mimeField) {
				return false;
			}
			// Length is compared first so that differing values skip the full string comparison.
			if (getLength() != mimeField.getContentLength()) {
				return false;
			}
			String fromMime = mimeField.getHTML();
			return (i_html.compareTo(fromMime) == 0) ? true : false;
		}
	}
	private boolean isConvertedHTML = false;

	/*
	*   This constructor is a "default" for using HTML as the retain value for Mime based types.
	*/
	public MimeMultipart(Object htmlValue) {
		if (htmlValue instanceof String) {
			 this.htmlValue = new HtmlWrapper((String)htmlValue);
		} else {
			this.htmlValue = (null != htmlValue) 
				? new HtmlWrapper(htmlValue.toString()) : new HtmlWrapper(null);
		}
	}
	/**
	 * May return null when built from a null value.
	 */
	public String toString() {
		return htmlValue.getHTML();
	}
	/*
	 *   Always return 0 if there's no data available, if there's a field we know of
	 *   return the content length of that - else try and get the HTML if available and
	 *   give us the length of that.
	 */
	public long getContentLength() {
		long ret = 0;
		// Once mimeParts is non-null, the HTML length is ignored, even when the map is empty and
		// the result is 0.
		if (null != mimeParts) {
			if (mimeParts.size() > 0) {
				Iterator<String> it = mimeParts.keySet().iterator();
				while (it.hasNext()) {
					MimePart sub = mimeParts.get(it.next());
					ret += sub.getLength();
				}
			}
		} else {
			if (null != htmlValue) {
				ret = htmlValue.getLength();
			}
		}
		return ret;
	}
	public String getItemName() {
		return itemName;
	}
	public long[] getMimeLengths() {
		long[] ret;
		// The three array getters walk the same HashMap key order, so their indexes line up while
		// the map is unchanged. No map or an empty one gives null, not an empty array.
		if (null == mimeParts || mimeParts.size() == 0) {
			ret = null;
		} else {
			ret = new long[mimeParts.size()];
			Iterator<String> it = mimeParts.keySet().iterator();
			for(int i=0; it.hasNext(); i++) {
				ret[i] = mimeParts.get(it.next()).getLength();
			}
		}
		return ret;
	}
	public IMimePart[] getMimeParts() {
		IMimePart[] ret;
		if (null == mimeParts || mimeParts.size() == 0) {
			ret = null;
		} else {
			ret = new IMimePart[mimeParts.size()];
			Iterator<String> it = mimeParts.keySet().iterator();
			for(int i=0; it.hasNext(); i++) {
				ret[i] = mimeParts.get(it.next());
			}
		}
		return ret;
	}
	public String[] getMimeTypes() {
		String[] ret;
		if (null == mimeParts || mimeParts.size() == 0) {
			ret = null;
		} else {
			ret = new String[mimeParts.size()];
			Iterator<String> it = mimeParts.keySet().iterator();
			for(int i=0; it.hasNext(); i++) {
				ret[i] = mimeParts.get(it.next()).getContentType();
			}
		}
		return ret;
	}

	public String getHTML() {
		// The wrapped HTML takes precedence over the MIME parts whenever it is present.
		if (null != htmlValue) {
			return htmlValue.getHTML();
		} else {
			if (!mimeParts.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				Iterator<String> it = mimeParts.keySet().iterator();
				for(int i=0; it.hasNext(); i++) {
					MimePart sub = mimeParts.get(it.next());
					if (sub.getContentType().compareTo("text/html") == 0) {
						if (ExtsnLogger.EXTSN.isWarnEnabled()) {
							ExtsnLogger.EXTSN.warnp(this, "getHTML", 
									ResourceHandler.getLoggingString(
										"warn.MimeMultipart.needtoaddcontentaccessortoimimepa"));
						}
					}

				}
				return sb.toString();
			}
			return null;
		}
	}

	public String getContentAsText() {
	    String content = getHTML();
	    // Tags are stripped only from non-empty content; null or empty is returned as is.
	    if(StringUtil.isNotEmpty(content)) {
	        content = StripTagsProcessor.instance.processMarkup(content);
	    }
	    return content;
	}
    
	public static MimeMultipart fromHTML(Object htmlValue) {
		return new MimeMultipart(htmlValue);
	}

	public boolean isSameAs(IMimeMultipart mimeField) {
		return htmlValue.isSameAs(mimeField);
	}

	public boolean isHTMLConverted() {
		return isConvertedHTML;
	}

	public void setHTMLConverted(boolean converted) {
		isConvertedHTML = converted;
	}
}
