package com.ibm.workplace.noteswc.ipc;

import com.ibm.workplace.noteswc.NotesNativeCalls;
import com.ibm.workplace.noteswc.NotesWcLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Input stream over the Streaming Data read from the Notes Layers
 * 
 */
public class IPCStream extends InputStream {
	private String uniqueID; // passing Streaming data Identifier
	private String inputStreamInfo; // Holds the stream meta-data
	private boolean EOS = false;	// Has reached end of stream?
	/**
	 * Static and shared by all streams, so a uniqueID may belong to only one open stream at a
	 * time; it is added only after a stream starts successfully and removed on close.
	 */
	private static ArrayList requestsList = new ArrayList();
    
	// Defines the Error Information passed by Notes Layers
    public static final int OK = 0; //Data OK
    public static final int END_OF_STREAM = -1; //End of stream
	public static final int ERROR_VERSION_NOT_SUPPORTED = -2; //API Version Not Supported
	public static final int ERROR_PROVIDER_NOT_REGISTERED = -3; //No Service Provider with specified uniqueID registered
	public static final int ERROR_READINGDATA = -4; //Error Reading the data programmatically

    public static final String API_VERSION_NOT_SUPPORTED = NotesWcLogger.getResourceString("err.notes.ipcstream.throw.apiversionnotsupported");
    public static final String ERROR_READDATA = NotesWcLogger.getResourceString("err.notes.ipcstream.throw.readdata");


	// To read the each byte of data from the received array for all record calls
	private ByteArrayInputStream bisStream;
	
	/*
	 * Constructor
	 */
	private IPCStream(String uniqueID, String inputStreamInfo)
	{
		this.uniqueID = uniqueID;
		// A null info is stored as an empty string, so readStreamData never passes null.
		if(inputStreamInfo != null)
			this.inputStreamInfo = inputStreamInfo;
		else
			this.inputStreamInfo = new String("");
	}
	
	// Starts the streaming through the native layer
	private long startStreamingData()
	{
		return NotesNativeCalls.startStreamingData(uniqueID);
	}
	
	/**
	 * Method to set the Miscellaneous input stream information, Optional Parameter
	 * @param inputStreamInfo - Miscelleaneous information about the data that needs to be streamed 
	 */
	public void setInputStreamInfo(String inputStreamInfo)
	{
		// A null argument is ignored and the previous info is kept.
		if(inputStreamInfo != null)
			this.inputStreamInfo = inputStreamInfo;
	}
	
	/*
	 * Read bytes from the stream
	 */
	public int read()
	throws IOException
	{
		// Once the end is reached, every later read returns -1 without calling into the native
		// layer.
		if (this.EOS)
			return -1;
	
		/*
		 * No more data to read from the Stream OR Stream yet to start being processed
		 * so create a ByteArrayInputStream and get the incoming data into it.
		 */
		if (this.bisStream == null && !this.EOS)
		{
			// Get Stream data from the Notes Layers.All data is sent from native call
			int error = this.readStreamData();							
            switch (error)
			{
      			case ERROR_VERSION_NOT_SUPPORTED:
                    throw new IOException(API_VERSION_NOT_SUPPORTED);

                case END_OF_STREAM:
				   	this.EOS = true;
				   	return -1;
						
				case OK:				// All Right data.
					this.EOS = false;
				   	break;
			   	default:
                    throw new IOException(ERROR_READDATA);				
			}
		}
		else
		{
			// Last Byte read
			if (this.bisStream.available() == 1)
			{
				int l = this.bisStream.read();
				this.bisStream.close();
				this.bisStream = null;
				// A final byte of 255 in a chunk marks the end of the stream, so the byte is
				// returned but later reads return -1; 255 therefore cannot end a chunk as data.
				if (l == 255)
				{
					this.EOS = true;
				}
				return l;
			}
		}
		return this.bisStream.read();
	}
	
	/**
	 * This Method returns the unique Id of the stream
	 * @return the unique Id
	 */
	public String getUniqueID(){
		return this.uniqueID;
	}
	
	public void setUniqueID(String uniqueID)
	{
		this.uniqueID = uniqueID;
	}

    public static IPCStream getIPCStream(String uniqueID, String inputInfo) throws IPCStreamingException, IOException
    {
    	if (uniqueID == null)
    		throw new IPCStreamingException (
                    NotesWcLogger.getResourceString("err.notes.ipcstream.throw.requestidisnull"));
        // A second stream for an id that is still open is refused.
        if (requestsList.contains(new String(uniqueID)))         
            throw new IPCStreamingException (
                    NotesWcLogger.getResourceString("err.notes.ipcstream.throw.requestidisnotunique"));
        IPCStream ps = new IPCStream (uniqueID, inputInfo);
        long l = ps.startStreamingData ();
        // The status is checked before reading, and the first chunk is fetched here, so read
        // starts with data already buffered.
        if (l == ERROR_VERSION_NOT_SUPPORTED) {
            ps = null;
            throw new IPCStreamingException (
                    NotesWcLogger.getResourceString("err.notes.ipcstream.throw.errversionnotsupported"));
        }
        if (l == ERROR_PROVIDER_NOT_REGISTERED) {   
            ps = null;
            throw new IPCStreamingException (
                    NotesWcLogger.getResourceString("err.notes.ipcstream.throw.noserviceprovider", uniqueID)); 
        }
        if (l != OK) {
            ps = null;
            throw new IPCStreamingException (
                    NotesWcLogger.getResourceString("err.notes.ipcstream.throw.startstreaming")); 
        }
        /*
         *  Now need to call the readStreamData () method to process the available bytes
         */
        int error = ps.readStreamData ();
        switch (error)
        {
            case ERROR_VERSION_NOT_SUPPORTED:
                // The id is added to the list first, so close also closes the native stream.
                requestsList.add (uniqueID);
                ps.close ();
                ps = null;
                throw new IOException(API_VERSION_NOT_SUPPORTED);

            case END_OF_STREAM:
                ps.EOS = true;
                break;
                        
            case OK:                // All Right data.
                ps.EOS = false;
                break;
            default:
                requestsList.add (uniqueID);
                ps.close ();
                ps = null;
                throw new IOException(ERROR_READDATA);                
        }
        requestsList.add (uniqueID);
        return ps;
    }
    
    public void close () throws IOException
    {
        if (requestsList.contains(uniqueID))
        {
            // For stopping the streaming. Calls the native method
            if (NotesWcLogger.get().isLoggable(Level.FINE)) {
                NotesWcLogger.get().log(Level.FINE, "Close Streaming called");
            }
            long l = NotesNativeCalls.closeStreamingData (uniqueID);
            if (NotesWcLogger.get().isLoggable(Level.FINE)) {
                NotesWcLogger.get().log(Level.FINE, "Returned from native Close Streaming call");
            }
            // The id is removed before the status is checked, so a failed native close still frees
            // the id for reuse and super.close is skipped.
            requestsList.remove (uniqueID);
            if (l != OK)
            {
                throw new IOException(NotesWcLogger.getResourceString("err.notes.ipcstream.throw.closestream"));
            }
            super.close ();
            if (NotesWcLogger.get().isLoggable(Level.FINE)) {
                NotesWcLogger.get().log(Level.FINE, "Close Streaming call returning.....Done");
            }
        }
        else
        {
            if (NotesWcLogger.get().isLoggable(Level.FINE)) {
                NotesWcLogger.get().log(Level.FINE, "This Stream has already been closed");
            }
        }
    }

    private int readStreamData()
    {
        int error = OK;
        // error is passed by value, so the native call cannot change it; this method returns OK
        // unless the data is too short.
        byte streamData[] = NotesNativeCalls.readStreamingData(this.uniqueID, error, this.inputStreamInfo);
        if (NotesWcLogger.get().isLoggable(Level.FINE)) {
            NotesWcLogger.get().log(Level.FINE, "Streaming Data length is -->" + streamData.length + " Returned error -->" + error);
        }
        /*
         * Data of length 0 or 1 is treated as a read error.
         */
        if (streamData.length <= 1)
            return ERROR_READINGDATA;
        this.bisStream = new ByteArrayInputStream(streamData);
        if (NotesWcLogger.get().isLoggable(Level.FINE)) {
            NotesWcLogger.get().log(Level.FINE, "Created ByteArrayInputStream....Done");
        }
        return error;
    }


	/*
	 * Method over-ridden from InputStream Class.
	 * (non-Javadoc)
	 * @see java.io.InputStream#available()
	 */
	public int available()
	throws IOException
	{
        // Only a stream with the id "MIME Streaming" reports buffered bytes; all other streams
        // always report 0.
        if (this.bisStream != null && "MIME Streaming".equalsIgnoreCase(this.uniqueID)) {
            return this.bisStream.available();
        }
		return 0;
	}
}
