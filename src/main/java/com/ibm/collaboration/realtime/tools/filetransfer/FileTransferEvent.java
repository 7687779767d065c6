/*
 * Carries a file-transfer notice: its source, the FileTransferTool it concerns and an int reason
 * code.
 */
package com.ibm.collaboration.realtime.tools.filetransfer;

import java.util.EventObject;

/**
 * Something happened to a file transfer (with the reason when it ended).
 */
public class FileTransferEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final FileTransferTool tool;

	private final int reason;

	public FileTransferEvent(Object source, FileTransferTool tool) {
		// The reason is 0 when the caller gives none.
		this(source, tool, 0);
	}

	public FileTransferEvent(Object source, FileTransferTool tool, int reason) {
		super(source);
		this.tool = tool;
		this.reason = reason;
	}

	public FileTransferTool getFileTransferTool() {
		return tool;
	}

	public int getReason() {
		return reason;
	}
}
