package com.ibm.collaboration.realtime.util;

import com.ibm.collaboration.realtime.core.strings.LogMessages;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility to generate XML.
 */
public class XmlGenerator {
    private static final Logger logger = Logger.getLogger(XmlGenerator.class.getPackage().getName());
    /**
     * Line breaks use the platform separator, so indented output differs between Windows and other
     * systems.
     */
    private static String lineSeparator = System.getProperty("line.separator");	

    /**
     * With a writer, each call builds a fresh buffer and writes it at once. With only sb,
     * everything accumulates in the caller's buffer and nothing is written.
     */
    Writer writer;
    private StringBuffer sb; // working XML string buffer
    private final int indentAmount;
    /**
     * Raised by each start tag left open and lowered by endElement. Leading spaces are depth times
     * indentAmount, e.g. 2 x 4 = 8.
     */
    private int depth; // number of level in indent
    /**
     * Set after text or CDATA so the next end tag follows on the same line, giving <a>text</a>.
     */
    private boolean textAdded;
    private final boolean indent;


    /**
     * Get XML Document from StringBuffer
     * @param sb - The string buffer to build the XML in - This object is ASSUMED to be thread safe
     * @param indentAmount - The number of spaces to indent (0 for none i.e. no white space)
     * @param header - True if document should include "<?xml version="1.0" encoding="UTF-8"?>" line
     */
	public XmlGenerator(StringBuffer sb, int indentAmount, boolean header) 
	{
		this.sb = sb;
		this.indentAmount = indentAmount;
		// An amount of zero or less turns off both line breaks and spaces.
		indent = indentAmount>0;
	
		if ( header) {
			writeHeader();
		}
	}
	/**
	 * Get XML Document from a Writer
	 * @param writer - The Writer to write the XML to
	 * @param indentAmount - The number of spaces to indent (0 for none i.e. no white space)
	 * @param header - True if document should include "<?xml version="1.0" encoding="UTF-8"?>" line
	 */
	public XmlGenerator(Writer writer, int indentAmount, boolean header) 
	{
		this.writer = writer;
		this.indentAmount = indentAmount;
		indent = indentAmount>0;
	
		if ( header) {
			writeHeader();
		}
	}
	
	/**
	 * Get XML Document from an OutputStream.  The XML always has a header
	 * @param os - The OutputStream to write the XML in
	 * @param indentAmount - The number of spaces to indent (0 for none i.e. no white space)
	 * @throws UnsupportedEncodingException -
	 */
    public XmlGenerator(OutputStream os, int indentAmount) throws UnsupportedEncodingException
    {
        // always written as UTF8
        writer = new OutputStreamWriter(os, "UTF8");
        this.indentAmount = indentAmount;
        indent = indentAmount>0;

        writeHeader();
    }
	public void close()
	{
		if ( null != writer )
		{
			try
			{
				writer.close();
				// Cleared so later output is dropped by flush instead of going to a closed writer.
				writer = null;
			}
			catch ( java.io.IOException ioEx )
			{ ; // ignore
			}
		}
	}
    
	/** Insert header line into XML document */
    private void writeHeader()
    {
		StringBuffer sb = getStringBuffer();	
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		flush(sb);
    }

    /** add indenting white space */
    private void addIndentSpaces(StringBuffer sb) 
	{
		for (int i = 0; i < depth; i++) {
			for (int j = 0; j < indentAmount; j++) {
				sb.append(' ');
			}
		}
	}
    
    public void addElement(String sName, boolean bEndNow)
    {
    	addElement(sName, null, bEndNow);
    }

    /** Add text element  */
    public void addElement(String sName, String sText)
    {
    	addElement(sName, null, false);
 		addText(sText);
 		endElement(sName);
    }  

    /**
     * Append to StringBuffer an XML format {tag} with optional attributes.
     * @param name - e.g. <param attr="value">
     * @param attribs - optional arbitrary list of attributes {"attr","value"}
     * @param bEndNow - true to close the tag immediately
     */
    public void addElement(String name, XmlAttribs attribs, boolean bEndNow)
    {
    	StringBuffer sb = getStringBuffer();
    	
	    // Every start tag begins on a new indented line, so even the root goes on the line after
	    // the declaration.
	    if (indent) {
	     	sb.append(lineSeparator);
	     	addIndentSpaces(sb);
	    }
	    sb.append('<');
	    sb.append(name);
	    
	    if ( attribs != null && attribs.size() > 0)
	    {
	 	   ArrayList<String> keys = sort( attribs );
           for ( String key : keys)
            {
 		    sb.append(" ");
		    sb.append(key);
		    sb.append('=');
		    sb.append('"');                
		    String value = (String) attribs.get(key);
		    appendTextValue(sb,value);
		    sb.append('"');
            }        
	    }

	    if ( bEndNow) {
	    	sb.append('/');
	    } else {
	    	// Only tags left open change the indent depth.
	    	depth++;
	    }
	    sb.append('>');

	    flush(sb);
    }

    /**
     * Sort routine to sort XML attributes in some kind of deterministic predictable order so comparisons work as expected.
     * @param attribs
     * @return e.g. ("a","b","c")
     */
	private ArrayList<String> sort(final XmlAttribs attribs)
    {
        ArrayList<String> keys = new ArrayList<String>(attribs.size());
        @SuppressWarnings("unchecked")
		Set<String> set = attribs.keySet();
        keys.addAll(set);
        try {
        	Collections.sort( keys);
        } catch (Exception e){
        	// keep unsorted order
        }
        return keys;
    }
    
	/**
	 * Returns the caller's buffer when one was given, otherwise a new buffer per call; this is
	 * what lets flush write only the latest piece.
	 */
	private StringBuffer getStringBuffer() 
	{ 
		StringBuffer sb = null;
		if ( null == this.sb){
			sb = new StringBuffer();
		} else {
			sb = this.sb;//keep using same SB
		}
		return sb;
	}
    
     /**
     * Append to StringBuffer an XML format end tag e.g. </tag>
     * @param sName string - The name of the tag to end
     */
    public void endElement(String sName)
    {
    	StringBuffer sb = getStringBuffer();
    	
    	// Lowered before indenting so the end tag lines up with its start tag.
    	depth--;
	    if (textAdded) {
	     	textAdded = false;
	    } else {
		    if (indent) {
			     sb.append( lineSeparator);
			     addIndentSpaces(sb);
		    }
	    }
	    sb.append('<');
	    sb.append('/');
	    sb.append(sName);
	    sb.append('>');

	    flush(sb);
    }



    /**
     * Append data as a CDATA section to sb StringBuffer
     * @param data -
     */
    public void addData(String data)
    {
    	if (data == null) { 
    		data = ""; 
    	}
    	StringBuffer sb = getStringBuffer();
  
        sb.append("<![CDATA[");
        // Data is written unescaped; null gives an empty section.
        sb.append(data);
        sb.append("]]>");
        flush(sb);
        textAdded = true;
    }

    /** 
     * Append XML-text encoded data to sb StringBuffer
     * @param text -
     */
    public void addText(String text)
    {
    	if (text == null) { text = ""; }
		StringBuffer sb = getStringBuffer();

    	// Text is escaped by the same rules as attribute values.
    	appendTextValue(sb, text);
        flush(sb);
        textAdded = true;
    }

    /** 
     * Encodes text value to XML attribute or data format
     * @param text value
     */
	private void appendTextValue(StringBuffer sb, String text) 
	{  
		// A null attribute value writes nothing, giving name="".
		if (null == text) {
			return;
		}

		String encoded;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			encoded = encodeCharacter(c);
			if ( null != encoded)
			{
				sb.append(encoded);
			} 
			else {
				sb.append(c);
			}
		}
	}

	private void flush(StringBuffer sb) 
	{
		try {
			if ( null != writer ){
				// Flushing after every piece keeps the writer up to date with generation so far.
				// I/O errors are only logged and generation carries on.
				writer.write(sb.toString());
				writer.flush();
			}
		} catch (IOException ioe) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, LogMessages.XmlGenerator_8,ioe);
			}
		}
	}
	
	/**
	 * Simplest public function to encode an XML string
	 * @param data -
	 * @return XML encoded string
	 */
	public static String encode(String data) 
	{
		StringBuffer sb = new StringBuffer();
		char c;
		String encoded;

		for (int i = 0; i < data.length(); i++) {
			c = data.charAt(i);
			encoded = encodeCharacter(c);
			if ( null != encoded)
			{
				sb.append(encoded);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String encodeCharacter(char c)
	{
		String encoded;
		switch (c) {
		// Written as a character reference because XML parsers turn raw newlines inside attribute
		// values into spaces.
		case '\n':
			encoded = "&#xA;";
			break;
		case '<':
			encoded = "&lt;";
			break;
		case '&':
			encoded = "&amp;";
			break;
		case '>':
			encoded = "&gt;";
			break;
		case '\"':
			encoded = "&quot;";
			break;
		case '\'':
			encoded = "&apos;";
			break;
		// All other characters, including non-ASCII ones, pass through unchanged.
		default:
			encoded = null;
			break;
		}
		return encoded;
	}
}
