package com.ibm.workplace.notes.ipc;

/**
 * The IPC message service to the mail-client core, registered as an OSGi service.
 */
public interface IDispatcherService {
	/** Sends reqXml and waits; respdataAry[0] receives the response, [1] the error data. */
	int sendMessage(String reqXml, byte[][] respdataAry);

	/** Sends reqXml from the UI thread, waiting in a modal context; as sendMessage otherwise. */
	int sendMessageFromUIThread(String reqXml, byte[][] respdataAry);

	/** Sends reqXml without waiting for a reply. */
	int postMessage(String reqXml);
}
