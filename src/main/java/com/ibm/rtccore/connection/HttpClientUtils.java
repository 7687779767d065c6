/*
 * Static helpers that read an HTTP response body into a string, decoded with the charset from its
 * Content-Type header, and that parse or test strings as JSON objects. getResponseAsString drains
 * the body stream and then asks getContentCharSet for the charset, which falls back to UTF-8. The
 * JSON helpers never throw on bad input: one logs and returns null, the other returns false.
 */
package com.ibm.rtccore.connection;

import com.ibm.json.java.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.util.EncodingUtil;

public class HttpClientUtils {
	private static Logger logger = Logger.getLogger(HttpClientUtils.class.getName());
	
	public static final String DEFAULT_CHARSET = "UTF-8";
	
	
	/**
	 * Returns null instead of throwing when parsing fails, after logging the raw response at
	 * WARNING level.
	 */
	public static JSONObject getResponseAsJson(String response) {
		JSONObject json = null;
    	
		try {
			//parse the response as a JSON object
			json = JSONObject.parse(response);
		} catch(IOException e) {
    		logger.log(Level.WARNING, "Did not receive a valid JSON response - " + response);
        }
		return json;
    }
	
	
	/**
	 * Returns null when the body stream is null or reading fails with an IOException. A body that
	 * is present but empty still yields a byte array, so it decodes to an empty string.
	 */
	public static String getResponseAsString(HttpMethod method) {
		String response = null;
		byte[] ba = null; 
		
		try {			
			InputStream is =  method.getResponseBodyAsStream();
			if (is != null ) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int count;
				byte data[] = new byte[4096];
			    // read returns -1 at end of stream, which ends the loop.
			    while ((count = is.read(data)) > 0) {
			    	baos.write(data, 0, count);
			    }

			    baos.close();
			    is.close();
			    ba = baos.toByteArray();
			}
	    	
			if (ba != null) {
				// For example, the header value text/html; charset=ISO-8859-1 selects ISO-8859-1,
				// and a missing header or parameter selects UTF-8.
				String contentCharset =getContentCharSet(method.getResponseHeader("Content-Type"));
				response = EncodingUtil.getString(ba,contentCharset);
			}
        	}
        catch (IOException e) {
        	logger.log(Level.WARNING,e.getMessage(), e);
        	logger.log(Level.SEVERE, "validateResponse", e);
        }
		
		return response;
	}
	
	
	/**
	 * Only a header with exactly one element is inspected. A missing header, several
	 * comma-separated elements, or no charset parameter all fall back to DEFAULT_CHARSET.
	 */
	public static String getContentCharSet(final Header contentHeader) throws UnsupportedEncodingException {
	       String charset = null;
	       if (contentHeader != null) {
	           HeaderElement values[] = contentHeader.getElements();
	           if (values.length == 1) {
	               NameValuePair param = values[0].getParameterByName("charset");
	               if (param != null) {
	                   charset = param.getValue();
	               }
	           }
	       }
	       if (charset == null) {
	       		
	           charset = DEFAULT_CHARSET;
	           logger.log(Level.FINEST, "Default charset used: {0}", charset);
	       		}

	       return charset;

	    }
	
	
	/**
	 * Parses only to test validity and discards the resulting object.
	 */
	public static boolean isValidJson(String response) {
		boolean isvalid = false;
		
		try {
			JSONObject.parse(response);
			isvalid = true;
		} catch(IOException e) {
    		// not valid JSON
        }
				
		return isvalid;
	}
	

}
