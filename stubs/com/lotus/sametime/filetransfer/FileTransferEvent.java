/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.filetransfer;

import java.util.EventObject;

/** A file transfer was offered, started, progressed, completed, declined or stopped. */
public class FileTransferEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final FileTransfer fileTransfer;

	private final int reason;

	public FileTransferEvent(Object source, FileTransfer fileTransfer, int reason) {
		super(source);
		this.fileTransfer = fileTransfer;
		this.reason = reason;
	}

	public FileTransfer getFileTransfer() {
		return fileTransfer;
	}

	public int getReason() {
		return reason;
	}
}
