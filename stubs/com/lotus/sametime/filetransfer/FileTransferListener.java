/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.filetransfer;

/** Told how a file transfer goes. */
public interface FileTransferListener {

	void fileTransferStarted(FileTransferEvent event);

	void bytesTransferredUpdate(FileTransferEvent event);

	void fileTransferCompleted(FileTransferEvent event);

	void fileTransferDeclined(FileTransferEvent event);

	void fileTransferStopped(FileTransferEvent event);
}
