/*
 * Decorates a ResponseWriter so that attribute values and text are written directly to a Writer,
 * escaped by HtmlUtil. Element structure, comments, non-javascript URI attributes and raw writes
 * go to the delegate. Because output and delegate are interleaved, both must end up in one stream;
 * cloneWithWriter passes the same writer to both.
 */
package com.ibm.xsp.context;

import com.ibm.xsp.util.HtmlUtil;
import com.ibm.xsp.util.NullArgumentException;

import java.io.IOException;
import java.io.Writer;

import javax.faces.component.UIComponent;
import javax.faces.context.ResponseWriter;

public class XhtmlResponseWriter extends ResponseWriter {
	
	private ResponseWriter delegate;
	private Writer output;
	
	public XhtmlResponseWriter( ResponseWriter delegate, Writer output ){
		this.delegate = delegate;
		this.output = output;
	}

	public void writeAttribute(String name, Object value, String property) throws IOException {
        if( name == null || value == null ) {
            throw new NullArgumentException();            
        }
        // A true Boolean writes the trimmed name as the value, for example checked="checked". A
        // false Boolean writes nothing at all.
        if( value instanceof Boolean ) {
            if( (Boolean)value ) {
                value = name.trim();
            } else {
                return;
            }
        }
		// The text goes straight to output, bypassing the delegate, so it must follow an open
		// start tag the delegate has written.
		output.write( ' ' );
	    output.write( name );
	    output.write( '=' );
	    output.write( '\"' );
	    
	    // Output the attribute value escaped for html
	    output.write( HtmlUtil.toHTMLContentString(value.toString(), false, HtmlUtil.useXHTML) );
	    
	    output.write( '\"' );
	}

    public void writeText(char[] text, int index, int len) throws IOException {
        if( text == null ) {
            throw new NullArgumentException(char[].class);
        }
        // index and len are each checked against the array length separately. A combined range
        // past the end, such as index 3 and len 3 on a four-char array, is rejected by the String
        // constructor instead.
        if( index < 0 || index > text.length || len < 0 || len > text.length ) {
            throw new IndexOutOfBoundsException();
        }
        String xtext = new String(text,index,len);
        writeText( xtext, null );
    }

    public void writeText(Object text, String property) throws IOException {
        if( text == null ) {
            throw new NullArgumentException();
        }
        // Complete the current element
        delegate.writeText("",null);
	    
        // Output the text escaped
	    output.write( HtmlUtil.toHTMLContentString(text.toString(), false, HtmlUtil.useXHTML) );
    }

    public void writeURIAttribute(String name, Object value,String property) throws IOException {
		if( name == null || value == null ) {
			throw new NullArgumentException();
		}
		// The match is case-sensitive. javascript: values get only HTML attribute escaping via
		// writeAttribute, while every other value uses the delegate's URI handling.
		if( value.toString().startsWith("javascript:")){
			writeAttribute( name, value, property );	
		}else{	
			delegate.writeURIAttribute(name, value, property);
		}
	}

	public ResponseWriter cloneWithWriter(Writer writer) {
		// The new writer is given to both the cloned delegate and the wrapper, keeping their
		// output in one stream.
		return new XhtmlResponseWriter(delegate.cloneWithWriter(writer),writer);
	}

	public void endDocument() throws IOException {
		delegate.endDocument();
	}

	public void endElement(String elementName) throws IOException {
		delegate.endElement(elementName);
	}

	public void flush() throws IOException {
		delegate.flush();
	}

	public String getCharacterEncoding() {
		return delegate.getCharacterEncoding();
	}
	public String getContentType() {
		return delegate.getContentType();
	}

	public void startDocument() throws IOException {
		delegate.startDocument();
	}

	public void startElement(String elementName, UIComponent uiComponent) throws IOException {
		delegate.startElement(elementName,uiComponent);
	}

	public void writeComment(Object comment) throws IOException {
		delegate.writeComment(comment);
	}

	/**
	 * Writer methods forward unchanged to the delegate, so raw writes are not escaped the way
	 * writeText is.
	 */
	public Writer append(char c) throws IOException {
		return delegate.append(c);
	}
	public Writer append(CharSequence seq, int index, int len) throws IOException {
		return delegate.append(seq,index,len);
	}
	public Writer append(CharSequence seq) throws IOException {
		return delegate.append(seq);
	}
	public void close() throws IOException {
		delegate.close();
	}
	public void write(char[] text, int index, int len) throws IOException {
		delegate.write(text,index,len);
	}
	public void write(char[] text) throws IOException {
		delegate.write(text);
	}
	public void write(int c) throws IOException {
		delegate.write(c);
	}
	public void write(String text, int index, int len) throws IOException {
		delegate.write(text,index,len);
	}
	public void write(String text) throws IOException {
		delegate.write(text);
	}
}
