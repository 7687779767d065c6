/*
 * Decodes server updates from XML with XmlUpdateEncoder and from JSON with JsonUpdateEncoder into
 * DefaultUpdate objects, each holding OperationMemento entries per container. One update is
 * replayed through UpdateRecorder into a StringWriter, in the order init, write, close. Updates
 * are also applied to an HttpRtcController, encoded back to XML and re-parsed with DOM. Last, a
 * socket is wrapped with TlsProtocolSocketFactory.
 */
package com.ibm.rtccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.junit.Test;
import org.xml.sax.InputSource;

import com.ibm.rtccore.connection.TlsProtocolSocketFactory;

/**
 * A meeting-space update decoded from the server's XML and JSON forms, and recorded.
 */
public class UpdateEncoderTest {

	@Test
	public void serverUpdateDecodedAndRecorded() throws Exception {
		// The container's type "list" and time 42 apply to its operations. add carries a key,
		// change has none, and the unknown element must be dropped, leaving two operations.
		String pad = "<update sid=\"space1\"><container name=\"chat\" type=\"list\" time=\"42\">"
				+ "<add key=\"k1\">hello</add><change>v2</change><unknown>x</unknown></container></update>";
		List<DefaultUpdate> updates = new XmlUpdateEncoder().decode(pad);
		assertEquals(1, updates.size());
		DefaultUpdate update = updates.get(0);
		assertEquals("space1", update.getSpaceName());
		List<OperationMemento> ops = update.getOperationsForContainer("chat");
		assertEquals(2, ops.size());
		assertTrue(ops.get(0).isAdd() && ops.get(0).isList());
		assertEquals(42L, ops.get(0).getTimeStamp());
		assertEquals("hello", update.getValue("chat", "k1"));
		// An operation without a key gets the empty string, not null.
		assertEquals("", ops.get(1).getKey());

		StringWriter out = new StringWriter();
		// init before write and close after it, as the recording's header and the final
		// </recording> line show.
		UpdateRecorder recorder = new UpdateRecorder("space1", "localhost", out);
		recorder.init();
		// The recorded timestamp is the one set here (7), not the decoded time 42.
		update.setTimestamp(7);
		recorder.write(update);
		recorder.close();
		String rec = out.toString();
		assertTrue(rec, rec.contains("<session>space1</session>"));
		// The recorded container keeps only its name, without type or time, and every element ends
		// with \n.
		assertTrue(rec, rec.contains("<update timestamp=\"7\">\n<container name=\"chat\">\n<add key=\"k1\">hello</add>\n<change>v2</change>\n"));
		assertTrue(rec, rec.endsWith("</recording>\n"));
	}

	@Test
	public void jsonUpdatesGroupedBySpace() throws Exception {
		// Two entries with different sid values give two updates. The first has an object value
		// and time 5; the second has a string value and no time.
		String json = "{\"update\":[{\"sid\":\"a\",\"cn\":\"m\",\"type\":\"map\",\"op\":\"add\",\"key\":\"x\",\"value\":{\"n\":1},\"time\":5},"
				+ "{\"sid\":\"b\",\"cn\":\"m\",\"type\":\"map\",\"op\":\"remove\",\"key\":\"y\",\"value\":\"z\"}]}";
		List<DefaultUpdate> updates = new JsonUpdateEncoder().decode(json);
		assertEquals(2, updates.size());
		// The order of the decoded updates is not assumed; each is checked by its space name.
		for (DefaultUpdate u : updates) {
			OperationMemento op = u.getOperations().get(0);
			if (u.getSpaceName().equals("a")) {
				// An object value is kept as its compact JSON text.
				assertEquals("{\"n\":1}", op.getValue());
				assertEquals(5L, op.getTimeStamp());
			} else {
				assertTrue(op.isRemove());
				// A missing time comes out as -1.
				assertEquals(-1L, op.getTimeStamp());
			}
		}
	}

	@Test
	public void laterRefreshLeavesOnlyItsListEntries() {
		// Only the first constructor argument is given; the other three are null.
		HttpRtcController controller = new HttpRtcController(5, null, null, null);
		DefaultUpdate first = new DefaultUpdate("s");
		// The arguments are container, type, operation, key, value and time; both entries share
		// the key "".
		first.addOperation(new OperationMemento("l", "list", "add", "", "a", 1));
		first.addOperation(new OperationMemento("l", "list", "add", "", "b", 1));
		controller.applyUpdate(first);
		DefaultUpdate refresh = new DefaultUpdate("s");
		// Marked as a refresh, this update holds only "a" at time 2.
		refresh.setRefresh(true);
		refresh.addOperation(new OperationMemento("l", "list", "add", "", "a", 2));
		controller.applyUpdate(refresh);
		List<TimeStampMemento> list = controller.getContainerManagerForSpace("s").getListForName("l");
		// After the refresh the list holds only the refresh's entry: "b", from the earlier update,
		// is gone.
		assertEquals(1, list.size());
		assertEquals("a", list.get(0).getOperationValue());
	}

	@Test
	public void markupInAValueIsEncodedAsText() throws Exception {
		DefaultUpdate update = new DefaultUpdate("s");
		// The value holds <, > and &, which have to be escaped inside XML text.
		update.addOperation(new OperationMemento("chat", "list", "add", "", "a<b> & c", 1));
		String xml = new XmlUpdateEncoder().encode(update);
		// A DOM parse of the encoded XML must give the original characters back as the add
		// element's text, so the value was written as escaped text, not as markup.
		assertEquals(xml, "a<b> & c", DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getElementsByTagName("add").item(0).getTextContent());
	}

	@Test
	public void secureSocketToTheServerAllowsTls12() throws Exception {
		// An unconnected socket from the JDK's default SSL factory, returned by the stub below.
		final SSLSocket plain = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
		// The anonymous SSLProtocolSocketFactory returns the prepared socket from its layered
		// createSocket; the null first argument goes to that overload unused.
		Socket socket = new TlsProtocolSocketFactory(new SSLProtocolSocketFactory() {
			public Socket createSocket(Socket s, String host, int port, boolean autoClose) {
				return plain;
			}
		}).createSocket(null, "localhost", 443, true);
		// The socket TlsProtocolSocketFactory hands back must have TLSv1.2 among its enabled
		// protocols.
		assertTrue(Arrays.asList(((SSLSocket) socket).getEnabledProtocols()).contains("TLSv1.2"));
		// Closes the socket the test created.
		plain.close();
	}
}
