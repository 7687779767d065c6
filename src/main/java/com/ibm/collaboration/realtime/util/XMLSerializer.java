/*
 * Converts a map of string keys to simple values into the XML form read by java.beans.XMLDecoder,
 * and parses that form back into a HashMap with a SAX handler. serialize writes a java root that
 * holds a HashMap object, with one put call per non-null entry and each value typed by its element
 * name. deserialize feeds the text to BeanHandler. Its flags track whether the current string is a
 * key or a value and whether a byte array is being filled, and it adds entries to the map as
 * elements close. Both methods return null instead of throwing when anything fails.
 */
package com.ibm.collaboration.realtime.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A serialization utility class.
 * 
 */
public class XMLSerializer {
    private static final Logger logger = Logger.getLogger(XMLSerializer.class.getPackage().getName());

    // not instantiable
    private XMLSerializer() {
    }

    /**
     * Serializes the <code>HashMap</code> passed in as a valid XMLEncoder string to be deserialized by an XMLDecoder.
     * Supports only Strings, Booleans, Longs, Integers and byte arrays.
     * @param map -
     * @return XML of input Map
     */
    public static String serialize(HashMap<String, ? extends Object> map) {
        String xml = null;
        try {
            StringWriter writer = new StringWriter();
            // Each addElement call with a false third argument is paired with a matching
            // endElement call below, so the nesting of java, object, void and array must stay in
            // this order.
            XmlGenerator g = new XmlGenerator(writer,1,true);
            
            XmlAttribs attribs = new XmlAttribs();
            attribs.put("version", "1.4.2");
            attribs.put("class", "java.beans.XMLDecoder");
            g.addElement("java",attribs,false);
            
            attribs = new XmlAttribs();
            attribs.put("class", "java.util.HashMap");
            g.addElement("object",attribs,false);

            Set<String> set = map.keySet();
            Iterator<String> iter = set.iterator();
            String key;
            Object object;
            while (iter.hasNext()) {
                key = iter.next();
                object = (Object) map.get(key);
                // Entries with null values are skipped entirely, so they are absent after
                // deserialize.
                if (object == null) {
                    continue;
                }
                
                attribs = new XmlAttribs();
                attribs.put("method", "put");
                // Each entry becomes a put call whose first child is the key string and whose
                // second child is the typed value; a value of any other type leaves only the key
                // inside the call.
                g.addElement("void", attribs,false);
                g.addElement("string",key);
                // string (string object)
                if (object instanceof String) {
                    g.addElement("string",(String)object);
                }
                // boolean object
                else if (object instanceof Boolean) {
                    g.addElement("boolean",((Boolean) object).toString());
                }
                // long object
                else if (object instanceof Long) {
                    g.addElement("long",((Long) object).toString());
                }
                // int object
                else if (object instanceof Integer) {
                    g.addElement("int",((Integer) object).toString());
                }
                // byte array
                else if (object instanceof byte[]) {
                    // Example: {1, -2} writes an array of class byte with length 2 and two void
                    // elements with index 0 and 1, each holding one byte in decimal.
                    byte[] array = (byte[]) object;
                    attribs = new XmlAttribs();
                    attribs.put("class","byte");
                    attribs.put("length",array.length + "");
                    g.addElement("array",attribs,false);
                    for (int i = 0; i < array.length; i++) {
                        attribs = new XmlAttribs();
                        attribs.put("index",i + "");
                        g.addElement("void",attribs,false);
                        g.addElement("byte",Byte.toString(array[i]));
                        g.endElement("void");
                    }
                    g.endElement("array");
                }
                g.endElement("void");
            }
            g.endElement("object");
            g.endElement("java");
            xml = writer.getBuffer().toString();
            writer.close();
        } catch (Exception e) {

        }
        // Returns null if any step threw, since xml is set only after the closing elements are
        // written.
        return xml;
    }

    /**
     * Deserializes the String passed in and returns the resulting String/Object HashMap.
     * 
     * @param xml - a String which represents an xml form of a map
     * @return A HashMap which has been de-serialized from xml.  May return null.
     */
    public static HashMap<String, Object> deserialize(String xml) {
        HashMap<String, Object> result = null;
        try {
            StringReader reader = new StringReader(xml);
            InputSource source = new InputSource(reader);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // do not resolve external entities or DTDs
            try {
                // External entities and DTDs are disabled where the parser supports it, so the
                // input string is the only source read.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException | SAXException fe) {
                // parser does not support these features
            }
            SAXParser parser = factory.newSAXParser();
            BeanHandler handler = new BeanHandler();
            parser.parse(source, handler);
            // The map may be empty, for example when the root holds no put calls.
            result = handler.getMap();
            reader.close();
        } catch (Exception t) {
            // Malformed XML, or a number that fails to parse inside the handler, ends here and
            // makes the result null.
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, t.getMessage(), t);
            }
            result = null;
        }
        return result;
    }

    /** Handles parsing the XML being generated from the java serializer */
    static class BeanHandler extends DefaultHandler {
        // state variables
        boolean inVoid = false;
        /**
         * inName and inValue route character data into name or value; getName marks that the next
         * string element is a key; inArray and currIndex track the byte array being filled.
         */
        boolean inName = false;
        boolean inValue = false;
        boolean getName = false;
        boolean inArray = false;
        boolean inByte = false;

        // internal object storage variables
        StringBuffer name = null;
        StringBuffer value = null;
        /**
         * Allocated from the array's length attribute and kept until the next array replaces it.
         */
        byte[] byteArray = null;
        int currIndex = 0;
        // the map which is being constructed
        HashMap<String, Object> map = new HashMap<String,Object>();

        /** @return Returns the map. */
        public HashMap<String, Object> getMap() {
            // Holds the entries added so far, so read it only after parsing finishes.
            return map;
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
         */
        public void characters(char[] ch, int start, int length) throws SAXException {
            // SAX may deliver one text node in several calls, so text is appended rather than
            // assigned; text outside key or value elements is ignored.
            if (inName) {
                name.append(ch, start, length);
            } else if (inValue) {
                value.append(ch, start, length);
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
         */
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // Closing a put call needs no other action, because each value is stored when its own
            // element closes.
            if (qName.equals("void")) {
                inVoid = false;
            } else if (qName.equals("string") && inName) {
                // Clearing getName makes the next string element in the same put call a value.
                inName = false;
                getName = false;
            } else if (inValue) {
                inValue = false;
                // string
                if (qName.equals("string")) {
                    map.put(name.toString(), value.toString());
                }
                // boolean
                else if (qName.equals("boolean")) {
                    map.put(name.toString(), Boolean.valueOf(value.toString()));
                }
                // int
                else if (qName.equals("int")) {
                    // Non-numeric text throws NumberFormatException, which ends the parse and
                    // makes deserialize return null.
                    map.put(name.toString(), new Integer(value.toString()));
                }
                // long
                else if (qName.equals("long")) {
                    map.put(name.toString(), new Long(value.toString()));
                }
                // byte
                else if (qName.equals("byte")) {
                    inByte = false;
                    // An index at or past the declared length is dropped instead of overflowing
                    // the array.
                    if (currIndex < byteArray.length) {
                        byteArray[currIndex] = Byte.parseByte(value.toString());
                    }
                }
            } else if (qName.equals("array") && inArray) {
                // The array is stored under the key read earlier in the same put call.
                inArray = false;
                // put byte array in map
                if (byteArray != null) {
                    map.put(name.toString(), byteArray);
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
         */
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // A void outside an array starts a put call, so the next string is read as its key.
            if (qName.equals("void") && !inArray) {
                getName = true;
            } else if (qName.equals("void") && inArray) {
                // Inside an array each void gives the index for the byte that follows; without an
                // index attribute the previous index is reused.
                String indexStr = attributes.getValue("index");
                if (indexStr != null) {
                    try {
                        // NumberFormatException is not an Error, so a non-numeric index propagates
                        // out of the parse and deserialize returns null.
                        currIndex = Integer.parseInt(indexStr);
                    } catch (Error e) {
                    }
                }
            } else if (qName.equals("string")) {
                if (getName) {
                    inName = true;
                    name = new StringBuffer();
                } else {
                    inValue = true;
                    value = new StringBuffer();
                }
            } else if (qName.equals("boolean") || qName.equals("int") || qName.equals("long")) {
                // Scalar value elements start a fresh value buffer; java and object elements match
                // no branch and are ignored.
                inValue = true;
                value = new StringBuffer();
            } else if (qName.equals("array")) {
                inArray = true;
                // An array with no length attribute leaves byteArray as it was.
                String length = attributes.getValue("length");
                if (length != null) {
                    try {
                        byteArray = new byte[Integer.parseInt(length)];
                    } catch (Error e) {
                    }
                }
            } else if (qName.equals("byte") && inArray) {
                // Byte elements count as values only inside an array.
                inByte = true;
                inValue = true;
                value = new StringBuffer();
            }
        }
    }
}
