package com.ibm.commons.xml.io;

import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xml.XMLException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;

/**
 * Writes a DOM document to an object stream and reads it back: its XML text, length first.
 */
public class XmlSerializer {

    public static void writeDOMObject(ObjectOutput out, Document doc) throws XMLException, IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DOMUtil.serialize(b, doc, true, true);
        byte[] bytes = b.toByteArray();
        // The length goes first, so the reader can size its buffer and stop at the document's end
        // in a stream that carries more.
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    public static Document readDOMObject(ObjectInput in) throws XMLException, IOException {
        byte[] bytes = new byte[in.readInt()];
        // Blocks until every byte arrives; a short stream throws EOFException.
        in.readFully(bytes);
        return DOMUtil.createDocument(bytes);
    }
}
