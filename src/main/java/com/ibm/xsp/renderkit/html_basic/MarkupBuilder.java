/*
 * Writes markup into one shared buffer, leaving each start tag open as "<tag" so that attributes
 * can still be appended until content, a child or the end tag closes it. An element that gets no
 * content is closed as self-closing. Callers must add attributes right after startElement, because
 * once the tag is closed addAttribute writes nothing. Subclasses change how text and attribute
 * values are encoded by overriding the protected encode hooks.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.FastStringBuffer;
import com.ibm.commons.util.StringUtil;

/**
 * Builds a markup document into a string buffer.
 */
public abstract class MarkupBuilder {
    /**
     * Only ever appended to; endDocument reads it but does not clear it.
     */
    protected FastStringBuffer buffer = new FastStringBuffer(512);
    protected boolean documentStarted;
    /**
     * True while "<tag" has been written without its ">", and it gates addAttribute.
     */
    protected boolean elementStarted;
    
    public MarkupBuilder() {
    }
    
    public void startDocument() {
        documentStarted = true;
    }
    public String endDocument() {
        documentStarted = false;
        return buffer.toString();
    }
    
    public void startElement(String tagName) {
        // Closes a pending parent tag first, so "<ul" followed by startElement("li") becomes
        // "<ul><li".
        closeStartedElement();
        buffer.append("<");
        buffer.append(tagName);
        elementStarted = true;
    }
    /**
     * With nothing written since startElement("br") this gives "<br/>"; after text it gives
     * "<p>hi</p>".
     */
    public void endElement(String tagName) {
        if(elementStarted) {
            buffer.append("/>");
            elementStarted = false;
        } else {
            buffer.append("</");
            buffer.append(tagName);
            buffer.append(">");;
        }
    }
    public void writeElement(String tagName, String text) {
        startElement(tagName);
        // Empty or null text adds nothing, so writeElement("b", "") yields "<b/>".
        if(StringUtil.isNotEmpty(text)) {
            addText(text);
        }
        endElement(tagName);
    }
    public void addText(String text) {
        closeStartedElement();
        buffer.append(encodeTextValue(text));
    }
    public void addEscapedText(String text) {
        // Escapes before the encode hook, so "a<b" is written as "a&lt;b".
        addText(escapeTextValue(text));
    }
    
    /**
     * The value goes inside single quotes after encodeAttributeValue, which by default returns it
     * unchanged.
     */
    public void addAttribute(String name, String value) {
        if(elementStarted) {
            buffer.append(" ");
            buffer.append(name);
            buffer.append("='");
            buffer.append(encodeAttributeValue(value));
            buffer.append("'");
        }
    }
    
    protected void closeStartedElement() {
        if(elementStarted) {
            buffer.append(">");
            elementStarted = false;
        }
    }
    
    
    protected String encodeTextValue(String text) {
        return text;
    }
    protected String escapeTextValue(String text) {
        // "&" must be replaced first, or the "&" in "&lt;" and "&gt;" would be escaped again.
        return text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }
    protected String encodeAttributeValue(String value) {
        return value;
    }
}
