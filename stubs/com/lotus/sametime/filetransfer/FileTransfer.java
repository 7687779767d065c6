/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.filetransfer;

import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.StandInServer;
import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A file offered to another user: started by the sender, then accepted (the bytes are written to the
 * receiver's stream) or declined by the receiver; either side may stop it.
 */
public class FileTransfer {

	private final FileTransferService service;

	private final STUser partner;

	private final String fileName;

	private final String description;

	private final List<FileTransferListener> listeners = new CopyOnWriteArrayList<FileTransferListener>();

	private byte[] content;

	private InputStream source;

	private FileTransfer peer;

	private volatile long transferred;

	private int updateInterval;

	private volatile boolean done;

	FileTransfer(FileTransferService service, STUser partner, InputStream source, String fileName, String description) {
		this.service = service;
		this.partner = partner;
		this.source = source;
		this.fileName = fileName;
		this.description = description;
	}

	public void addFileTransferListener(FileTransferListener listener) {
		listeners.add(listener);
	}

	public void removeFileTransferListener(FileTransferListener listener) {
		listeners.remove(listener);
	}

	public STUser getPartner() {
		return partner;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileDesc() {
		return description;
	}

	public int getFileSize() {
		return content == null ? 0 : content.length;
	}

	public long getNumOfByteTransferred() {
		return transferred;
	}

	public void setUpdateInterval(int bytes) {
		updateInterval = bytes;
	}

	/**
	 * Offer the file to the partner's latest login.
	 */
	public void start() {
		try (InputStream in = source) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			content = bytes.toByteArray();
		} catch (IOException e) {
			fire(4, STError.ST_DECLINED);
			return;
		}
		STBase me = service.getBase();
		StandInServer server = me.getServer();
		FileTransferService other = null;
		if (server != null) {
			for (STBase login : server.getLogins(partner.getId().getId())) {
				FileTransferService s = (FileTransferService) login.getSession().getCompApi("com.lotus.sametime.filetransfer.FileTransferComp"); //$NON-NLS-1$
				if (s != null) {
					other = s;
				}
			}
		}
		if (other == null) {
			fire(3, STError.ST_USER_NOT_ONLINE);
			return;
		}
		peer = new FileTransfer(other, me.getLogin().getMyUserInstance(), null, fileName, description);
		peer.content = content;
		peer.peer = this;
		other.initiated(peer);
	}

	/**
	 * Take an offered file: its bytes are written to the stream.
	 */
	public void accept(OutputStream stream) {
		if (done || peer == null) {
			return;
		}
		fire(0, STError.ST_OK);
		peer.fire(0, STError.ST_OK);
		int step = updateInterval > 0 ? updateInterval : content.length;
		try {
			for (int off = 0; off < content.length && !done; off += Math.max(step, 1)) {
				int len = Math.min(Math.max(step, 1), content.length - off);
				stream.write(content, off, len);
				transferred = peer.transferred = off + len;
				fire(1, STError.ST_OK);
				peer.fire(1, STError.ST_OK);
			}
			stream.flush();
		} catch (IOException e) {
			stop();
			return;
		}
		if (!done) {
			done = peer.done = true;
			fire(2, STError.ST_OK);
			peer.fire(2, STError.ST_OK);
		}
	}

	public void decline(int reason) {
		if (!done && peer != null) {
			done = peer.done = true;
			peer.fire(3, reason);
		}
	}

	public void stop() {
		if (!done) {
			done = true;
			fire(4, STError.ST_USER_LOGGED_OUT);
			if (peer != null && !peer.done) {
				peer.done = true;
				peer.fire(4, STError.ST_USER_LOGGED_OUT);
			}
		}
	}

	/** kinds: 0 started, 1 bytes, 2 completed, 3 declined, 4 stopped */
	private void fire(final int kind, int reason) {
		final FileTransferEvent e = new FileTransferEvent(this, this, reason);
		service.getSession().dispatch(() -> {
			for (FileTransferListener l : listeners) {
				switch (kind) {
				case 0:
					l.fileTransferStarted(e);
					break;
				case 1:
					l.bytesTransferredUpdate(e);
					break;
				case 2:
					l.fileTransferCompleted(e);
					break;
				case 3:
					l.fileTransferDeclined(e);
					break;
				default:
					l.fileTransferStopped(e);
				}
			}
		});
	}
}
