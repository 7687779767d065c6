/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.filetransfer;

/** Told when another user offers a file. */
public interface FileTransferServiceListener {

	void FileTransferInitiated(FileTransferEvent event);
}
