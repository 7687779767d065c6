package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils;

import com.ibm.collaboration.realtime.multimedia.ice.util.IDatagramPacketReader;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class manages end-peer channel address and packets.
 */
public class ChannelPacketHandler 
{
	private static final Logger _logger = Logger.getLogger(ChannelPacketHandler.class.getPackage().getName());
    private static final String CNAME = ChannelPacketHandler.class.getName();

    /**
     * Empty packet with no address, returned when no target address has been set.
     */
    private static final DatagramPacket NULL_PACKET = new DatagramPacket(new byte[0], 0);
    private String _name = null;
    private InetSocketAddress _address = null;
    private int _txId = -1;
    private int _rxId = -1;
    private DatagramSocket _socket = null;
    private DatagramPacket _packet = null;
    private Thread _thread = null;
	private IDatagramPacketReader _reader = null;

    public ChannelPacketHandler(String name)
    {
    	_name = name;
    }
	
    /**
     * The same DatagramPacket is reused and rewritten on every call, so the caller must send it
     * before the next call changes it. When no address is set, NULL_PACKET is returned.
     */
    public synchronized DatagramPacket getDatagramPacket(final byte[] payload, final int length)
    {
        DatagramPacket returnThis = null;
        byte[] packetData = null;
        
        if(_packet != null){
            packetData = payload;
            int packetDataLength = length;
	        
	        //Append RTP relay channel ID.
	        if(_txId > 0){	            
	            packetDataLength += 2;
	            packetData = new byte[packetDataLength];
	            System.arraycopy(payload, 0, packetData, 0, length);	            
		        packetData[packetData.length - 2] = (byte) (_txId >> 8);
		        packetData[packetData.length - 1] = (byte) (0xff & _txId); 
	        }
	        _packet.setData(packetData, 0, packetDataLength);
	        returnThis = _packet;
        }
        else{
            returnThis = NULL_PACKET;
        }
        
        return returnThis;
    }
    
	/**
	 * Sets address where packet should be relayed to; channel packet handler
	 * updates an underlying <code>DatagramPacket</code> so that calling
	 * <code>getDatagramPacket(byte[] payload, int length)</code> will
	 * be sent to address passed to this method.
	 * <p>
	 * Note, <code>getDatagramPacket(byte[] payload, int length)</code>
	 * returns this class's existing packet, so updates happen here.
	 * 
	 * @param address target address for packet
	 */
    public synchronized void setAddress(InetSocketAddress address)
    {
    	if(_logger.isLoggable(Level.FINE))
    	    _logger.logp(Level.FINE, CNAME, "setAddress", "[ICE] Address set to " + address.getAddress() + ":" + address.getPort()); //$NON-NLS-1$ //$NON-NLS-2$

        _address = address;
        // A new packet is built for each address so later getDatagramPacket calls target it.
        _packet = new DatagramPacket(new byte[0], 0, _address.getAddress(),
                                     _address.getPort());
    }

    /**
     * @return address of this instance of relay channel
     */
    public synchronized InetSocketAddress getAddress()
    {
        return _address;
    }

    /**
     * Sets sending channel ID of relay.
     * 
     * @param id sending relay channel ID
     */
    public synchronized void setTxRelay(int id)
    {
        _txId = id;
    }

    /**
     * Gets sending channel ID of relay.
     * 
     * @return sending relay channel ID
     */
    public synchronized int getTxRelay()
    {
        return _txId;
    }

    /**
     * Sets receiving channel ID of relay.
     * 
     * @param id receiving relay channel ID
     */
    public synchronized void setRxRelay(int id)
    {
        _rxId = id;
    }

    /**
     * Destroys this instance of relay channel
     */
    public synchronized void destroy()
    {
        // The socket is closed so the reader thread's receive loop ends; then the references
        // are dropped.
        if (_socket != null)
            _socket.close();
        _reader = null;
        _socket = null;
        _address = null;
        _packet = null;
    }

    /**
     * Gets receiving channel ID of relay.
     * 
     * @return receiving relay channel ID
     */
    public synchronized int getRxRelay()
    {
        return _rxId;
    }

    /**
     * Sets socket and reader for this instance; if the same socket instance
     * is passed, no new reader thread is started.
     * 
     * @param socket socket
     * @param reader packet reading loop
     */
	public synchronized void setSocket(final DatagramSocket socket, final IDatagramPacketReader reader)
	{
	    // Any new socket, even the same instance, resets both relay channel IDs to -1.
	    _txId = _rxId = -1;
		if (_logger.isLoggable(Level.FINE))
			_logger.fine("[Ice] setSocket [" +
			        (socket.getInetAddress() == null ? null : socket.getInetAddress().getHostAddress()) + "] port=" + socket.getLocalPort() + " new inst?=" + (_socket != socket)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		
		// Only a different socket instance replaces the reader, closes the old socket and starts a
		// new reader thread; passing the same socket keeps the existing reader.
		if (_socket == null || !_socket.equals(socket)) {
		    
			if (_logger.isLoggable(Level.FINE))
				_logger.log(Level.FINE, "ChannelPacketHandler starting new socket thread."); //$NON-NLS-1$
			
            _reader = reader;
            
			if (_socket != null)
				_socket.close();
			_socket = socket;
			_thread = new Thread("Ice - UDP Server:" + socket.getLocalSocketAddress()) { //$NON-NLS-1$
                public void run() {
                    reader.run(socket);
                }
            };
			_thread.start();
		}
	}
	
	/**
	 * @return socket associate with this channel
	 */
	public synchronized DatagramSocket getSocket() {
	    return _socket;
	}
	
	/**
	 * Does nothing until setSocket has installed a reader.
	 */
	public synchronized void pause() {
		if (_reader != null) {
			if (_logger.isLoggable(Level.FINE)) _logger.fine("pause " + _name + " packet reader"); //$NON-NLS-1$ //$NON-NLS-2$
			_reader.pause();
		}
	}
	
	public synchronized void resume() {
		if (_reader != null) {
			if (_logger.isLoggable(Level.FINE)) _logger.fine("resume " + _name + " packet reader"); //$NON-NLS-1$ //$NON-NLS-2$
			_reader.resume();
		}
	}

}
