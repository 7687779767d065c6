package com.ibm.rtccore.util;

/**
 * Runs posted commands one after the other on its own thread.
 */
public interface CommandDispatcher {

	void postCommand(AbstractCommand command);

	/**
	 * Hold the commands posted until {@link #unpause()}.
	 */
	void pause();

	void unpause();

	/**
	 * Drop the commands not run yet.
	 */
	void clear();

	/**
	 * End the thread once the running command is done.
	 */
	void stop();
}
