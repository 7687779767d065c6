package com.ibm.workplace.notes.ipc.surrogates;

import java.io.InputStream;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A reader that gathers the whole text of the elements a subclass names, so that characters
 * the parser delivers in several pieces (a surrogate pair split across two calls) reach the
 * subclass as one string at the element's end.
 */
public abstract class UnicodeSurrogatePairSaxReader extends SAXReader {

	private StringBuilder text;
	private String textElement;

	public UnicodeSurrogatePairSaxReader(InputStream xmlStream) throws ParserException {
		super(xmlStream);
	}

	/** Whether the text of this element is to be gathered and handed to surrogatePairEndElement. */
	protected abstract boolean doesElementContainSurrogatePairs(String currentElement);

	/** Receives the gathered text of an element named by doesElementContainSurrogatePairs. */
	protected abstract void surrogatePairEndElement(String currentElement, String resultingString);

	public void startElement(String uri, String lName, String qName, Attributes attributes) throws SAXException {
		// The name arrives in qName or in lName depending on namespace handling, so whichever is
		// non-empty is used.
		String name = qName.length() > 0 ? qName : lName;
		if (doesElementContainSurrogatePairs(name)) {
			textElement = name;
			// Only one element is gathered at a time; a named element starting inside another
			// drops the outer one's text.
			text = new StringBuilder();
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text outside the named elements is ignored.
		if (text != null)
			text.append(ch, start, length);
	}

	public void endElement(String uri, String lName, String qName) throws SAXException {
		String name = qName.length() > 0 ? qName : lName;
		// Names are compared ignoring case. The state is cleared before the callback, so later
		// text is not appended to this element.
		if (text != null && name.equalsIgnoreCase(textElement)) {
			String s = text.toString();
			text = null;
			textElement = null;
			surrogatePairEndElement(name, s);
		}
	}
}
