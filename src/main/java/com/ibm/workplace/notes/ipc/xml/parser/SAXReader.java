package com.ibm.workplace.notes.ipc.xml.parser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the readers of IPC XML messages: a subclass takes the SAX callbacks it needs and
 * hands its result out through getResultObject() after Parse().
 */
public abstract class SAXReader extends DefaultHandler {

	private final InputSource source;

	/**
	 * A null stream fails here rather than later inside Parse.
	 */
	public SAXReader(InputStream xmlStream) throws ParserException {
		if (xmlStream == null)
			throw new ParserException("no XML stream");
		source = new InputSource(xmlStream);
	}

	public SAXReader(Reader xmlReader) throws ParserException {
		if (xmlReader == null)
			throw new ParserException("no XML reader");
		source = new InputSource(xmlReader);
	}

	public SAXReader(String filePath) throws ParserException {
		if (filePath == null || !new File(filePath).isFile())
			throw new ParserException("no XML file: " + filePath);
		// Given as a file URI, so the parser opens the file itself.
		source = new InputSource(new File(filePath).toURI().toString());
	}

	/** The result of the parse, as the subclass builds it. */
	public abstract Object getResultObject();

	/** Reads the whole message, calling this handler's SAX callbacks. */
	public void Parse() throws ParserException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Not namespace aware, so names arrive in qName.
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			// The InputSource's stream or reader can be read through only once, so Parse works
			// once per instance.
			factory.newSAXParser().parse(source, this);
		} catch (ParserException e) {
			throw e;
		} catch (SAXException e) {
			throw new ParserException(e);
		} catch (IOException e) {
			throw new ParserException(e);
		} catch (ParserConfigurationException e) {
			throw new ParserException(e);
		}
	}
}
