package com.ibm.workplace.notes.ipc.listener;

/**
 * Receives the IPC messages of the event types it is registered for.
 */
public interface IpcListener {
	/**
	 * event.refData is null when the message was sent asynchronously.
	 */
	void handleEvent(IpcEvent event);
}
