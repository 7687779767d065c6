package com.ibm.workplace.notes.cahandler;

import java.io.InputStream;

import org.xml.sax.Attributes;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;

/**
 * Reads the message the mail client sends when a database was deleted:
 * &lt;request&gt;&lt;deletensfresources nsfname="..."/&gt;&lt;/request&gt;.
 */
public class DeleteNSFResourcesRequest extends SAXReader {

	private String nsfName;

	public DeleteNSFResourcesRequest(InputStream xml) throws ParserException {
		super(xml);
	}

	/**
	 * The same value as getNSFName; null until Parse has run.
	 */
	public Object getResultObject() {
		return nsfName;
	}

	/** The file name of the deleted database, or null. */
	public String getNSFName() {
		return nsfName;
	}

	public void startElement(String uri, String lName, String qName, Attributes attributes) {
		// Every element is checked for nsfname, not only deletensfresources. When several carry
		// it, the last one wins.
		String v = attributes.getValue("nsfname");
		if (v != null)
			nsfName = v;
	}
}
