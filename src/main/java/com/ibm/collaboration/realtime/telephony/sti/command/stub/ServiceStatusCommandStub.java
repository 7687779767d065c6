package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.ServiceStatusCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.logging.Logger;

/**
 * This stub implements the STIService's Service Status command, which carries the service addresses.
 */
public class ServiceStatusCommandStub extends CommCommandStub implements ServiceStatusCommandInternal {

    /**
     * This class logs to its own logger, not the STIService logger used by STICommandImpl.
     */
    private static final Logger s_logger = Logger.getLogger(ServiceStatusCommandStub.class.getName());

    private String  _serviceAddresses;

    /**
     * Constructor
     */
    public ServiceStatusCommandStub()
    {
        super("serviceStatus");
    }

    /**
     * Get the Service addresses
     * @return the service addresses
     */
    public String getServiceAddresses()
    {
        return _serviceAddresses;
    }

    /**
     * Set the service addresses
     * @param addresses the addresses to set
     */
    public void setServiceAddresses(final String addresses)
    {
        _serviceAddresses = addresses;
    }

    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.telephony.sti.command.stub.CommCommandStub#writeTo(java.io.OutputStream)
     */
    public void writeTo(final OutputStream out) throws IOException {
        super.writeTo(out);
        DataOutputStream dout = new DataOutputStream(out);

        // A null service address throws here, because writeUTF does not accept null.
        dout.writeUTF(getServiceAddresses());
    }

    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.telephony.sti.command.stub.CommCommandStub#readFrom(java.io.InputStream)
     */
    public void   readFrom(InputStream in)	throws IOException {
        super.readFrom(in);
        DataInputStream din = new DataInputStream(in);

        // Streams that end after the base fields are accepted, and end of stream is treated as a
        // missing address. Other IOExceptions still propagate.
        try {
            setServiceAddresses(din.readUTF());
            s_logger.finer("Searching if service address matches " + getServiceAddresses());
        } catch (EOFException e) {
            // older client not streaming service address
            String sa = getDefaultServiceAddress();
            s_logger.warning("Client using older version of service command. Using default service address instead - " + sa);
            // When no address is streamed, the local host address is used instead.
            setServiceAddresses(sa);
        }

    }

    /**
     * Get the default service address. This will be the local host address.
     * @return the default service address
     */
    private String getDefaultServiceAddress()
    {
        // The loopback address is kept if resolving the local host fails.
        String serviceAddress = "127.0.0.1";
        try {
            serviceAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            // use the loopback address by default
        }
        return serviceAddress;
    }

}
