package com.ibm.collaboration.realtime.appshare.connection;

import com.ibm.collaboration.realtime.appshare.host.Update;
import com.ibm.collaboration.realtime.appshare.host.UpdateContext;
import com.ibm.collaboration.realtime.appshare.message.ImageDataMessage;
import com.ibm.collaboration.realtime.appshare.message.MouseUpdateMessage;
import com.ibm.collaboration.realtime.appshare.message.ServerImageUpdateMessage;
import com.ibm.rtc.meetings.appshare.statistics.StatisticTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Collects screen tile updates and mouse updates from producer threads and sends them from one
 * low-priority worker thread. Shared state is guarded by this object's monitor, and the worker
 * waits on it.
 */
public class UpdateProcessingQueue implements Runnable {
	
	protected static final Logger logger = Logger.getLogger(UpdateProcessingQueue.class.getName());

	/**
	 * Initial capacity of each batch list. Lists grow past it, so this is not a limit.
	 */
	private static final int QUEUE_SIZE = 32;
	private static final String THREAD_NAME = "ASUpdateProcessingQueue";

	// current image ID of every tile, indexed by row * columnCount + column;
	// tiles that have not been sent yet hold an empty string
	protected Vector<String> currentImageIDs = null;
	
	/**
	 * Replaced wholesale by run() when taken, so callers must not keep a reference to this list
	 * across calls.
	 */
	protected List<Update> updateQueue = new ArrayList<Update>(UpdateProcessingQueue.QUEUE_SIZE);

	/** List of tiles that have changed, but aren't ready for imageID assignment and transmission */
	protected List<Update> pendingQueue = new ArrayList<Update>(UpdateProcessingQueue.QUEUE_SIZE);

	/** Current mouse cursor location */
	private Update currentMouseEvent = null;

	/**
	 * Cleared by stop() or an interrupt. The worker loop and processUpdates only send while it is
	 * true.
	 */
	private boolean active = false;

	private final UpdateContext updateContext;

	/** Used in formula for generating imageIDs; must be incremented only when new imageID generated */
	private static int imageIDSeed = 0;

	/**
	 * Must be set before start(): the worker dereferences it on the first send.
	 */
	private ASConnection connection = null;

	// Thread, bandwidth tracker, and statistics plumbing
	private Thread thread = null;
	private boolean shouldTrackStats = false;
	private StatisticTracker statTracker = null;
	private int bandwidthCap = 0;
	/**
	 * Bytes sent but not yet credited back by the timer. Once it exceeds bandwidthCap,
	 * checkForPauseNeeded blocks the worker.
	 */
	private int totalOutstanding = 0;
	private Timer bandwidthTimer = null;

	public UpdateProcessingQueue(UpdateContext updateContext) {
		this.updateContext = updateContext;
		// The vector holds one slot per tile, e.g. 4 rows x 5 columns = 20 slots, indexed row *
		// columnCount + column.
		int imageCount = (updateContext.getRowCount() * updateContext.getColumnCount()); 
		currentImageIDs = new Vector<String>(imageCount);
		for (int i = 0; i < imageCount; i++) {
			// Pre-filling matters: setImageID uses setElementAt, which needs the slot to exist
			// already.
			currentImageIDs.add(i,"");
		}
	}

	/**
	 * Start the thread.
	 */
	public void start(int bandwidthCap) {
		if (logger.isLoggable(Level.FINE))
			logger.fine("Starting UpdateProcessingQueue with Bandwidth Cap=" + bandwidthCap);

		// A cap of 0 or less turns off throttling and the bandwidth timer altogether.
		this.bandwidthCap = bandwidthCap;

		this.thread = new Thread(this, UpdateProcessingQueue.THREAD_NAME);
		// set the thread priority to be low
		thread.setPriority(Thread.MIN_PRIORITY);
		// Marked active before the thread starts so that run() does not see false and exit at
		// once.
		setActive(true);
		this.thread.start();
	}

	/**
	 * Stop the thread.
	 */
	public void stop() {
		// Does not interrupt or join the thread. The worker notices within one wait period (at
		// most 1000 ms) or after its current send.
		setActive(false);
	}

	/**
	 * Set the statistics tracker.
	 */
	public void setStatisticTracker(StatisticTracker statTracker) {
		this.shouldTrackStats = true;
		this.statTracker = statTracker;
	}

	/**
	 * Returns whether or not the queue is working any more
	 */
	public synchronized boolean isActive() {
		return this.active;
	}

	/**
	 * Returns true if the queue thread is alive
	 */
	public boolean isQueueThreadAlive() {
		boolean isAlive = false;
		if (this.thread != null)
			isAlive = this.thread.isAlive();
		return isAlive;
	}

	/**
	 * notifyAll wakes the worker waiting in run() and any sender blocked in checkForPauseNeeded so
	 * they can recheck the state.
	 */
	private synchronized void setActive(boolean active) {
		this.active = active;
		if (active == false)
			// clear the queue so the thread can finish
			this.updateQueue.clear();
		notifyAll();
	}

	/**
	 * Queue a tile update that is not ready for imageID assignment and transmission
	 */
	public synchronized void queueUpdate(Update update) {
		// Not sent until transactionCommitOccured moves these into updateQueue.
		this.pendingQueue.add(update);
	}

	/**
	 * Add a tile or keyframe update to the queue
	 * 
	 * @param update
	 */
	public synchronized void addUpdate(Update update) {
		int row = update.getRow();
		int column = update.getColumn();

		long timeStamp = 0;
		// At most one queued update per tile is kept. A newer update for the same row and column
		// replaces the older one.
		Iterator iterator = this.updateQueue.iterator();
		while (iterator.hasNext()) {
			Update updateItem = (Update) iterator.next();
			if ((updateItem.getRow() == row) && (updateItem.getColumn() == column)) {
				timeStamp = updateItem.getTimeStamp();
				iterator.remove();
				break;
			}
		}

		// if a timeStamp has been retrieved this means that an Update exists with the same row and column
		// and has been replaced by the new one.
		if (timeStamp != 0) {
			if (shouldTrackStats)
				statTracker.postUpdate("updateQueueReplaceCount", 1);

			// Set the timeStamp on the newer image to the timeStamp of the older image replaced.
			update.setTimeStamp(timeStamp);
		}

		this.updateQueue.add(update);
	}

	/**
	 * Queue a mouse cursor position update
	 * 
	 * @param update
	 *            with mouse position and keyframe data in byte[].
	 */
	public synchronized void queueMouseUpdate(Update update) {
		// if currentMouseEvent has keyframeBytes but the update given does not, we must preserve the original
		// keyframeBytes
		if ((this.currentMouseEvent != null) && (this.currentMouseEvent.getKeyframeBytes() != null) && (update.getKeyframeBytes() == null)) {
			// first we create a new object with keyframeBytes from currentMouseEvent and x,y from given update
			this.currentMouseEvent = new Update(this.currentMouseEvent.getKeyframeBytes(), update.getX(), update.getY(), update.getId());
		} else {
			this.currentMouseEvent = update;
		}

		notifyAll();
	}

	/**
	 * Send the pending mouse update, if any, to the viewer.
	 */
	private void processMouseUpdate() throws IOException {

		MouseUpdateMessage mouseMessage = null;
		synchronized (this) {
			if (this.currentMouseEvent != null) {
				// get the keyframe image data in byte[] format.
				byte[] tempKeyframeBytes = this.currentMouseEvent.getKeyframeBytes();

				mouseMessage = new MouseUpdateMessage(this.updateContext.getUserID(), this.updateContext.getMeetingID(), 
						this.updateContext.getSessionID(), this.currentMouseEvent.getX(), this.currentMouseEvent.getY(), 
								this.currentMouseEvent.getId(), tempKeyframeBytes);
				// Cleared under the lock, while the send happens outside it so producers are not
				// blocked by network I/O.
				this.currentMouseEvent = null;
			}
		}

		if (mouseMessage != null){
			this.connection.sendMessage(mouseMessage);
		}
	}

	/**
	 * Process all tiles that were queued when the transaction commited
	 */
	public synchronized void transactionCommitOccured() {
		// batch add all updates that were queued during this transaction
		for (Update update : this.pendingQueue) {
			// The lock is reentrant, so addUpdate's dedupe applies to each pending tile in turn.
			addUpdate(update);
		}
		this.pendingQueue.clear();
		notifyAll();
	}

	/**
	 * Get the current image ID for a tile location
	 * 
	 * @param row
	 * @param column
	 */
	private synchronized String getCurrentImageID(int row, int column) {
		return this.currentImageIDs.get((row * this.updateContext.getColumnCount()) + column);
	}

	/**
	 * Set the current image ID for a tile location
	 * 
	 * @param row
	 * @param column
	 * @param imageID
	 */
	private synchronized void setImageID(int row, int column, String imageID) {
		int pos = row * this.updateContext.getColumnCount() + column;
		this.currentImageIDs.setElementAt(imageID, pos);
	}

	/**
	 * Write out all queued tiles in the same message.
	 */
	private void processUpdates(List<Update> updates) throws IOException {

		if ((updates == null) || (updates.isEmpty())) {
			return;
		}

		ServerImageUpdateMessage imagesMessage = new ServerImageUpdateMessage(this.updateContext.getUserID(), this.updateContext.getMeetingID(), this.updateContext.getSessionID());
		String currentID = null;
		int imageCount = 0;

		// put all tile updates in the message; each tile update gets a new image ID
		// and carries the previous image ID of its tile
		for (Update update : updates) {
			// The IDs are read and written one tile at a time. Two updates for one tile in a batch
			// chain correctly: the second gets the first's new ID as its previous ID.
			currentID = "";

			// get a copy of the current imageID for this row and column before updating
			currentID = getCurrentImageID(update.getRow(), update.getColumn());

			// Generate new image ID and set current image
			String imageID = getNewImageID(update.getRow(), update.getColumn());
			ImageDataMessage imageData = new ImageDataMessage(this.updateContext.getUserID(), this.updateContext.getMeetingID(), update.getX(), update.getY(), update.getRow(), update.getColumn(), imageID, currentID, update.getTimeStamp(), update.getSequenceNumber(), update.getKeyframeBytes());

			imagesMessage.add(imageData);
			// Image IDs are advanced even if the message is later dropped because the queue went
			// inactive.
			setImageID(update.getRow(), update.getColumn(), imageID);

			imageCount++;
		}

		if (isActive()) {
			if (shouldTrackStats)
				statTracker.postUpdate("updateQueueImageCount", imageCount);

			if (bandwidthCap > 0)
				checkForPauseNeeded(imagesMessage);

			this.connection.sendMessage(imagesMessage);
		}
	}

	/**
	 * Determine if we need to pause the image transmit thread to allow client to catch up.
	 */
	private synchronized void checkForPauseNeeded(ServerImageUpdateMessage imagesMessage) {
		int packetCap = bandwidthCap;
		int ipPacketSize = imagesMessage.getMessageSize();
		// Example: with a cap of 10000, two messages of 6000 bytes total 12000 and cause a wait.
		// One timer tick brings it to 2000 and releases the wait.
		totalOutstanding = totalOutstanding + ipPacketSize;

		//If we have sent more than one sampling cycle then throttle the transmission
		// totalOutstanding is reduced by the timer event
		while (totalOutstanding > packetCap) {
			try {
				// wait releases the monitor, so the timer task and producers can proceed while
				// this waits. Interrupts and all other throwables are swallowed, so the loop only
				// ends when the timer credits bytes back.
				wait(500);
			} catch (Throwable t) {}
		}
	}

	/**
	 * Process all queued tiles and mouse updates one by one
	 */
	public void run() {
		// Only launch Bandwidth tracker if cap provided
		if (bandwidthCap>0) {
			// A daemon timer, so it never keeps the JVM alive. Each second it credits bandwidthCap
			// bytes back.
			bandwidthTimer = new Timer("Server Bandwidth Timer", true);
			BandwidthTimerTask bandwidthTimerTask = new BandwidthTimerTask();
			bandwidthTimer.scheduleAtFixedRate(bandwidthTimerTask, (long) 1000, (long) 1000);
		}

		try {
			while (isActive()) {
				List<Update> updates = null;

				synchronized (this) {

					// first wait for a data change notification
					while (this.updateQueue.isEmpty() && (this.currentMouseEvent == null) && isActive()) {
						// The one-second timeout lets the loop recheck isActive even if no
						// notification arrives.
						wait(1000);
					}

					// take the whole queue for processing and replace it with a new empty queue
					if (!this.updateQueue.isEmpty()) {
						updates = this.updateQueue;
						// The list is swapped rather than copied, so the batch is processed
						// outside the lock without racing addUpdate.
						this.updateQueue = new ArrayList<Update>(UpdateProcessingQueue.QUEUE_SIZE);
					}
				}

				processUpdates(updates);
				processMouseUpdate();
			}
		} catch (InterruptedException e) {
			stop();
		} catch (IOException e) {
			// After an I/O failure the thread ends but active stays true, so isActive() keeps
			// returning true. Use isQueueThreadAlive to detect this state.
			logger.log(Level.INFO, "run(): Error processing screen updates -- thread stopped", e);
		} finally {
			if (bandwidthTimer != null)
				bandwidthTimer.cancel();
		}
	}

	/**
	 * Get the next ImageID for this row and column.
	 */
	private String getNewImageID(int row, int column) {
		StringBuffer buf = new StringBuffer(32);
		synchronized (this) {
			buf.append(row);
			buf.append("_");
			buf.append(column);
			buf.append("_");
			// The seed is static, so IDs stay unique across all queue instances in the JVM. For
			// example, row 2, column 3 and seed 17 give "2_3_17".
			buf.append(imageIDSeed++);
		}

		return buf.toString();
	}

	/**
	 * Get the current image IDs. This method is used to retrieve image IDs for keyframe.
	 */
	public synchronized Vector<String> getCurrentImageIDs() {
		// Returns the live vector, not a copy. Later sends change it.
		return currentImageIDs;
	}

	/**
	 * Set the connection used to transmit the screen updates.
	 */
	public void setConnection(ASConnection conn) {
		this.connection = conn;
	}

	/**
	 * Periodically reduces the outstanding byte count by the bandwidth cap
	 */
	private class BandwidthTimerTask extends TimerTask {
		public void run() {
			synchronized (UpdateProcessingQueue.this) {
				// Never drops below zero, so idle time does not build up credit.
				if (totalOutstanding > 0)
					totalOutstanding = totalOutstanding - bandwidthCap;
				if (totalOutstanding < 0)
					totalOutstanding = 0;
			}
		}
	}

}
