/*
 * Starts the org tree server application in-process against a temporary users file and a two-node
 * XML tree, logs a client into the same host, and checks that the service answers a version
 * request and a children request. All configuration is global: the users file goes through a
 * system property and the org tree settings through OrgTreeProps, and both must be in place before
 * main runs. Each request is sent on its own channel by ask, which waits for the open event and
 * then for the single reply. A separate check parses an XML tree with a duplicated id and expects
 * it to be refused.
 */
package com.ibm.collaboration.realtime.orgtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lotus.sametime.community.Channel;
import com.lotus.sametime.community.ChannelAdapter;
import com.lotus.sametime.community.ChannelEvent;
import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.comparch.StandInServer;
import com.lotus.sametime.core.constants.EncLevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The org tree server, started by its main on the community, answers a client's channel with
 * its version and a node's children (XML org tree); an XML org tree holding an id twice is refused by name.
 */
public class OrgTreeServerAppTest {

	/**
	 * Used both as the login host for the client and as the key for looking up the StandInServer's
	 * recorded logins.
	 */
	private static final String HOST = "orgtree.test";

	@Test
	public void servesVersionAndChildren() throws Exception {
		File dir = Files.createTempDirectory("orgtree").toFile();
		File users = new File(dir, "users.properties");
		try (FileWriter w = new FileWriter(users)) {
			// Defines user viewer with password pw1, the credentials the client logs in with
			// below.
			w.write("viewer=pw1,Viewer\n");
		}
		System.setProperty(StandInServer.USERS_PROPERTY, users.getPath());
		File xml = new File(dir, "tree.xml");
		try (FileWriter w = new FileWriter(xml)) {
			w.write("<orgNodes><orgNode id=\"o=acme\" type=\"1\" name=\"Acme\">"
					+ "<orgNode id=\"cn=alice,o=acme\" cid=\"alice\" type=\"2\" name=\"Alice\"/></orgNode></orgNodes>");
		}
		final Properties p = XmlOrgTreeTest.settings(xml);
		p.setProperty(OrgTreeProps.PROP_HOST, HOST);
		p.setProperty(OrgTreeProps.PROP_WKSPC, dir.getPath());
		p.setProperty(OrgTreeProps.PROP_ORGTREE_CACHE_EXPIRATION_TIME, "-1");
		// Installed before main so that the server reads these settings, including the workspace
		// directory and host, when it starts.
		OrgTreeProps.setOrgTreePropertyProvider(p::getProperty);

		OrgTreeServerApp.main(new String[0]);

		STSession session = new STSession("orgtree-client");
		session.loadComponents(new String[] { "com.lotus.sametime.community.STBase" });
		session.start();
		STBase base = (STBase) session.getCompApi("com.lotus.sametime.community.STBase");
		base.loginByPassword(HOST, "viewer", "pw1".toCharArray());
		// Polls up to 100 × 50 ms = 5 s until two logins are recorded (the server application's
		// and this client's); if that never happens the loop simply ends and the requests below
		// fail.
		for (int i = 0; i < 100 && StandInServer.forHost(HOST).getLogins().size() < 2; i++) {
			Thread.sleep(50);
		}
		ChannelEvent version = ask(base, OrgTreeServerApp.MSG_GET_ORGTREE_SVC_VERSION_REQUEST, "");
		assertEquals(OrgTreeServerApp.MSG_GET_ORGTREE_SVC_VERSION_RESPONSE, version.getMessageType());
		// Reply bodies are a single writeUTF string, so readUTF reads them back.
		assertEquals("1.0.0", new DataInputStream(new ByteArrayInputStream(version.getData())).readUTF());

		ChannelEvent children = ask(base, OrgTreeServerApp.MSG_GET_CHILDREN_REQUEST, "o=acme");
		assertEquals(OrgTreeServerApp.MSG_GET_CHILDREN_RESPONSE, children.getMessageType());
		String answer = new DataInputStream(new ByteArrayInputStream(children.getData())).readUTF();
		// The answer is passed as the assertion message so a failure shows the XML that came back.
		assertTrue(answer, answer.contains("name=\"Alice\""));

		// an org tree file that names an id twice is refused, the message naming the id
		File dup = new File(dir, "dup.xml");
		try (FileWriter w = new FileWriter(dup)) {
			w.write("<orgNodes><orgNode id=\"o=acme\" type=\"1\" name=\"Acme\"><orgNode id=\"o=acme\" type=\"1\" name=\"Again\"/></orgNode></orgNodes>");
		}
		try {
			// The parser is called directly, without a provider, so only the duplicate-id rule is
			// exercised.
			new XmlOrgTreeParser().parse(new org.xml.sax.InputSource(dup.getPath()));
			// Reached only if parse returns normally, which makes the test fail.
			assertTrue(false);
		} catch (IllegalStateException e) {
			assertEquals("Org node id o=acme found more than once in the XML org tree", e.getMessage());
		}
	}

	/** One request on its own channel to the server's service (the server closes it after answering). */
	private static ChannelEvent ask(STBase base, short type, String text) throws Exception {
		// Capacity 10 is ample: only the open event and one reply are expected per channel.
		final BlockingQueue<ChannelEvent> events = new ArrayBlockingQueue<ChannelEvent>(10);
		Channel channel = base.createChannel(OrgTreeServerApp.SERVICE_TYPE, 0, 0, EncLevel.ENC_LEVEL_NONE, null, null);
		channel.addChannelListener(new ChannelAdapter() {
			public void channelOpened(ChannelEvent event) {
				events.add(event);
			}

			public void channelMsgReceived(ChannelEvent event) {
				events.add(event);
			}
		});
		channel.open();
		// The first event must be the channelOpened one, whose message type is 0; poll returns
		// null after 5 s, which would throw here instead of sending.
		assertEquals(0, events.poll(5, TimeUnit.SECONDS).getMessageType());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeUTF(text);
		// The text is written with writeUTF, so an empty string still sends its two-byte length
		// prefix.
		channel.sendMsg(type, bytes.toByteArray(), false);
		// Returns the reply, or null if nothing arrives within 5 s.
		return events.poll(5, TimeUnit.SECONDS);
	}
}
