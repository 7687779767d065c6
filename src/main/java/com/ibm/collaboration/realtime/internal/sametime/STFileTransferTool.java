/*
 * Adapts a Sametime FileTransfer to the meeting framework's file transfer tool. init sets the tool
 * up from its meeting. After that, setFileTransfer attaches an existing transfer, or start creates
 * an outgoing one that sends a local file to the meeting's partner. Calls such as accept, decline
 * and stop, and the progress getters, are forwarded to that one transfer object. The tool listens
 * to Sametime itself and turns each callback into a new tool-level event for the listeners kept in
 * a shared Vector, which add and remove change under the object's lock.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.meeting.CollaborationTool;
import com.ibm.collaboration.realtime.meeting.MediaInfo;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingService;
import com.ibm.collaboration.realtime.tools.filetransfer.FileTransferTool;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.filetransfer.FileTransfer;
import com.lotus.sametime.filetransfer.FileTransferEvent;
import com.lotus.sametime.filetransfer.FileTransferListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sametime wrapper for the file transfer tool.
 * 
 * <p>
 * Keeps track of registered file transfer listeners and relays the Sametime
 * file transfer events to them.
 */
public class STFileTransferTool extends CollaborationTool implements
		FileTransferTool, FileTransferListener {

	private MeetingService _meetingService;
	private STMeeting _meeting;

	/**
	 * The single Sametime transfer that every forwarding method acts on; it is null until
	 * setFileTransfer or a successful start, so those methods need one of them first.
	 */
	protected FileTransfer _fileTransfer;
	/**
	 * Created in init with capacity 1, so listeners can only be added once init has run; each
	 * relay method copies it before notifying.
	 */
	protected Vector<com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener> _fileTransferListeners;

	private final static Logger _logger = Logger.getLogger(STFileTransferTool.class
			.getName());

	@Override
	protected void init(MediaInfo mediaInfo, Meeting meeting) {
		super.init(mediaInfo, meeting);
		// Kept as a MeetingService but cast back in start, which needs the Sametime file transfer
		// service.
		_meetingService = (MeetingService) meeting.getSession().getMeetingService();
		// Kept as STMeeting so start and fileTransferStarted can reach the partner.
		_meeting = (STMeeting) meeting;
		_fileTransferListeners = new Vector<com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener>(1);
	}

	protected void setFileTransfer(FileTransfer ft) {
		_fileTransfer = ft;

		// Registering here routes the attached transfer's events through the relay methods below.
		_fileTransfer.addFileTransferListener(this);
	}

	/**
	 * Convenience method to start file transfer on an existing meeting.
	 * 
	 * @param path
	 *            Local path to file
	 * @param desc
	 *            Descriptor for file
	 */
	public void start(String path, String desc) {
		_logger.entering(STFileTransferTool.class.getName(), "start");

		// The recipient is always the meeting's partner, converted to a Sametime user.
		STUser user = STRtcSession.createSTUser(_meeting.getPartner());
		File file = new File(path);

		// Logs the resolved path and whether it exists, which helps when opening the stream below
		// fails.
		_logger.logp(Level.FINEST, STFileTransferTool.class.getName(), "start",
				file.getAbsolutePath() + ", " + file.exists());

		try {
			// Only the file's name, not its full path, is sent with the transfer; if the stream
			// cannot be opened the error is logged and the method returns without replacing or
			// starting a transfer, so the caller sees no exception.
			_fileTransfer = ((STMeetingService) _meetingService)
					.getFileTransferService().createFileTransfer(user,
							new FileInputStream(path),
							file.getName(), desc);
		} catch (FileNotFoundException e) {
			_logger.logp(Level.SEVERE, STFileTransferTool.class.getName(),
					"start", "", e);
			return;
		}
		// The listener is attached before start so that this tool hears any events the start
		// itself raises.
		_fileTransfer.addFileTransferListener(this);
		_fileTransfer.start();
	}

	/**
	 * Accepts a file for download in the given {@link OutputStream}.
	 */
	public void accept(OutputStream stream) {
		_fileTransfer.accept(stream);
	}

	public void decline() {
		// Uses a fixed reason code when the caller gives none.
		decline(134219270);
	}

	public void decline(int reason) {
		_fileTransfer.decline(reason);
	}

	public void stop() {
		_fileTransfer.stop();
	}

	public int getFileSize() {
		return _fileTransfer.getFileSize();
	}

	public String getFileName() {
		return _fileTransfer.getFileName();
	}

	public String getFileDesc() {
		return _fileTransfer.getFileDesc();
	}

	public long getNumOfByteTransferred() {
		return _fileTransfer.getNumOfByteTransferred();
	}

	public void setUpdateInterval(int bytes) {
		_fileTransfer.setUpdateInterval(bytes);
	}

	// Relays events received to the listeners, iterating over a copy of the
	// listener list.

	public void bytesTransferredUpdate(FileTransferEvent event) {
		// Iterating a copy lets a listener add or remove listeners during dispatch without a
		// ConcurrentModificationException in this loop.
		@SuppressWarnings("unchecked")
		Vector<com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener> clone = (Vector<com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener>) _fileTransferListeners
				.clone();

		for (com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener listener : clone) {
			// Progress events carry no reason code; this tool is both arguments of the new event,
			// so listeners can read the byte count back through getNumOfByteTransferred.
			listener.bytesTransferredUpdate(new com.ibm.collaboration.realtime.tools.filetransfer.FileTransferEvent(this, this));
		}
	}

	public void fileTransferStopped(FileTransferEvent event) {
		@SuppressWarnings("unchecked")
		Vector<com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener> clone = (Vector<com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener>) _fileTransferListeners
				.clone();

		for (com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener listener : clone) {
			// The Sametime reason code is passed through unchanged.
			listener.fileTransferStopped(new com.ibm.collaboration.realtime.tools.filetransfer.FileTransferEvent(this, this, event
					.getReason()));
		}
	}

	public void fileTransferCompleted(FileTransferEvent event) {
		_logger.entering(STFileTransferTool.class.getName(), "fileTransferCompleted");

		@SuppressWarnings("unchecked")
		Vector<com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener> clone = (Vector<com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener>) _fileTransferListeners
				.clone();

		for (com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener listener : clone) {
			// As with stops, the reason code is copied into the tool-level event.
			listener.fileTransferCompleted(new com.ibm.collaboration.realtime.tools.filetransfer.FileTransferEvent(this, this,
					event.getReason()));
		}
	}

	public void fileTransferDeclined(FileTransferEvent event) {
		@SuppressWarnings("unchecked")
		Vector<com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener> clone = (Vector<com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener>) _fileTransferListeners
				.clone();

		for (com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener listener : clone) {
			// The decline reason reaches listeners as given by Sametime, including the fixed code
			// used by decline().
			listener.fileTransferDeclined(new com.ibm.collaboration.realtime.tools.filetransfer.FileTransferEvent(this, this,
					event.getReason()));
		}
	}

	/**
	 * Adds the partner to the meeting's participants before relaying the
	 * event, since the partner may have started the transfer.
	 */
	public void fileTransferStarted(FileTransferEvent event) {
		_logger.entering(STFileTransferTool.class.getName(), "fileTransferStarted");

		_meeting.addParticipant(_meeting.getPartner());

		@SuppressWarnings("unchecked")
		Vector<com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener> clone = (Vector<com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener>) _fileTransferListeners
				.clone();

		for (com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener listener : clone) {
			// Like progress events, the start event has no reason code.
			listener.fileTransferStarted(new com.ibm.collaboration.realtime.tools.filetransfer.FileTransferEvent(this, this));
		}
	}

	/**
	 * Synchronized on this tool; duplicates are kept, so a listener added twice gets each event
	 * twice.
	 */
	public synchronized void addFileTransferListener(
			com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener listener) {
		_fileTransferListeners.add(listener);
	}

	public synchronized void removeFileTransferListener(
			com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener listener) {
		// Removes only the first matching entry; removing a listener that was never added does
		// nothing.
		_fileTransferListeners.remove(listener);
	}

}
