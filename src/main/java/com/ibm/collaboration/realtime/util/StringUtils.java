/*
 * Provides static string and XML helpers: literal substring replacement, applying an XSL
 * stylesheet file to an XML string, and re-indenting an XML string. The XSL path reuses one lazily
 * created TransformerFactory that prefers the Xalan implementation, while pretty-printing builds a
 * fresh factory on every call. Both XML methods log failures rather than throw them, so callers
 * get an empty string or null instead of an exception. main logs a few sample replace results.
 */
package com.ibm.collaboration.realtime.util;

import com.ibm.collaboration.realtime.core.strings.LogMessages;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * A set of string related utilities.
 * 
 */
public class StringUtils {
	private static final Logger logger = Logger.getLogger(StringUtils.class.getPackage().getName());
	/** default system line separator */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$

	// not instantiable
	private StringUtils() {
	}

	/**
	 * Cached after the first call to getTransformerFactory; null means it has not been created
	 * yet.
	 */
	private static TransformerFactory transformerFactory = null;

	/**
	 * Tries to load the Xalan factory by class name and falls back to the JAXP default lookup if
	 * that fails for any reason; the result is kept so later calls skip both steps.
	 */
	private static TransformerFactory getTransformerFactory() {
		if (transformerFactory == null) {
			try {
				transformerFactory = (TransformerFactory) Class.forName("org.apache.xalan.processor.TransformerFactoryImpl").newInstance();
			} catch (Exception exp) {
				if (logger.isLoggable(Level.FINE)){
					logger.log(Level.FINE,"Unable to create org.apache.xalan.processor.TransformerFactoryImpl",exp);
				}
			}
			// Reached whenever the reflective load threw, so transformerFactory is non-null once
			// this block ends.
			if (transformerFactory == null) {
				transformerFactory = TransformerFactory.newInstance();
				if (logger.isLoggable(Level.FINE)){
					logger.log(Level.FINE,"Using default TransformerFactory " + transformerFactory);
				}
			}
		}
		return transformerFactory;
	}

	/**
	 * In string <code>haystack</code> replace all occurrences of a substring <code>needle</code> with the string <code>replace</code>.
	 * 
	 * @param haystack
	 *            -
	 * @param needle
	 *            -
	 * @param replace
	 *            -
	 * @return The string with replacements
	 */
	public static String replace(String haystack, String needle, String replace) {
		// Returned unchanged when needle is empty or never occurs in haystack.
		String tmp = haystack; // in case we can't do a replacement
		if (needle == null) {
			throw new IllegalArgumentException("StringUtils.replace function, \"needle\" cannot be null!"); //$NON-NLS-1$
		} else if (haystack == null) {
			throw new IllegalArgumentException("StringUtils.replace function, \"haystack\" cannot be null!"); //$NON-NLS-1$
		} else if (replace == null) {
			throw new IllegalArgumentException("StringUtils.replace function, \"with\" cannot be null!"); //$NON-NLS-1$
		}

		int nLength = needle.length();
		int nPos = 0;
		StringBuffer sBuff = new StringBuffer();
		int nNext = haystack.indexOf(needle, nPos);

		// An empty needle is excluded because indexOf would keep returning the same position, and
		// the loop would never advance.
		if (nNext >= 0 && nLength > 0) {
			// Example: haystack "a-b-", needle "-", replace "+": finds 1 and appends "a+", moves
			// to 2, finds 3 and appends "b+", moves to 4 and finds nothing; nPos equals the
			// length, so no tail is added and the result is "a+b+".
			while (nNext >= 0) // loop while we find needle
			{
				// Skipped when two needles are adjacent, because there is no text between them to
				// copy.
				if (nNext > nPos) {
					sBuff.append(haystack.substring(nPos, nNext));
				}
				sBuff.append(replace);
				nPos = nNext + nLength;
				nNext = haystack.indexOf(needle, nPos);
			}
			if (nPos < haystack.length()) {
				sBuff.append(haystack.substring(nPos));
			}
			tmp = sBuff.toString();
		}
		return tmp;
	}

	/**
	 * XSL Transformation method
	 * 
	 * @param contentToTransformAsString -
	 * @param xslTransformation -
	 * @return The serialized string
	 */
	public static String xslTransform(String contentToTransformAsString, String xslTransformation) {
		StringWriter out = new StringWriter();
		String[] parameters = null;
		StringReader reader = new StringReader(contentToTransformAsString);

		// With a null stylesheet nothing is transformed and an empty string is returned.
		if (xslTransformation != null)
		{
			int indx = xslTransformation.indexOf("?");
			// A parameter part is split off only when the "?" comes before the first "=". With no
			// "=" indexOf returns -1, so the whole string is used as the file path. Example:
			// "t.xsl?a=1&b=2" gives the file "t.xsl" and the parameters "a=1" and "b=2".
			if (indx > -1 && indx < xslTransformation.indexOf("=")) {
				String paramString = xslTransformation.substring(indx + 1);
				xslTransformation = xslTransformation.substring(0, indx);
				parameters = paramString.split("&");
			}

			try {
				// Use the TransformerFactory to process the xslTransformation
				Transformer transformer = getTransformerFactory().newTransformer(new StreamSource(new File(xslTransformation)));
				if (parameters != null) {
					for (int i = 0; i < parameters.length; i++) {
						// A pair whose value itself contains "=" splits into more than two parts
						// and is not set.
						String[] paramValues = parameters[i].split("=");
						if (paramValues != null && paramValues.length == 2) {
							transformer.setParameter(paramValues[0], paramValues[1]);
						}
					}
				}
				transformer.transform(new StreamSource(reader), new StreamResult(out));
			} catch (Throwable t) {
				// Any failure, including a missing stylesheet, is only logged, and out keeps
				// whatever was written so far; the method can therefore return a partial or empty
				// string.
				if (logger.isLoggable(Level.WARNING)){
					logger.log(Level.WARNING,t.getMessage(),t);
				}
			}
		}
		StringBuffer strimg = out.getBuffer();
		return strimg.toString();
	}

	/**
	 * Takes an XML document (which may contain no white space) and formats it to a more readable format with consistent indenting.
	 * 
	 * @param xmlToPrettify - an XML document (which may contain no white space)
	 * @return a readable meaning formatted XML document or null if input is invalid XML.
	 */
	public static String getPrettyXml(String xmlToPrettify) {
		String outputXml = null;

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// External entities and DTDs are turned off so that parsing reads only the given
			// string; a parser that rejects these features keeps its defaults.
			dbf.setValidating(false);
			// do not resolve external entities or DTDs
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException pce) {
				// parser does not support these features
			}
			DocumentBuilder db = dbf.newDocumentBuilder();

			StringReader sr = new StringReader(xmlToPrettify);
			Document document = db.parse(new InputSource(sr));

			// Use a Transformer for output
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();

			String indent = "yes";
			String method = "xml";
			String indentAmount = "4";

			transformer.setOutputProperty(OutputKeys.INDENT, indent);
			transformer.setOutputProperty(OutputKeys.METHOD, method);

			// This output key asks for a four-space indent from transformers that recognize it;
			// other transformers may ignore it.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", indentAmount);

			DOMSource source = new DOMSource(document);

			StringWriter writer = new StringWriter();
			StreamResult sResult = new StreamResult(writer);

			transformer.transform(source, sResult);
			outputXml = writer.toString();
			writer.flush();
			writer.close();

		} catch (Exception e) {
			// Any parse or transform error ends here, so invalid XML makes the method return null.
			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, LogMessages.exGeneratingPrettyXml, e);
			}
		}

		return outputXml;
	}

	/**
	 * Main test routine
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// The sample results are logged only when WARNING is enabled.
		if (logger.isLoggable(Level.WARNING)) {
			logger.log(Level.WARNING, "replace at first is " + StringUtils.replace("needle-----", "needle", "replace"));
			logger.log(Level.WARNING, "replace at end is " + StringUtils.replace("-----needle", "needle", "replace"));
			logger.log(Level.WARNING, "replace in middle is " + StringUtils.replace("-----needle-----", "needle", "replace"));
			logger.log(Level.WARNING, "replace first, end, and two concatenated in middle is " + StringUtils.replace("needle-----needleneedle-----needle", "needle", "replace"));
			logger.log(Level.WARNING, "replace with nothing to replace is " + StringUtils.replace("haystack", "needle", "replace"));
		}
	}
}
