/*
 * Runs a small HTTP server on the loopback address in place of the servlet and drives a
 * ViewerPullConnection against it. The one handler plays three parts. With requireLogin set, it
 * answers with an HTML page. For /parameter/all, it returns two parameters as text lines. For
 * anything else, it parses the posted multipart body and records the message in posted. The first
 * test covers the parameter read, a tile post and a cursor post. The second switches to the login
 * page and expects the connection listener to report 401.
 */
package com.ibm.collaboration.realtime.appshare.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.appshare.host.AppshareHostingParameters;
import com.ibm.collaboration.realtime.appshare.message.ImageDataMessage;
import com.ibm.collaboration.realtime.appshare.message.Message;
import com.ibm.collaboration.realtime.appshare.message.MouseUpdateMessage;
import com.ibm.collaboration.realtime.appshare.message.MultipartMimeStream;
import com.ibm.collaboration.realtime.appshare.message.ServerImageUpdateMessage;
import com.ibm.sametime.appshare.model.EffectiveNetworkBandwidth;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The host's connection to the meeting server's screen-sharing servlet (a loopback HTTP server
 * here): hosting parameters are read from /parameter/all, tiles are posted as multipart messages,
 * and an authentication page disconnects the host.
 */
public class ServletConnectionTest {

	private HttpServer server;
	private final List<Message> posted = new ArrayList<Message>();
	private boolean requireLogin = false;
	private String base;
	private final EffectiveNetworkBandwidth bandwidth = new EffectiveNetworkBandwidth();

	@Before
	public void startServlet() throws IOException {
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/servlet", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] reply = new byte[0];
				if (requireLogin) {
					exchange.getResponseHeaders().set("Content-Type", "text/html");
					reply = "<html><body>authenticationRequired</body></html>\n".getBytes();
				} else if (exchange.getRequestURI().getPath().endsWith("/parameter/all")) {
					reply = "IdealRegionSize=50000\nGrabberSleepChanges=70\n".getBytes();
				} else {
					String type = exchange.getRequestHeaders().getFirst("Content-Type");
					try {
						// The boundary is the text after "boundary=" (9 characters), so
						// "multipart/mixed; boundary=xyz" gives "xyz".
						posted.add(new MultipartMimeStream().read(exchange.getRequestBody(), type.substring(type.indexOf("boundary=") + 9)));
						Thread.sleep(5); // a post the client measures in under a millisecond is not a bandwidth sample
					} catch (Exception e) {
						// Wrapping lets checked parse errors leave through handle, whose signature
						// allows only IOException.
						throw new IOException(e);
					}
				}
				exchange.sendResponseHeaders(200, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/servlet";
	}

	@After
	public void stopServlet() {
		server.stop(0);
	}

	private ViewerPullConnection connect() throws IOException {
		Properties props = new Properties();
		props.put("url", base);
		props.put("meetingId", "meeting1");
		// Properties is a Hashtable, so put accepts the tracker object alongside the strings.
		props.put("bandwidthTracker", bandwidth);
		ViewerPullConnection connection = new ViewerPullConnection(new NullTransport(), new HTTPConnection(base, props), "meeting1", props);
		connection.init();
		return connection;
	}

	@Test
	public void parametersAreReadAndTilesPostedToTheServlet() throws Exception {
		ViewerPullConnection connection = connect();
		// getInstance returns a shared object, so the original idealRegionSize is put back in
		// finally to leave other tests unaffected.
		AppshareHostingParameters parameters = AppshareHostingParameters.getInstance();
		int idealRegionSize = parameters.idealRegionSize;
		try {
			parameters.refresh(connection);
			assertEquals(50000, parameters.idealRegionSize);
		} finally {
			parameters.idealRegionSize = idealRegionSize;
		}

		byte[] tile = new byte[3000];
		for (int i = 0; i < tile.length; i++) {
			// i * 31 narrowed to a byte gives a varied pattern (i = 9 gives 279, stored as 23), so
			// a shifted or truncated copy fails the array comparison.
			tile[i] = (byte) (i * 31);
		}
		ServerImageUpdateMessage update = new ServerImageUpdateMessage("host", "meeting1", "session1");
		update.add(new ImageDataMessage("host", "meeting1", 0, 120, 1, 0, "1_0_7", "1_0_3", 5L, 9, tile));
		connection.sendMessage(update);

		// This is checked with no wait, so sendMessage has finished the post, and the server has
		// recorded it, by the time it returns.
		assertEquals(1, posted.size());
		ImageDataMessage received = (ImageDataMessage) posted.get(0).elements().nextElement();
		assertEquals("1_0_7", received.getImageID());
		assertEquals(120, received.getImageYPosition());
		assertArrayEquals(tile, received.getBytes());
		// the post was measured for the bandwidth estimate
		assertTrue(bandwidth.getAverageBytesPerSecond() > 0);
		// a cursor update carries its image in the message's own part
		connection.sendMessage(new MouseUpdateMessage("host", "meeting1", "session1", 40, 30, 1L, tile));
		assertEquals(40, ((MouseUpdateMessage) posted.get(1)).getXPosition());
		assertArrayEquals(tile, posted.get(1).getBytes());
		connection.destroy();
	}

	@Test
	public void authenticationPageDisconnectsTheHost() throws Exception {
		ViewerPullConnection connection = connect();
		// A one-element array lets the anonymous listener store the reason through a final local.
		final int[] reason = new int[1];
		connection.setConnectionListener(new ConnectionListener() {
			public void disconnect(int r) {
				reason[0] = r;
			}
		});
		requireLogin = true;
		connection.sendMessage(new ServerImageUpdateMessage("host", "meeting1", "session1"));
		// This is checked with no wait, so the listener has been called before sendMessage
		// returns.
		assertEquals(401, reason[0]);
	}
}
