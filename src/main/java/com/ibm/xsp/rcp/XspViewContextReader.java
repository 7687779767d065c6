/*
 * Parses an XML stream with SAX and records whether an xspviewcontext element carries a true
 * openindesigner attribute, which getCanOpenInDesigner then reports.
 */
package com.ibm.xsp.rcp;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;

import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XspViewContextReader extends SAXReader {
	/**
	 * Stays false unless a matching element with a true attribute is parsed.
	 */
	boolean canOpenInDesigner = false;

	public XspViewContextReader(InputStream inputStream) throws ParserException {
		super(inputStream);
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {		
		// Uses the qualified name when present, falling back to the local name when the parser
		// leaves qName empty.
		String name = qName.length() > 0 ? qName : localName;

		if (name.compareToIgnoreCase("xspviewcontext") == 0) {

			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equalsIgnoreCase("openindesigner")) {
					// Boolean.valueOf yields true only for "true" in any case; any other value
					// gives false, and later matches overwrite earlier ones.
					canOpenInDesigner = Boolean.valueOf(atts.getValue(i));
				}
			}

		}
	}
	
	@Override
	public Object getResultObject() {
		return null;
	}

	public boolean getCanOpenInDesigner() {
		return canOpenInDesigner;
	}
	
}
