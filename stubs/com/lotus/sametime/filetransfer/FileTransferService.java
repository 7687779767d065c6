/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.filetransfer;

import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STUser;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The file-transfer component: offers files to other users and receives their offers. */
public class FileTransferService {

	private final STSession session;

	private final List<FileTransferServiceListener> listeners = new CopyOnWriteArrayList<FileTransferServiceListener>();

	FileTransferService(STSession session) {
		this.session = session;
	}

	STSession getSession() {
		return session;
	}

	STBase getBase() {
		return (STBase) session.getCompApi("com.lotus.sametime.community.STBase"); //$NON-NLS-1$
	}

	public void addFileTransferServiceListener(FileTransferServiceListener listener) {
		listeners.add(listener);
	}

	public void removeFileTransferServiceListener(FileTransferServiceListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @return a transfer of the stream's content to the user, offered when started
	 */
	public FileTransfer createFileTransfer(STUser user, InputStream content, String fileName, String description) {
		return new FileTransfer(this, user, content, fileName, description);
	}

	void initiated(final FileTransfer incoming) {
		final FileTransferEvent e = new FileTransferEvent(this, incoming, 0);
		session.dispatch(() -> {
			for (FileTransferServiceListener l : listeners) {
				l.FileTransferInitiated(e);
			}
		});
	}
}
