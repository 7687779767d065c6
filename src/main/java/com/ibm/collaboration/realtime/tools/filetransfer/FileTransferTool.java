package com.ibm.collaboration.realtime.tools.filetransfer;

import com.ibm.collaboration.realtime.meeting.Tool;

import java.io.OutputStream;

/**
 * The file transfer of a two-person meeting: send a file, or accept or decline one offered.
 */
public interface FileTransferTool extends Tool {

	void start(String path, String description);

	void accept(OutputStream stream);

	void decline();

	void stop();

	/**
	 * An int, while the count of bytes transferred is a long.
	 */
	int getFileSize();

	String getFileName();

	String getFileDesc();

	long getNumOfByteTransferred();

	void addFileTransferListener(FileTransferListener listener);

	void removeFileTransferListener(FileTransferListener listener);
}
