/*
 * NotesPBReader reads a register request from an input stream; Parse must run before the owner and
 * property getters return values. Both tests send the same property and differ only in the shape
 * of wsdlurl.
 */
package com.ibm.workplace.notes.pb;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;

/** A property-broker registration message from a database names its owner, WSDL and properties. */
public class NotesPBReaderTest {

	@Test
	public void readsRegistration() throws Exception {
		String xml = "<request><register OwnerID=\"owner1\" hwnd=\"77\" replicaID=\"85256F5A00123456\" wsdlurl=\"notes:///85256F5A00123456/wsdl/pb.wsdl\">"
				+ "<pbproperty name=\"email\" typename=\"mailTo\" namespace=\"http://ns\" desc=\"Mail address\" value=\"a@b.c\"/>"
				+ "</register></request>";
		// The XML is plain ASCII, so the platform charset used by getBytes gives the same bytes as
		// UTF-8.
		NotesPBReader r = new NotesPBReader(new ByteArrayInputStream(xml.getBytes()));
		r.Parse();
		assertEquals("owner1", r.getOwnerID());
		List props = r.getProperties();
		assertEquals(1, props.size());
		// getProperties is a raw List, so each entry is cast to PropertyElement.
		PropertyElement p = (PropertyElement) props.get(0);
		assertEquals("email", p.getName());
		assertEquals("mailTo", p.getType());
		assertEquals("http://ns", p.getNamespace());
		assertEquals("a@b.c", p.getValue());
	}

	@Test
	public void readsRegistrationWithoutWsdlSegment() throws Exception {
		// Here the .wsdl file sits right after the replica segment, with no wsdl directory in
		// between.
		String xml = "<request><register OwnerID=\"owner2\" hwnd=\"78\" replicaID=\"85256F5A00123456\" wsdlurl=\"notes:///85256F5A00123456/pb.wsdl\">"
				+ "<pbproperty name=\"email\" typename=\"mailTo\" namespace=\"http://ns\" desc=\"Mail address\" value=\"a@b.c\"/>"
				+ "</register></request>";
		NotesPBReader r = new NotesPBReader(new ByteArrayInputStream(xml.getBytes()));
		r.Parse();
		assertEquals("owner2", r.getOwnerID());
		// Parsing still yields the owner and the single property.
		assertEquals(1, r.getProperties().size());
	}
}
