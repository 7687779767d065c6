package com.ibm.collaboration.realtime.magiccarpet.messageprocessor;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The client's message bus: events posted here reach, in order and on the bus thread, every listener
 * registered for their code.
 */
public class MessageProcessor {

	private static final Logger logger = Logger.getLogger(MessageProcessor.class.getName());

	private static final MessageProcessor instance = new MessageProcessor();

	/**
	 * Seeded with the start time, so the first id is one above it.
	 */
	private static final AtomicLong lastId = new AtomicLong(System.currentTimeMillis());

	/**
	 * Set when the bus thread is first created, which happens on the first post.
	 */
	private static volatile boolean started;

	/**
	 * Each entry is {code, listener}. The same pair may appear more than once.
	 */
	private final List<Object[]> listeners = new ArrayList<Object[]>();

	private final ExecutorService bus = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "MessageProcessor"); //$NON-NLS-1$
			// A daemon thread, so a pending bus never keeps the JVM from exiting.
			t.setDaemon(true);
			started = true;
			return t;
		}
	});

	public static MessageProcessor getInstance() {
		return instance;
	}

	/**
	 * @return true once the bus has delivered or is delivering events
	 */
	public static boolean isStarted() {
		return started;
	}

	/**
	 * @return an id unique in this run, made of letters and digits
	 */
	public static String generateUniqueID() {
		// Base 36 of the counter, for example 35 gives "Mz" and 36 gives "M10". AtomicLong keeps
		// ids unique across threads.
		return "M" + Long.toString(lastId.incrementAndGet(), 36); //$NON-NLS-1$
	}

	public void registerEventListener(MessageEventCode code, MessageEventAdapter listener) {
		synchronized (listeners) {
			listeners.add(new Object[] { code, listener });
		}
	}

	public void unregisterEventListener(MessageEventCode code, MessageEventAdapter listener) {
		synchronized (listeners) {
			// Walks backwards, so removing entries does not skip the next one. Every copy of the
			// pair is removed.
			for (int i = listeners.size() - 1; i >= 0; i--) {
				Object[] entry = listeners.get(i);
				// The code is compared by equality, but the listener must be the same instance.
				if (entry[0].equals(code) && entry[1] == listener) {
					listeners.remove(i);
				}
			}
		}
	}

	/**
	 * Queue the event for the listeners registered for its code.
	 */
	public void postMessageEvent(final MessageEvent event) {
		// The single bus thread runs deliveries one at a time, in the order they were posted.
		bus.execute(new Runnable() {
			public void run() {
				deliver(event);
			}
		});
	}

	/**
	 * Read and written only on the bus thread, so it needs no lock.
	 */
	private boolean extensionsRegistered;

	private void deliver(MessageEvent event) {
		// the contributed listeners join on the bus thread before the first event is delivered
		if (!extensionsRegistered) {
			extensionsRegistered = true;
			MessageEventListenerExtensions.register(this);
		}
		// The targets are copied under the lock and called after it is released. A handler can
		// then register or unregister without deadlock or a ConcurrentModificationException.
		List<MessageEventAdapter> targets = new ArrayList<MessageEventAdapter>();
		synchronized (listeners) {
			for (Object[] entry : listeners) {
				// A listener registered under both an exact code and a wildcard gets the event
				// once, in order of its first match.
				if (event.matches((MessageEventCode) entry[0]) && !targets.contains(entry[1])) {
					targets.add((MessageEventAdapter) entry[1]);
				}
			}
		}
		for (MessageEventAdapter listener : targets) {
			try {
				listener.handleMessageEvent(event);
			} catch (RuntimeException e) {
				logger.log(Level.WARNING, event.getMessageEventCodeString(), e);
			}
		}
	}
}
