package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.TextUtil;

/**
 * XML Builder.
 * <p>
 * This markup builder outputs text that is XML compatible. 
 * <p>
 */
public class XmlBuilder extends MarkupBuilder {
    
    private String encoding;
    
    public XmlBuilder() {
        this.encoding = "UTF-8"; // $NON-NLS-1$
    }
    
    public boolean isXmlHeader() {
        return true;
    }
    
    public String getEncoding() {
        return encoding;
    }
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
    
    public void startDocument() {
        // The header is written before the parent starts the document. A null or empty encoding
        // leaves out the encoding declaration.
        if(isXmlHeader()) {
            buffer.append("<?xml version=\"1.0\""); // $NON-NLS-1$
            if(StringUtil.isNotEmpty(getEncoding())) {
                buffer.append(" encoding=\""); // $NON-NLS-1$
                buffer.append(getEncoding());
                buffer.append("\""); // $NON-NLS-1$
            }
            buffer.append(" ?>"); // $NON-NLS-1$
        }
        super.startDocument();
    }
    
    public String endDocument() {
        return super.endDocument();
    }

    public void writeElementCData(String elementName, String cdata) {
        startElement(elementName);
        // For null or empty data, the element is ended without a CDATA section.
        if(StringUtil.isNotEmpty(cdata)) {
            closeStartedElement(); // Close the start tag
            buffer.append("<![CDATA["); // $NON-NLS-1$
            buffer.append(cdata);
            buffer.append("]]>"); // $NON-NLS-1$
        }
        endElement(elementName);
    }

    /**
     * The text is appended without any escaping or CDATA wrapping.
     */
    public void addCData(String cdata) {
        closeStartedElement(); // Close the start tag
        buffer.append(cdata);
    }

    /**
     * encodeTextValue already escapes the text, so it is not escaped a second time here.
     */
    public void addEscapedText(String text) {
        addText(text);
    }

    /**
     * Text and attribute values are escaped so that the output is valid XML.
     */
    protected String encodeTextValue(String v) {
        // Text values are escaped
        return TextUtil.toXMLString(v);
    }

    protected String encodeAttributeValue(String v) {
        // Attribute values are escaped
        return TextUtil.toXMLString(v);
    }

    
}
