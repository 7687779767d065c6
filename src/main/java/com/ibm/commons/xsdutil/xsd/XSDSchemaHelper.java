package com.ibm.commons.xsdutil.xsd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.xsd.XSDFactory;
import org.eclipse.xsd.XSDSchema;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Reads XML schemas (XSD documents) into schema models.
 */
public class XSDSchemaHelper {

	/** The schema read from the text; null when it is no XML schema. */
	public static XSDSchema openSchema(Reader reader) {
		return read(new InputSource(reader), null);
	}

	/** The schema of a file; null when the file cannot be read or is no XML schema. */
	public static XSDSchema getSchema(String path) {
		File file = new File(path);
		try (InputStream in = new FileInputStream(file)) {
			// The file's URI is set as the schema location; text read from a Reader gets none.
			return read(new InputSource(in), file.toURI().toString());
		} catch (IOException e) {
			return null;
		}
	}

	private static XSDSchema read(InputSource source, String location) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// Without namespace awareness, getNamespaceURI and getLocalName give null, so every
			// document would be refused.
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().parse(source);
			// Only a root "schema" element in the XML Schema namespace is accepted; any other
			// document gives null.
			if (!"http://www.w3.org/2001/XMLSchema".equals(doc.getDocumentElement().getNamespaceURI()) //$NON-NLS-1$
					|| !"schema".equals(doc.getDocumentElement().getLocalName())) { //$NON-NLS-1$
				return null;
			}
			XSDSchema schema = XSDFactory.eINSTANCE.createXSDSchema();
			if (location != null) {
				schema.setSchemaLocation(location);
			}
			schema.setElement(doc.getDocumentElement());
			return schema;
		} catch (Exception e) {
			// Any failure, in parsing or in building the parser, gives null rather than an
			// exception.
			return null;
		}
	}
}
