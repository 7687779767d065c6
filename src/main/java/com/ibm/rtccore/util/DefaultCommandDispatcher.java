/*
 * Runs posted commands in order on one daemon thread that the constructor starts. The public
 * methods change the queue or the paused and stopped flags under the queue's lock, and the thread
 * waits on that same lock for work.
 */
package com.ibm.rtccore.util;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A command dispatcher with a daemon thread of its own.
 */
public class DefaultCommandDispatcher implements CommandDispatcher {

	private static final Logger logger = Logger.getLogger(DefaultCommandDispatcher.class.getName());

	private final LinkedList<AbstractCommand> queue = new LinkedList<AbstractCommand>();

	private boolean paused;

	private boolean stopped;

	public DefaultCommandDispatcher(String name) {
		Thread t = new Thread(this::runCommands, name);
		t.setDaemon(true);
		t.start();
	}

	private void runCommands() {
		while (true) {
			AbstractCommand command;
			synchronized (queue) {
				// Stop is checked before the queue, so commands still queued when stop is called
				// are never run.
				while (!stopped && (paused || queue.isEmpty())) {
					try {
						queue.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (stopped) {
					return;
				}
				command = queue.removeFirst();
			}
			// process runs outside the lock, so a command can post more commands; a
			// RuntimeException is logged with the command and the loop goes on.
			try {
				command.process();
			} catch (RuntimeException e) {
				logger.log(Level.WARNING, command.toString(), e);
			}
		}
	}

	public void postCommand(AbstractCommand command) {
		synchronized (queue) {
			queue.add(command);
			queue.notifyAll();
		}
	}

	public void pause() {
		synchronized (queue) {
			paused = true;
		}
	}

	public void unpause() {
		synchronized (queue) {
			paused = false;
			queue.notifyAll();
		}
	}

	public void clear() {
		synchronized (queue) {
			queue.clear();
		}
	}

	public void stop() {
		synchronized (queue) {
			stopped = true;
			queue.notifyAll();
		}
	}
}
