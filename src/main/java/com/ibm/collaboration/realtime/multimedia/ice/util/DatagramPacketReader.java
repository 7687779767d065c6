/*
 * Reads datagrams from a socket in a loop and hands each one to a single listener, either on a new
 * thread via start or on the caller's thread via run. The running and paused flags are shared
 * between the reader thread and callers and are touched only under the object's lock. Stop and
 * pause act through those flags between receives and do not interrupt a receive that is already
 * blocked.
 */
package com.ibm.collaboration.realtime.multimedia.ice.util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Simple utility for reading datagram packets on a separate thread.
 */
public class DatagramPacketReader implements IDatagramPacketReader {

	public static final Logger _logger = Logger.getLogger(DatagramPacketReader.class.getPackage().getName());
	/**
	 * Datagrams longer than this are cut to 512 bytes by the socket receive.
	 */
	private static final int MAX_PACKET_SIZE = 512;
	private DatagramSocket _socket = null;
	private DatagramPacketListener _listener = null;
	private boolean _running = false;
	private boolean _paused = false;

	public DatagramPacketReader(DatagramSocket socket, DatagramPacketListener listener) {
		_socket = socket;
		_listener = listener;
	}

	public DatagramSocket getSocket() {
		return _socket;
	}

	public synchronized void start() {
		if (_logger.isLoggable(Level.FINE))
			_logger.fine("start packet reader");
		// A second start while running only logs a warning, so start spawns at most one reader
		// thread at a time.
		if (!_running) {
			_running = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					processPackets();
				}
			}).start();
		} else if (_logger.isLoggable(Level.WARNING))
			_logger.warning("packet reader NOT started");
	}

	public synchronized void stop() {
		if (_logger.isLoggable(Level.FINE))
			_logger.fine("stop packet reader");
		try {
			_running = false;
		} catch (Exception ex) {
		}
	}

	private synchronized boolean isRunning() {
		return _running;
	}

	public synchronized void pause() {
		if (_logger.isLoggable(Level.FINE))
			_logger.fine("pause packet reader");
		_paused = true;
	}

	public synchronized void resume() {
		if (_logger.isLoggable(Level.FINE))
			_logger.fine("resume packet reader");
		_paused = false;
	}

	public synchronized boolean isPaused() {
		return _paused;
	}

	private void processPackets() {
		byte[] buffer = new byte[MAX_PACKET_SIZE];
		// One buffer and packet are reused for every receive, so a listener must copy the data
		// before returning.
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		if (_logger.isLoggable(Level.FINE))
			_logger.fine("packet reader thread starting; max packet is " + packet.getLength() + " bytes");
		try {
			while (isRunning()) {
				if (_logger.isLoggable(Level.FINEST))
					_logger.finest("waiting for packet");
				// receive shrinks the length to the size of the last datagram; after a 100-byte
				// packet, without this reset the next one would be cut to 100 bytes.
				packet.setLength(MAX_PACKET_SIZE);
				_socket.receive(packet); // blocks
				// A packet that arrives after stop is dropped rather than delivered.
				if (isRunning()) {
					if (_logger.isLoggable(Level.FINEST)) {
						_logger.finest(packet.getLength() + " byte packet received");
					}
					try {
						// While paused, packets are still read but discarded, not queued.
						if (!isPaused())
							_listener.receive(packet);
					} catch (Throwable ex) {
						_logger.severe("EXCEPTION: " + ex.getLocalizedMessage());
					}
				} else {
					break;
				}
			}
		} catch (Exception ex) {
		}
		if (_logger.isLoggable(Level.FINE))
			_logger.fine("packet reader stopped");
	}

	@Override
	public void run(DatagramSocket socket) {
		_socket = socket;
		synchronized (this) { _running = true; }
		processPackets();
	}

}
