package com.ibm.collaboration.realtime.appshare.connection;

import com.ibm.collaboration.realtime.appshare.spi.MessageFormatException;
import com.ibm.collaboration.realtime.appshare.spi.Transport;
import com.ibm.collaboration.realtime.appshare.spi.TransportListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * The SocketTransport is the component that handles sending and receiving
 * the raw bytes that make up model messages.
 */
public class SocketTransport implements Runnable, Transport {

	/**
	 * Should we keep this thread going?
	 */
	protected boolean stillRunning = true;

	/**
	 * The Socket that is used to send/receive data
	 */
	protected final Socket socket;

	/**
	 * The stream that we read incoming messages from.
	 */
	protected DataInputStream inputStream;

	/**
	 * The stream that we send outgoing messages to.
	 */
	protected DataOutputStream outputStream;

	/**
	 * The channel that we want to send messages to
	 */
	protected String channel = null;

	/**
	 * The ID instance ID that this transport will use when joining a
	 * channel.
	 */
	protected String id = null;

	/**
	 * The listener that processes data received from the transport.
	 */
	protected TransportListener listener = null;

	/**
	 * Property set that extends this class will use to store any information they
	 * need about the connection.
	 */
	private Properties connectionProperties = new Properties();

	/**
	 * Creates a SocketTransport without an underlying socket.  Use the
	 * protected members to init the stream libs
	 */
	public SocketTransport() {
		socket = null;
	}

	/**
	 * Creates a SocketTransport
	 *
	 * @param socket The communications medium to send/receive data over
	 */
	public SocketTransport(final Socket socket) {
		this.socket = socket;
	}

	/**
	 * Creates a SocketTransport
	 * @param socket The communications medium to send/receive data over
	 * @param channel The channel that the remote instance should be joined to
	 * @param id The ID of this instance
	 */
	public SocketTransport(final Socket socket, final String channel, final String id) {
		this.socket = socket;
		this.channel = channel;
		this.id = id;
	}

	/**
	 * Creates a SocketTransport
	 * @param host The hostname of the remote server
	 * @param port The port to connect to
	 * @param channel The name of the sharing channel to join
	 * @param id A user ID for this instance
	 * @throws UnknownHostException If the server can't be found
	 * @throws IOException if the socket can't be opened
	 */
	public SocketTransport(final String host, final int port, final String channel, final String id) throws UnknownHostException, IOException {
		this.socket = new Socket(host, port);
		this.channel = channel;
		this.id = id;
	}

	/**
	 * <p>
	 * Creates a SocketTransport, connecting to the host referenced in the <code>url</code> property at port 8888.
	 * 
	 *
	 * @param connectionProperties The property list for this connection
	 * @throws IOException if the socket can't be opened
	 */
	public SocketTransport(final Properties connectionProperties) throws IOException {
		final URL url = new URL(connectionProperties.getProperty("url"));
		final String host = url.getHost();
		// The port is fixed; only the host is taken from the url property.
		final int port = 8888;

		channel = connectionProperties.getProperty("meetingId");
		id = connectionProperties.getProperty("UserName");

		this.socket = new Socket(host, port);
	}

	/**
	 * Initialize the SocketTransport
	 * @throws IOException If the stream subsystem can't be set up.
	 */
	public void init() throws IOException {
		setupSocket();
		setupStreams();

		// The reader thread starts before join is sent, so a join reply can be read as soon as it
		// arrives.
		final Thread connection = new Thread(this, "SocketConnection");

		connection.setPriority(Thread.MIN_PRIORITY);

		connection.start();

		if (channel != null) {
			join();
		}
	}

	/**
	 * Initializes this transport's socket
	 * @throws SocketException
	 */
	protected void setupSocket() throws SocketException {
		// Nagle is disabled so small protocol messages go out at once.
		socket.setTcpNoDelay(true);
	}

	/**
	 * Initializes the streams underlying this TransportClass
	 * @throws IOException if an I/O error occurs
	 */
	protected void setupStreams() throws IOException {
		inputStream = new DataInputStream(socket.getInputStream());
		outputStream = new DataOutputStream(socket.getOutputStream());
	}

	/**
	 * Join a channel.
	 * @throws IOException if an I/O error occurs
	 */
	protected void join() throws IOException {
		StringBuffer join = new StringBuffer(64);
		join.append("join:");
		join.append(channel);
		join.append("&id=");
		join.append(id);
		outputStream.writeUTF(join.toString());
	}

	/**
	 * Kill the connection
	 */
	public void destroy() {
		try {
			setStillRunning(false);
			if (inputStream != null) {
				// Nulling the field does not close the stream; it is closing the socket that
				// unblocks a pending readUTF in run with an IOException.
				inputStream = null;
			}
			if (socket != null) {
				socket.close();
			}
		} catch (final IOException ioe) {
			// ignored
		}
	}

	/**
	 * Sends data through a socket connection.
	 *
	 * @param data the data to be sent
	 * @exception IOException an I/O error occured
	 * @exception IllegalArgumentException the data arg is null
	 */
	public void sendData(final byte[] data) throws IOException {
		if (data == null) {
			throw new IllegalArgumentException("null Message passed to sendMessage()");
		}

		// Locking the stream keeps writeUTF's length prefix and its body together when several
		// threads send.
		synchronized (outputStream) {
			// wrap the message bytes so they get delimited
			String message = new String(data);
			outputStream.writeUTF(message);
		}
	}

	/**
	 * Handles reading the input stream and factoring data fragments
	 * into whole messages.
	 */
	public void run() {
		while (isStillRunning()) {
			try {
				final String message = inputStream.readUTF();
				if (message.startsWith("join:")) {
					int idIndex = message.indexOf("&id=");
					// "join:" is 5 characters and "&id=" is 4, so "join:abc&id=u1" gives channel
					// "abc" and id "u1". A join without "&id=" makes indexOf return -1 and
					// substring throw, and that is not caught here.
					String channel = message.substring(5, idIndex);
					String id = message.substring(idIndex+4);
					setProperty("channel", channel);
					setProperty("id", id);

				} else {
					// A listener must have been added before data arrives, or this throws
					// NullPointerException and ends the thread. Until a join is read, the channel
					// property is null.
					listener.deliverData(message.getBytes(), getProperty("channel"));
				}
			} catch (final MessageFormatException mfe) {
				mfe.printStackTrace();
			} catch (final IOException e1) {
				// Any read failure, including EOF and the close in destroy, ends the loop.
				setStillRunning(false);
			}
		}
	}

	/**
	 * Returns the property set that holds information about this connection.  This
	 * set will never be null.
	 * @return the property set for this connection
	 */
	protected Properties getConnectionProperties() {
		return connectionProperties;
	}

	/**
	 * Returns the value to which the specified key is mapped.
	 * @param key The key for which you want the value mapped to.
	 * @return The value that is mapped to the ket or null there is not value for the key.
	 */
	public String getProperty(final String key) {
		return getConnectionProperties().getProperty(key);
	}

	/**
	 * Sets the value specified for the key in the Map.
	 * @param key The key in the Map whose value you want to set.
	 * @param value The value when you want to set for the key.
	 */
	public void setProperty(final String key, final String value) {
		getConnectionProperties().put(key, value);
	}

	/**
	 * @return Returns the stillRunning.
	 */
	protected boolean isStillRunning() {
		return stillRunning;
	}

	/**
	 * @param stillRunning The stillRunning to set.
	 */
	protected void setStillRunning(final boolean stillRunning) {
		this.stillRunning = stillRunning;
	}

	public void addTransportListener(TransportListener listener) {
		this.listener = listener;
	}
}
