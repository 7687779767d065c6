package com.ibm.commons.xsdutil.xsd.schema;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.xsd.XSDConstrainingFacet;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDTypeDefinition;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A built-in XML Schema type as the page designer sees it: the Java type its values take and the
 * page converter and validator that a control bound to such a value gets.
 */
public class XSDPredefinedType {

	/** Java types of the values. */
	public static final int JAVA_STRING = 4, JAVA_NUMBER = 5, JAVA_DATE = 7, JAVA_TIME = 9, JAVA_LONG = 10,
			JAVA_DATETIME = 11, JAVA_DURATION = 12, JAVA_OBJECT = 13;

	/**
	 * The core namespace of the page tags; the view-column converter is created in it.
	 */
	private static final String CORE_NS = "http://www.ibm.com/xsp/core"; //$NON-NLS-1$

	// name, java type; the built-in id is the row number (anyURI, an object value shown as text, is 50)
	private static final Object[][] TYPES = { { "string", JAVA_STRING }, { "normalizedString", JAVA_STRING }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "token", JAVA_STRING }, { "boolean", JAVA_STRING }, { "decimal", JAVA_NUMBER }, { "double", JAVA_NUMBER }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			{ "float", JAVA_NUMBER }, { "integer", JAVA_LONG }, { "int", JAVA_LONG }, { "long", JAVA_LONG }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			{ "short", JAVA_LONG }, { "byte", JAVA_LONG }, { "nonNegativeInteger", JAVA_LONG }, { "positiveInteger", JAVA_LONG }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			{ "date", JAVA_DATE }, { "time", JAVA_TIME }, { "dateTime", JAVA_DATETIME }, { "duration", JAVA_DURATION }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			{ "base64Binary", JAVA_OBJECT }, { "hexBinary", JAVA_OBJECT } }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Outside the table's ids, which run from 1 to 20, one per row of TYPES.
	 */
	public static final int ANY_URI = 50;

	/**
	 * Built once under the class lock and never changed after. It keeps the table's order, with
	 * anyURI last.
	 */
	private static Map<String, XSDPredefinedType> types;

	private final String name;
	private final int builtInType;
	private final int javaType;

	private XSDPredefinedType(String name, int builtInType, int javaType) {
		this.name = name;
		this.builtInType = builtInType;
		this.javaType = javaType;
	}

	/** The built-in types by local name ("int", "dateTime" ...). */
	public static synchronized Map<String, XSDPredefinedType> getPredefinedTypesMap() {
		if (types == null) {
			Map<String, XSDPredefinedType> m = new LinkedHashMap<String, XSDPredefinedType>();
			for (int i = 0; i < TYPES.length; i++) {
				// The id is the row number: "string" gets 1 and "int" gets 9. The Integer cast
				// unboxes the Java type of the row.
				m.put((String) TYPES[i][0], new XSDPredefinedType((String) TYPES[i][0], i + 1, (Integer) TYPES[i][1]));
			}
			m.put("anyURI", new XSDPredefinedType("anyURI", ANY_URI, JAVA_OBJECT)); //$NON-NLS-1$ //$NON-NLS-2$
			types = Collections.unmodifiableMap(m);
		}
		return types;
	}

	public String getName() {
		return name;
	}

	public int getBuiltInType() {
		return builtInType;
	}

	public int getJavaType() {
		return javaType;
	}

	/**
	 * The converter of values of this type: convertNumber (integer only for whole numbers),
	 * convertDateTime (date, time or both); null for text.
	 */
	public Element getConverter(Document doc, String prefix, String namespaceUri, String corePrefix) {
		Element e;
		switch (javaType) {
		case JAVA_NUMBER:
		case JAVA_LONG:
			e = doc.createElementNS(namespaceUri, prefix + "convertNumber"); //$NON-NLS-1$
			// Only whole-number types get integerOnly, so decimal, double and float accept
			// fractions.
			if (javaType == JAVA_LONG) {
				e.setAttribute("integerOnly", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return e;
		case JAVA_DATE:
		case JAVA_TIME:
		case JAVA_DATETIME:
			e = doc.createElementNS(namespaceUri, prefix + "convertDateTime"); //$NON-NLS-1$
			// For example, dateTime gives type="both".
			e.setAttribute("type", javaType == JAVA_DATE ? "date" : javaType == JAVA_TIME ? "time" : "both"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			return e;
		default:
			// String and object types (boolean, the binary types and anyURI among them) get no
			// converter.
			return null;
		}
	}

	/** The converter of a generated view column, in the page's core namespace. */
	public Element getConverter(Document doc, String refId, String columnName) {
		// A document without a root element, or whose root does not declare the core namespace,
		// falls back to the "xp:" prefix.
		String prefix = doc.getDocumentElement() != null ? doc.getDocumentElement().lookupPrefix(CORE_NS) : null;
		return getConverter(doc, prefix != null ? prefix + ":" : "xp:", CORE_NS, null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The validator of the limits the schema type sets: validateLongRange or validateDoubleRange
	 * for numbers with a minimum or maximum, validateLength for text with a length limit; null
	 * without limits.
	 */
	public Element getValidator(Document doc, String prefix, String namespaceUri, String corePrefix, XSDTypeDefinition typeDef,
			org.eclipse.xsd.XSDComponent schemaNode, Element parent) {
		// Only simple types carry the facets read here, so a complex type gets no validator.
		if (!(typeDef instanceof XSDSimpleTypeDefinition)) {
			return null;
		}
		XSDSimpleTypeDefinition st = (XSDSimpleTypeDefinition) typeDef;
		String min = null, max = null, local;
		if (javaType == JAVA_NUMBER || javaType == JAVA_LONG) {
			// Only the inclusive bounds are read. For example, minInclusive "1" gives minimum="1".
			min = value(st.getMinInclusiveFacet());
			max = value(st.getMaxInclusiveFacet());
			local = javaType == JAVA_LONG ? "validateLongRange" : "validateDoubleRange"; //$NON-NLS-1$ //$NON-NLS-2$
		} else if (javaType == JAVA_STRING) {
			min = value(st.getMinLengthFacet());
			max = value(st.getMaxLengthFacet());
			local = "validateLength"; //$NON-NLS-1$
		} else {
			return null;
		}
		// With neither limit present, no validator element is created at all.
		if (min == null && max == null) {
			return null;
		}
		Element e = doc.createElementNS(namespaceUri, prefix + local);
		if (min != null) {
			e.setAttribute("minimum", min); //$NON-NLS-1$
		}
		if (max != null) {
			e.setAttribute("maximum", max); //$NON-NLS-1$
		}
		return e;
	}

	private static String value(XSDConstrainingFacet facet) {
		// The value is the lexical text as written in the schema, not a parsed number.
		return facet != null ? facet.getLexicalValue() : null;
	}
}
