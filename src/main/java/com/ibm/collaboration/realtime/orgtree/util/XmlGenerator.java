package com.ibm.collaboration.realtime.orgtree.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class XmlGenerator
{
	private static final Logger logger = Logger.getLogger(XmlGenerator.class.getPackage().getName());

	private static String lineSeparator = System.getProperty("line.separator");

	private Writer writer;
	private StringBuffer target;
	private final int indentAmount;
	private int depth;
	private boolean textAdded;
	private final boolean indent;
	private boolean autoFlush;

	// Target StringBuffer mode.
	public XmlGenerator(StringBuffer target, int iIndentAmount, boolean bWriteHeader, boolean autoFlush)
	{
		this.target = target;
		this.autoFlush = autoFlush;
		indentAmount = iIndentAmount;
		// In buffer mode an indent amount of 0 turns indentation off entirely. The writer
		// constructors use "> -1" instead, so there 0 still puts each tag on its own line, just
		// with no leading spaces.
		indent = iIndentAmount > 0;
		if (bWriteHeader) {
			writeHeader();
		}
	}

	public XmlGenerator(Writer writer, int iIndentAmount, boolean bWriteHeader, boolean autoFlush)
	{
		this.writer = writer;
		this.autoFlush = autoFlush;
		indentAmount = iIndentAmount;
		indent = iIndentAmount > -1;
		if (bWriteHeader) {
			writeHeader();
		}
	}

	public XmlGenerator(OutputStream writer, int iIndentAmount, boolean autoFlush) throws UnsupportedEncodingException
	{
		// Encodes the stream as UTF-8 to match the encoding declared by writeHeader(), which this
		// constructor always writes.
		this.writer = new OutputStreamWriter(writer, "UTF8");
		this.autoFlush = autoFlush;
		indentAmount = iIndentAmount;
		indent = iIndentAmount > -1;
		writeHeader();
	}

	public void close()
	{
		if (null != writer) {
			try {
				writer.close();
				// The writer is cleared only if close succeeds. Once cleared, later output in
				// writer mode is built and then dropped by flush().
				writer = null;
			}
			catch (IOException e) {
			}
		}
	}

	/**
	 * Writes the standard XML header to the output.
	 */
	private void writeHeader()
	{
		StringBuffer buf = getStringBuffer();
		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		flush(buf);
	}

	/**
	 * Utility method that will append the appropriate number of indentation
	 * spaces in the current output
	 */
	private void addIndentSpaces(StringBuffer buf)
	{
		// Emits depth * indentAmount spaces, e.g. depth 2 with amount 4 gives 8 spaces. A negative
		// depth, from more endElement() calls than open elements, gives none.
		for (int i = 0; i < depth; i++) {
			for (int j = 0; j < indentAmount; j++) {
				buf.append(' ');
			}
		}
	}

	/**
	 * Convenience method for <code>addElement(name, null, emptyElement)</code>.
	 * Used when no need for attributes in the element. It will add an element
	 * with the given name.
	 * 
	 * @param name
	 *        The element name being written.
	 * @param emptyElement
	 *        If true, the element is written as a self-closing tag and no
	 *        matching {@link #endElement(String)} is expected. Otherwise the
	 *        element is opened and the nesting depth is increased.
	 * @see #addElement(String, XmlAttribs, boolean)
	 */
	public void addElement(String name, boolean emptyElement)
	{
		addElement(name, null, emptyElement);
	}

	/**
	 * Convenience method that combines the methods: addElement(), addText()
	 * and endElement().
	 */
	public void addElement(String name, String value)
	{
		addElement(name, null, false);
		addText(value);
		endElement(name);
	}

	/**
	 * Adds a new element with the given attributes and name.
	 * 
	 * @param name
	 *        The element name being written.
	 * @param attribs
	 *        A collection of name-value pairs to be added as the attributes on
	 *        this start tag. If this is null, or does not contain any items,
	 *        then an element with no attributes will be written.
	 * @param emptyElement
	 *        If true, the element is written as a self-closing tag. Otherwise
	 *        the element is opened and must be closed via
	 *        {@link #endElement(String)}.
	 * @see #endElement(String)
	 */
	public void addElement(String name, XmlAttribs attribs, boolean emptyElement)
	{
		StringBuffer buf = getStringBuffer();
		if (indent) {
			// With indentation on, every start tag begins on a new line, including the first one
			// after the header.
			buf.append(lineSeparator);
			addIndentSpaces(buf);
		}
		buf.append('<');
		buf.append(name);
		// Add each attribute. Always sort them so
		// the order can be predicted.
		if (null != attribs && attribs.size() > 0) {
			ArrayList<String> keys = sort(attribs);
			for (String key : keys) {
				String value = attribs.get(key);

				buf.append(" ").append(key).append('=').append('\"');
				appendTextValue(buf, value);
				buf.append('\"');
			}
		}
		if (emptyElement) {
			// Self-closing element; no matching endElement() follows.
			buf.append('/');
		}
		else {
			// Only elements that are left open count toward depth; self-closing tags leave it
			// unchanged.
			depth++;
		}
		buf.append('>');
		flush(buf);
	}

	/**
	 * Given the attributes for a given tag, this method will return the hashmap
	 * keys in sorted order
	 */
	private ArrayList<String> sort(XmlAttribs attribs)
	{
		ArrayList<String> ar = new ArrayList<String>(attribs.size());
		Set<String> keys = attribs.keySet();
		for (String key : keys) {
			ar.add(key);
		}
		try {
			Collections.sort(ar);
		}
		catch (Exception e) {
		}
		return ar;
	}

	private StringBuffer getStringBuffer()
	{
		StringBuffer buf = null;
		if (null == target) {
			buf = new StringBuffer();
		}
		else {
			// In buffer mode every append lands straight in the caller's buffer, and flush() then
			// has nothing to do because writer is null. In writer mode each call builds a fresh
			// buffer that flush() writes out.
			buf = target;
		}
		return buf;
	}

	/**
	 * Ends the elements
	 * 
	 * @param name
	 *        The element name being written.
	 * @see #addElement(String, XmlAttribs, boolean)
	 */
	public void endElement(String name)
	{
		StringBuffer buf = getStringBuffer();
		// Depth drops before indenting so the closing tag lines up with its opening tag.
		depth--;
		// After addText() or addData() the closing tag stays on the same line as the text, e.g.
		// <a>x</a>, so no whitespace is added to the content. The flag is cleared here and by
		// nothing else.
		if (textAdded) {
			textAdded = false;
		}
		else if (indent) {
			buf.append(lineSeparator);
			addIndentSpaces(buf);
		}
		buf.append('<');
		buf.append('/');
		buf.append(name);
		buf.append('>');
		flush(buf);
	}

	/**
	 * Adds the given value within a CDATA block.
	 * 
	 * @param value
	 *        Any non XML encoded text that needs to be added between the start
	 *        and end element tags.
	 * @see #addElement(String, boolean)
	 * @see #endElement(String)
	 */
	public void addData(String value)
	{
		if (null == value) {
			// A null value writes an empty CDATA section.
			value = "";
		}
		StringBuffer buf = getStringBuffer();
		buf.append("<![CDATA[");
		buf.append(value.replace("]]>", "]]]]><![CDATA[>"));
		buf.append("]]>");
		flush(buf);
		textAdded = true;
	}

	/**
	 * Adds the given string value after performing the necessary XML encoding of
	 * the text. Example, if text contains ">", this will be replaced by the
	 * string &amp;gt;.
	 * 
	 * @param value
	 *        Any non XML encoded text that needs to be added to the current
	 *        output. A null value is treated as an empty string.
	 */
	public void addText(String value)
	{
		if (null == value) {
			value = "";
		}
		StringBuffer buf = getStringBuffer();
		appendTextValue(buf, value);
		flush(buf);
		textAdded = true;
	}

	private void appendTextValue(StringBuffer appendToBuf, String value)
	{
		if (null == value) {
			return;
		}
		char[] arC = value.toCharArray();
		for (char c : arC) {
			String replace = encodeCharacter(c);
			if (null != replace) {
				appendToBuf.append(replace);
			}
			else {
				appendToBuf.append(c);
			}
		}
	}

	/**
	 * Writes the given buffer to the writer.
	 * 
	 * @param buf
	 *        The string buffer that contains the string to be flushed out.
	 */
	private void flush(StringBuffer buf)
	{
		if (null != writer) {
			try {
				writer.write(buf.toString());
				// Without autoFlush, output may stay in the writer's buffer until close().
				if (autoFlush) {
					writer.flush();
				}
			}
			catch (IOException e) {
				// Write failures are logged and swallowed, so callers never see an IOException and
				// later writes are still attempted.
				logger.log(Level.INFO, "Exception writing XML to writer", e);
			}
		}
	}

	public static String encode(String s)
	{
		StringBuffer sb = new StringBuffer();
		// Unlike addText(), a null argument here throws NullPointerException.
		char[] arC = s.toCharArray();
		for (char c : arC) {
			String replace = encodeCharacter(c);
			if (null != replace) {
				sb.append(replace);
			}
			else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns null for characters that need no escaping; callers then append the character itself.
	 */
	public static String encodeCharacter(char c)
	{
		String encoded = null;
		switch (c) {
			case '<':
				encoded = "&lt;";
				break;
			case '>':
				encoded = "&gt;";
				break;
			case '\"':
				encoded = "&quot;";
				break;
			case '\'':
				encoded = "&apos;";
				break;
			case '&':
				encoded = "&amp;";
				break;
			// A raw newline in an attribute value would become a space when parsed, so it is
			// written as a character reference instead.
			case '\n':
				encoded = "&#xA;";
				break;
		}
		return encoded;
	}
}
