package com.ibm.workplace.notes.ipc.listener;

/**
 * One message from the mail-client core, handed to the IpcListeners registered for its type.
 */
public class IpcEvent {
	/** event type the message was sent under */
	public int type;
	/** the XML message (bytes as sent by the mail-client core) */
	public Object data;
	/** reference data of a synchronous message, null for an asynchronous one */
	public byte[] refData;
}
