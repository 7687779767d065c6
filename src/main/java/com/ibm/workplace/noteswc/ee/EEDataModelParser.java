package com.ibm.workplace.noteswc.ee;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;

import java.io.InputStream;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 
 * Class to parse the embedded experiences data model (no validation)
 *
 */
public class EEDataModelParser extends SAXReader
{
	/**
	 * The name of the URL element in the document
	 */
	private static final String URL = "url";

	/**
	 * The name of the gadget element in the document
	 */
	private static final String GADGET_URL = "gadget";
	
	/**
	 * The name of the root of the document.
	 */
	private static final String EMBED = "embed";
	
	/**
	 * String that represents part of the regular expression pattern used
	 * to strip tabs, newlines, carriage returns from a given string.
	 */
	private static final String URL_FORMAT = "[\\\t\\\r\\\n]";
	
	/**
	 * A description of the exception that can be used for logging purposes.
	 */
	private static final String EXCEPTION_TEXT = "Invalid embedded experiences data model";
	
	/**
	 * The result from the parsing for the UR.
	 */
	private String url;
	
	/**
	 * The result from parsing the gadget URL.
	 */
	private String gadgetUrl;
	
	/**
	 * Stack used to keep track of elements while processing.
	 */
	private Stack<String> stack = new Stack<String>();
	
	/**
	 * A pointer to a StringBuffer that can hold the resulting string that is
	 * built during runtime of the loop.
	 */
	private StringBuffer resultingString;
	
	/**
	 * Constructor
	 * @param in The stream to create the parser with.
	 * @throws ParserException
	 */
	public EEDataModelParser(InputStream in) throws ParserException 
	{
		super(in);
	}

	/**
	 * (non-Javadoc)
	 * @param uri
	 * @param localName
	 * @param name
	 * @param attributes
	 * @throws SAXException
	 * @see com.ibm.workplace.notes.ipc.xml.parser.SAXReader#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException 
	{
		String currElement;
		
		// The qualified name is preferred; the local name is used when the parser reports no
		// qualified name.
		if (name.length() > 0)
		{
			 currElement = name;
		}
		else
		{
			currElement = localName;
		}
		// Structure rules: the root must be "embed" (any case), and "url" and "gadget" may hold
		// only text, so "<embed><url><b/></url></embed>" is rejected.
		if (!stack.isEmpty())
		{
			String peek = stack.peek();
			if (peek.equalsIgnoreCase(URL))
			{
				throw new SAXException(EXCEPTION_TEXT);
			}
			else if(peek.equalsIgnoreCase(GADGET_URL))
			{
				throw new SAXException(EXCEPTION_TEXT);
			}
		}
		else
		{
			if (!currElement.equalsIgnoreCase(EMBED))
			{
				throw new SAXException(EXCEPTION_TEXT);
			}
		}

		stack.push(currElement);
		String peek = stack.peek();
		
		// Text is collected only for "url" or "gadget" directly under the root, at stack depth 2;
		// deeper ones are ignored.
		if(peek.equalsIgnoreCase(URL) && (stack.size() == 2)) 
		{
			resultingString = new StringBuffer();
		}
		
		if(peek.equalsIgnoreCase(GADGET_URL) && (stack.size() == 2)) 
		{
			resultingString = new StringBuffer();
		}
	}

	/**
	 * (non-Javadoc)
	 * @param ch
	 * @param start
	 * @param length
	 * @throws SAXException
	 * @see com.ibm.workplace.notes.ipc.xml.parser.SAXReader#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		// SAX may split one element's text into several calls, so the pieces are appended to one
		// buffer.
		String chars = new String(ch, start, length);
		String peek = stack.peek();

		// only get characters if we are in the URL or gadget element
		if ((peek.equalsIgnoreCase(URL) && (stack.size() == 2)) || 
        	(peek.equalsIgnoreCase(GADGET_URL) && (stack.size() == 2)))
		{
			appendToResultingString(chars);
		}
	}

	/**
	 * (non-Javadoc)
	 * @param uri
	 * @param localName
	 * @param name
	 * @throws SAXException
	 * @see com.ibm.workplace.notes.ipc.xml.parser.SAXReader#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String localName, String name) throws SAXException 
	{
		String peek = stack.peek();

		// If "url" or "gadget" appears more than once, the last one read wins.
		if(peek.equalsIgnoreCase(URL) && (stack.size() == 2) && (resultingString != null))
		{
			url = resultingString.toString();
			resultingString = null;
		}
		
		if(peek.equalsIgnoreCase(GADGET_URL) && (stack.size() == 2) && (resultingString != null))
		{
		    gadgetUrl = resultingString.toString();
		    resultingString = null;
		}

		stack.pop();
	}

	/**
	 * Retrieves the current parsed result object.
	 *
	 * @return the parsed URL.
	 */
	public Object getResultObject() 
	{
		// Returns the raw URL text, without the stripping done by getUrl.
		return url;
	}
	
	/**
	 * Returns the parsed URL.
	 * @return The parsed URL.
	 */
	public String getUrl()
	{
		return formatter(url);
	}

	/**
	 * Returns the parsed gadget URL.
	 * @return The parsed gadget URL.
	 */
	public String getGadgetUrl()
	{
		return formatter(gadgetUrl);
	}

	/**
	 * Strips tabs, carriage returns and newlines from a parsed URL and trims it.
	 * 
	 * @param toFormat The String that needs to be formatted.
	 * @return The formatted String.
	 */
	private String formatter(String toFormat)
	{
		if (toFormat != null)
		{
			// Tabs, carriage returns and newlines are removed anywhere, then outer spaces are
			// trimmed, e.g. " ab\n cd\t " gives " ab cd " and then "ab cd"; inner spaces stay.
			String toReturn = toFormat.replaceAll(URL_FORMAT, "");
			return toReturn.trim();
		}
		return null;
	}
	
	/**
	 * This method appends the given String to the resultingString String
	 * Buffer.
	 * 
	 * @param toAppend The String to append.
	 */
	private void appendToResultingString(String toAppend)
	{
		// Text arriving when no url or gadget buffer is open is dropped.
		if (resultingString != null)
		{
			resultingString.append(toAppend);
		}
	}
	
}
