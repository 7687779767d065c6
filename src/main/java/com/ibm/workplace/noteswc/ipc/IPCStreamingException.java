package com.ibm.workplace.noteswc.ipc;

/**
 * Thrown by IPCStream.getIPCStream when a stream cannot be opened for the given id.
 */
public class IPCStreamingException extends java.lang.Exception
{
	private static final long serialVersionUID = 4689420843255842089L;
	
	/**
	 * Default Constructor
	 */
	public IPCStreamingException ()
	{
	}

	/**
	 * Constructor with Exception message
	 * @param s
	 */
	public IPCStreamingException (String s)
	{
		super (s);
	}
}
