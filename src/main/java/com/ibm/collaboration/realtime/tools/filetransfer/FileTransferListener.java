/*
 * Callbacks for a file transfer's start, progress updates and its end by completion, decline or
 * stop, each with a FileTransferEvent.
 */
package com.ibm.collaboration.realtime.tools.filetransfer;

/**
 * Told how a file transfer goes.
 */
public interface FileTransferListener {

	void fileTransferStarted(FileTransferEvent event);

	void bytesTransferredUpdate(FileTransferEvent event);

	void fileTransferCompleted(FileTransferEvent event);

	void fileTransferDeclined(FileTransferEvent event);

	void fileTransferStopped(FileTransferEvent event);
}
