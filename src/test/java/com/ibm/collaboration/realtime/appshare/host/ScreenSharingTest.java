/*
 * Runs the screen-sharing host end to end over loopback sockets. An in-memory 800 x 600 image,
 * painted by the tests, is the screen that ScreenCapturer copies for the host, and P2PViewer
 * threads draw each key tile they receive onto their own canvas until it matches that image. The
 * first test also joins a server-connection socket pair for control messages, and it lowers the
 * shared bandwidth low threshold for its run and restores it in finally. The other tests give
 * HybridConnection a proxy whose every Connection call returns null, feed IncomingConnManager
 * peers that break off their handshake, and check that a recorder's socket is closed when sharing
 * stops.
 */
package com.ibm.collaboration.realtime.appshare.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.appshare.AppshareFactory;
import com.ibm.collaboration.realtime.appshare.Host;
import com.ibm.collaboration.realtime.appshare.HostListener;
import com.ibm.collaboration.realtime.appshare.ToolbarSettings;
import com.ibm.collaboration.realtime.appshare.connection.ASConnection;
import com.ibm.collaboration.realtime.appshare.connection.Connection;
import com.ibm.collaboration.realtime.appshare.connection.HybridConnection;
import com.ibm.collaboration.realtime.appshare.connection.SocketTransport;
import com.ibm.collaboration.realtime.appshare.message.HostInformationMessage;
import com.ibm.collaboration.realtime.appshare.message.LateJoinerRequestMessage;
import com.ibm.collaboration.realtime.appshare.message.MessageAdapter;
import com.ibm.collaboration.realtime.appshare.p2p.network.IncomingConnManager;
import com.ibm.collaboration.realtime.appshare.p2p.network.NetworkConnectionListener;
import com.ibm.collaboration.realtime.appshare.p2p.network.NetworkSocketWrapperImpl;
import com.ibm.collaboration.realtime.appshare.p2p.protocol.BaseEvent;
import com.ibm.collaboration.realtime.appshare.p2p.protocol.FrameCompleteEvent;
import com.ibm.collaboration.realtime.appshare.p2p.protocol.HeaderEvent;
import com.ibm.collaboration.realtime.appshare.p2p.protocol.ImageUpdateEvent;
import com.ibm.collaboration.realtime.appshare.p2p.protocol.MouseUpdateEvent;
import com.ibm.collaboration.realtime.appshare.p2p.protocol.ViewerEvent;
import com.ibm.collaboration.realtime.appshare.spi.ASImage;
import com.ibm.collaboration.realtime.appshare.spi.Capturer;
import com.ibm.rtc.meetings.appshare.statistics.Statistic;
import com.ibm.rtc.meetings.appshare.statistics.StatisticTracker;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * A screen is captured, diffed and compressed tile by tile by the host and sent to peer-to-peer
 * viewers over loopback sockets, which rebuild it; a viewer joining late is refreshed with the
 * current tiles, and the control messages go through the server connection.
 */
public class ScreenSharingTest {

	/**
	 * Every P2PViewer sends this as its handshake: the length as an int, then the chars as UTF-16.
	 * For these 10 chars that is 4 + 20 bytes. The host gets the same value as its peer key.
	 */
	private static final String KEY = "shared-key";

	/** The "screen" the host captures: 800 x 600, as shared when no window tracker is present. */
	private final BufferedImage screen = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);

	/**
	 * Gives the host a copy of each requested rectangle, taken under the screen's lock so that a
	 * paint in progress is never captured half done; it keeps nothing, so cleanup has nothing to
	 * free.
	 */
	private class ScreenCapturer implements Capturer {
		public ASImage getScreenCapture(int x, int y, int width, int height) {
			BufferedImage copy = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			synchronized (screen) {
				// getRGB fills a new array of width * height pixels with the width as stride; a
				// 100 x 50 request at (200, 0) copies 5000 ints to the copy's origin.
				copy.setRGB(0, 0, width, height, screen.getRGB(x, y, width, height, null, 0, width), 0, width);
			}
			return new RasterImage(copy);
		}

		public void cleanupScreenCaptures() {
		}
	}

	/** A peer-to-peer viewer: draws every key frame at its place and acknowledges each event. */
	private class P2PViewer extends Thread {
		final BufferedImage canvas = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		final Socket socket;
		final DataOutputStream out;
		/**
		 * The reader thread fills this queue and awaitScreen drains it on the test thread, so it
		 * must be a concurrent queue.
		 */
		final Queue<ImageUpdateEvent> tiles = new ConcurrentLinkedQueue<ImageUpdateEvent>();
		/**
		 * The reader thread writes these and the test thread reads them, hence volatile; width
		 * comes from the last header and frames counts frame-complete events.
		 */
		volatile int width, frames;

		P2PViewer(int port) throws Exception {
			socket = connect(port);
			// With Nagle's delay off, the small acknowledgements go out as soon as they are
			// written.
			socket.setTcpNoDelay(true);
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			out.writeInt(KEY.length());
			out.writeChars(KEY);
			out.flush();
			// As a daemon, a reader whose socket stays open does not keep the JVM running after
			// the tests.
			setDaemon(true);
			start();
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					int type = in.readInt();
					// The type int has already been read off the stream, so the event class is
					// picked from it here and setObjectType hands it back to the event; any type
					// other than header, mouse or frame-complete, key tiles included, is read as
					// an ImageUpdateEvent.
					BaseEvent event = type == BaseEvent.TYPE_HEADER ? new HeaderEvent()
							: type == BaseEvent.TYPE_MOUSE ? new MouseUpdateEvent()
							: type == BaseEvent.TYPE_FRAME_COMPLETE ? new FrameCompleteEvent() : new ImageUpdateEvent();
					event.setObjectType(type);
					event.input(in);
					// acknowledged on receipt: the host measures the bandwidth from these
					ViewerEvent ack = new ViewerEvent(ViewerEvent.SEQUENCE_ID_EVENT);
					// The acknowledgement carries the event's timestamp as its sequence id.
					ack.sequenceId = event.getTimestamp();
					// The test thread also writes a mouse event on this stream, so both writers
					// lock it.
					synchronized (out) {
						ack.output(out);
					}
					if (event instanceof HeaderEvent) {
						width = ((HeaderEvent) event).imageWidth;
					} else if (type == BaseEvent.TYPE_IMAGE_KEY) {
						tiles.add((ImageUpdateEvent) event);
					} else if (type == BaseEvent.TYPE_FRAME_COMPLETE) {
						frames++;
					}
				}
			} catch (IOException e) {
				// closed
			}
		}

		/**
		 * Every 50 ms for up to 10 s, this drains the queued tiles onto the canvas and stops once
		 * the header width is 800 and the canvas matches the screen; after the deadline the
		 * assertion reports a mismatch.
		 */
		void awaitScreen() throws Exception {
			long end = System.currentTimeMillis() + 10000;
			while (!(width == 800 && sameImage(screen, canvas)) && System.currentTimeMillis() < end) {
				Thread.sleep(50);
				// tiles are decoded and drawn here, apart from the network thread
				for (ImageUpdateEvent tile; (tile = tiles.poll()) != null;) {
					// Each tile's data is an encoded image decoded by ImageIO and drawn at the
					// tile's position, so a later tile replaces an earlier one there.
					canvas.createGraphics().drawImage(ImageIO.read(new ByteArrayInputStream(tile.data)), tile.xPos, tile.yPos, null);
				}
			}
			assertTrue("viewer did not rebuild the shared screen in time", sameImage(screen, canvas));
		}
	}

	/** Connects to the port, waiting for the host to listen on it. */
	private static Socket connect(int port) throws Exception {
		Socket s = null;
		// Retries every 50 ms and rethrows the connect failure at the 102nd failed attempt (i =
		// 101), so it waits about 5 s in all.
		for (int i = 0; s == null; i++) {
			try {
				s = new Socket(InetAddress.getLoopbackAddress(), port);
			} catch (IOException e) {
				if (i > 100) throw e;
				Thread.sleep(50);
			}
		}
		return s;
	}

	/**
	 * Compares every second pixel in each direction, 400 x 300 = 120000 samples for the 800 x 600
	 * screen, holding a's lock so that a concurrent paint is never seen half done.
	 */
	private boolean sameImage(BufferedImage a, BufferedImage b) {
		synchronized (a) {
			for (int y = 0; y < a.getHeight(); y += 2) {
				for (int x = 0; x < a.getWidth(); x += 2) {
					if (a.getRGB(x, y) != b.getRGB(x, y)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Takes the same lock as the capturer and sameImage.
	 */
	private void paint(Color color, int x, int y, int w, int h) {
		synchronized (screen) {
			Graphics2D g = screen.createGraphics();
			g.setColor(color);
			g.fillRect(x, y, w, h);
			g.dispose();
		}
	}

	@Test
	public void screenIsCapturedSentOverLoopbackAndRebuiltByViewers() throws Exception {
		// A white screen with a blue and a red rectangle, so more than one area differs from the
		// background.
		paint(Color.WHITE, 0, 0, 800, 600);
		paint(Color.BLUE, 100, 50, 300, 200);
		paint(Color.RED, 500, 400, 120, 90);

		// the server connection (control messages) over a loopback socket transport
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// Both ends of one loopback socket pair; a backlog of 1 is enough for the single accept,
		// and the listening socket is closed right after it.
		Socket viewerSocket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
		Socket hostSocket = server.accept();
		server.close();
		ASConnection hostServerConnection = new ASConnection(new SocketTransport(hostSocket));
		hostServerConnection.init();
		HybridConnection hostConnection = new HybridConnection(hostServerConnection);
		final ASConnection viewerConnection = new ASConnection(new SocketTransport(viewerSocket));
		hostConnection.init();
		viewerConnection.init();
		// A one-slot holder that the listener writes from the connection's thread and that the
		// test polls below.
		final HostInformationMessage[] hostInfo = new HostInformationMessage[1];
		viewerConnection.addMessageListener(new MessageAdapter() {
			public synchronized void onHostInformation(HostInformationMessage m, String from) {
				hostInfo[0] = m;
			}
		});
		// The network listener adds to this list from another thread, so access goes through the
		// list's own monitor.
		final List<ViewerEvent> remoteEvents = new ArrayList<ViewerEvent>();
		hostConnection.addNetworkListener(new NetworkConnectionListener() {
			public void remoteEventReceived(ViewerEvent event) {
				synchronized (remoteEvents) {
					remoteEvents.add(event);
				}
			}
		});

		// Binding to port 0 and closing again yields a free port; the host listens on it later,
		// and viewers retry in connect until it does.
		ServerSocket probe = new ServerSocket(0);
		int p2pPort = probe.getLocalPort();
		probe.close();

		Properties props = new Properties();
		// The capturer is put in before configuration.init reads these properties; the same
		// Properties then serve both host.init and startSharing.
		props.put("capturer", new ScreenCapturer());
		DefaultClassConfiguration configuration = new DefaultClassConfiguration();
		configuration.init(props);
		configuration.setConnection(hostConnection);
		props.put("classConfiguration", configuration);
		props.put("UserName", "host");
		props.put("meetingId", "meeting1");
		props.put("sharingP2PAllowed", Boolean.TRUE);
		props.put("sharingP2PPort", p2pPort);
		props.put("sharingP2PKey", KEY);
		// Room for two peers: the first viewer and the late joiner.
		props.put("sharingMaxP2PConn", 2);
		final List<String> statistics = new ArrayList<String>();
		// Records each registered statistic id and each int update as a key=value string, so the
		// test can look for both a registration and a posted value.
		props.put("statisticTracker", new StatisticTracker() {
			public void registerStatistic(String key, String name) { }
			public void registerStatistic(Statistic statistic) { statistics.add(statistic.statisticId); }
			public void postUpdate(String key, int value) { statistics.add(key + "=" + value); }
			public void postUpdate(String key, long value) { }
			public void start() { }
			public void stop() { }
		});

		// a viewer whose estimated bandwidth falls below the low threshold is dropped; a busy
		// test machine must not count as a slow network here
		AppshareHostingParameters parameters = AppshareHostingParameters.getInstance();
		// The parameters object is a shared singleton, so its old value is saved here and restored
		// in finally.
		int lowThreshold = parameters.effectiveNetworkBandwidthLowThreshold;
		parameters.effectiveNetworkBandwidthLowThreshold = 0;

		final int[] started = new int[1];
		Host host = AppshareFactory.createHost();
		host.init(props, new ToolbarSettings(), new HostListener() {
			public void hostingStarted() { started[0]++; }
			public void hostingStopped() { }
			public void stopHosting() { }
			public void switchTo() { }
			public void allowControl(String fullName) { }
			public void disconnect(int reason) { }
			public void hotKeyPressed() { }
		});
		host.startSharing(props);
		try {
			assertTrue(host.isSharing());
			assertEquals(1, started[0]);
			// The viewer connects only after sharing has started, and it must rebuild the whole
			// screen from key tiles.
			P2PViewer viewer = new P2PViewer(p2pPort);
			viewer.awaitScreen();

			// a change inside one tile is found, sent again and drawn
			paint(Color.GREEN, 150, 100, 60, 40);
			// Only the repainted area has to arrive again for the canvas to match.
			viewer.awaitScreen();
			assertTrue(viewer.frames > 0);
			// every batch of tiles sent is counted in the sharing statistics
			assertTrue(statistics.contains("updateQueueImageCount"));
			assertTrue(statistics.contains("updateQueueImageCount=5"));

			// a viewer joining now is refreshed with the current tiles
			P2PViewer late = new P2PViewer(p2pPort);
			late.awaitScreen();

			// the late joiner's request over the server connection is answered with the host information
			viewerConnection.sendMessage(new LateJoinerRequestMessage("late", "meeting1"));
			// Waits up to 5 s; with no answer hostInfo[0] stays null and the next line throws a
			// NullPointerException.
			long end = System.currentTimeMillis() + 5000;
			while (hostInfo[0] == null && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			assertEquals(800, hostInfo[0].getShareWidth());
			assertEquals(600, hostInfo[0].getShareHeight());

			// remote control: a viewer's mouse event reaches the host's network listeners
			ViewerEvent click = new ViewerEvent(ViewerEvent.MOUSE_BUTTON_EVENT);
			// The click goes back over the first viewer's P2P socket, under the lock it shares
			// with that viewer's acknowledgements.
			click.mouseX = 120;
			click.mouseY = 80;
			synchronized (viewer.out) {
				click.output(viewer.out);
			}
			end = System.currentTimeMillis() + 5000;
			while (remoteEvents.isEmpty() && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			assertEquals(120, remoteEvents.get(0).mouseX);
		} finally {
			// Restored before shutdown so that later tests see the old threshold even when an
			// assertion has failed.
			parameters.effectiveNetworkBandwidthLowThreshold = lowThreshold;
			host.stopSharing(false);
			host.destroy();
			viewerConnection.destroy();
		}
		assertTrue(!host.isSharing());
	}

	@Test
	public void viewerAcceptedWhileARegionIsCachedGetsThatRegion() throws Exception {
		// Every method of this Connection proxy returns null, so only HybridConnection's
		// peer-to-peer path does real work.
		final HybridConnection hostConnection = new HybridConnection((Connection) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class[] { Connection.class }, (proxy, method, args) -> null));
		// The context update, with an 800 x 600 share, goes first, before any region is sent.
		hostConnection.sendUpdate(new Update(new UpdateContext("host", "meeting1", 1, 1, 800, 600, false, false)));
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// The test accepts the viewer itself on a plain server socket and reads past its key: an
		// int length, then two bytes per char.
		P2PViewer viewer = new P2PViewer(server.getLocalPort());
		final Socket accepted = server.accept();
		server.close();
		DataInputStream key = new DataInputStream(accepted.getInputStream());
		key.skipBytes(key.readInt() * 2);
		// the viewer's socket is accepted while the host is between sending and caching the region
		hostConnection.sendUpdate(new Update(new byte[] { 1, 2, 3 }, 0, 0, 0, 0, 800, 600, "png") {
			// On its first call, getRow hands the accepted socket to newConnectionMade on a second
			// thread and waits up to 1 s for it, so the peer is added while this region is being
			// processed; later calls go straight to the real row.
			boolean accepting = true;

			public int getRow() {
				if (accepting) {
					accepting = false;
					Thread accept = new Thread(() -> hostConnection.newConnectionMade(accepted));
					accept.start();
					try {
						accept.join(1000);
					} catch (InterruptedException e) {
					}
				}
				return super.getRow();
			}
		});
		long end = System.currentTimeMillis() + 5000;
		while (viewer.tiles.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// The late-added peer must receive exactly one key tile: the region being sent when it was
		// added.
		assertEquals(1, viewer.tiles.size());
		accepted.close();
	}

	@Test
	public void peersLeavingOrStallingTheirHandshakeDoNotStopLaterPeersBeingAccepted() throws Exception {
		// Holds two sockets; add throws if the manager hands over a third.
		final BlockingQueue<Socket> accepted = new ArrayBlockingQueue<Socket>(2);
		IncomingConnManager manager = new IncomingConnManager(accepted::add);
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		manager.start(port, KEY, 2);
		try {
			// the first peer sends nothing, the second only part of its key and goes away
			Socket silent = connect(port);
			Socket early = connect(port);
			DataOutputStream out = new DataOutputStream(early.getOutputStream());
			out.writeInt(KEY.length());
			// Claims a 10-char key but sends only 2 chars before closing, so the manager's read of
			// the key ends early.
			out.writeChars("sh");
			early.close();
			P2PViewer viewer = new P2PViewer(port);
			// The good viewer must be handed over within 30 s, even while the silent peer is still
			// connected.
			Socket socket = accepted.poll(30, TimeUnit.SECONDS);
			assertTrue("the next peer was not accepted", socket != null);
			// the accepted peer's later reads are not cut short
			assertEquals(0, socket.getSoTimeout());
			silent.close();
			viewer.socket.close();
		} finally {
			manager.stop();
		}
	}

	@Test
	public void recorderIsStoppedWithSharingWherePeersAreNotAllowed() throws Exception {
		HybridConnection hostConnection = new HybridConnection((Connection) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class[] { Connection.class }, (proxy, method, args) -> null));
		hostConnection.init();
		Properties props = new Properties();
		// Peers are not allowed, and both bandwidth settings are zero for this sharing session.
		props.put("sharingP2PAllowed", Boolean.FALSE);
		props.put("perfMaxBandwidth", 0);
		props.put("perfBandwidthInterval", 0);
		hostConnection.sharingStarted(props);
		hostConnection.sendUpdate(new Update(new UpdateContext("host", "meeting1", 1, 1, 800, 600, false, false)));
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket recorder = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
		Socket accepted = server.accept();
		server.close();
		// The accepted end is wrapped and added as a recorder; after sharingStopped, isClosed is
		// checked on this same socket.
		hostConnection.recorderAdded(new NetworkSocketWrapperImpl(accepted));
		hostConnection.sharingStopped(false);
		assertTrue("the recorder's connection was left open", accepted.isClosed());
		recorder.close();
	}
}
