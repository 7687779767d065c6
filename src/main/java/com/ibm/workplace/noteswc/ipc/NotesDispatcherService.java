package com.ibm.workplace.noteswc.ipc;

import com.ibm.csi.types.ServiceException;
import com.ibm.rcp.threading.monitor.ThreadingViolationMonitor;
import com.ibm.workplace.notes.ipc.IDispatcherService;
import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;
import com.ibm.workplace.noteswc.NotesBootstrap;
import com.ibm.workplace.noteswc.NotesListener;
import com.ibm.workplace.noteswc.NotesNativeCalls;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.dialog.NotesDialogHandler;
import com.ibm.workplace.noteswc.util.ModalContextUtil;
import com.ibm.workplace.noteswc.util.PerformanceDataLogger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * Wrapper/helper class to interface NWC with IPC internals.
 * 
 */
public class NotesDispatcherService implements IDispatcherService {
	/**
	 * Maps an Integer event type to a List of IpcListener. Entries are added on first registration
	 * and dropped when their list empties. The Hashtable locks each call, but the get-then-add
	 * sequences in addListener and sendEvent are not atomic as a whole.
	 */
	static private Hashtable s_map = new Hashtable();
	static private NotesDispatcherService s_instance;

	private static Logger s_logger = NotesWcLogger.get();

	/**
	 * Minimum preferred Notes version required to reply to synchronous
	 * messages from Notes.
	 */
	public static final int NOTES_SYNCH_MESG_API = 0xae;

	/**
	 * Notes version constant for the send-message-while-dialog API.
	 */
	public static final int SENDMESSAGE_WHILE_DIALOG_API = NOTES_SYNCH_MESG_API + 0x10;

	/**
	 * Holds jobs deferred while Notes cannot take requests. processDeferRequest drains it in
	 * insertion order.
	 */
	private static LinkedList jobQueue = new LinkedList();

	private static boolean s_isWinPlatform = "win32".equalsIgnoreCase(Platform.getOS());
	private static boolean s_isMacPlatform = "macosx".equalsIgnoreCase(Platform.getOS());

	// A simple state manager to indicate if Notes expects a response to a sync
	// message in the native dispatcher code
	private static boolean s_synchResponseNeeded = false;

	/**
	 * Get the single instance of the NotesDispatcherService object
	 * 
	 * @return a reference to a NotesDispatcherService object
	 */
	public static synchronized NotesDispatcherService getInstance() {
		if (s_instance == null) {
			s_instance = new NotesDispatcherService();
		}
		return s_instance;
	}

	/**
	 * Send a message to Notes synchronously on the UI thread.
	 * 
	 * @param reqXml
	 *            the request xml string
	 * @param respdataAry
	 *            an array that receives the response and error data
	 * @return an error code, 0 on success
	 */
	@Override
	public int sendMessage(String reqXml, byte[][] respdataAry) {

		// On Mac the UI-thread check is not enforced, and the whileDialog overload forces
		// canRenderDialogs to true.
		boolean alwaysEnforce = !Platform.getOS().equalsIgnoreCase("macosx");

		// verify that this method is being called on the UI thread
		ThreadingViolationMonitor.getInstance().checkUIThreadAccess(alwaysEnforce);

		boolean canProceed = canProcessRequest(reqXml, "sendMessage()");
		if (!canProceed) {
			return 101;

		} else {
			return sendMessage(reqXml, respdataAry, true, true);
		}
	}

	/**
	 * Returns false only when all three hold: on Windows, on a ModalContext worker thread, and
	 * with a Notes dialog up. In that case the hang-prone check is run synchronously on the
	 * display thread. Every other case returns true.
	 */
	private boolean canProcessRequest(String reqXml, String apiName) {
		// check to see if the display has a hang before we send this IPC
		if (ModalContext.isModalContextThread(Thread.currentThread()) && NotesDialogHandler.isDialogUp() && s_isWinPlatform) {
			// have to get this value off the Notes UI Thread
			Display display = PlatformUI.getWorkbench().getDisplay();
			if (display != null && !display.isDisposed()) {

				long startTime = System.currentTimeMillis();

				final boolean[] flags = new boolean[1];
				// syncExec blocks this worker until the UI thread runs the check. The one-element
				// array carries the result out of the anonymous Runnable.
				display.syncExec(new Runnable() {
					@Override
					public void run() {
						flags[0] = ModalContextUtil.isHangProneStack();
					}
				});
				// This is an elapsed duration in ms, not a timestamp.
				long endTime = System.currentTimeMillis() - startTime;

				if (PerformanceDataLogger.getInstance().isEnabled()) {
					PerformanceDataLogger.getInstance().log(
							"START: " + apiName + " of :" + reqXml + " for Notes' UI thread"
									+ ": at :" + startTime + " milliseconds");
					PerformanceDataLogger.getInstance().log(
							"END: " + apiName
									+ ": the check for display's hang state took :"
									+ endTime + " milliseconds");
					PerformanceDataLogger.getInstance().logSeparator();
				}

				if (s_logger.isLoggable(Level.FINE)) {
					s_logger.log(Level.FINE, "The check for display's hang state in IPC " + apiName + " took: " + endTime
							+ " ms and is it a hangProneStack?: " + flags[0]);
				}

				// if we have a hangProneStack as determined above, we won't process the incoming request
				return (!flags[0]);

			} // end if display exits
		} // end if UI thread and dialog up

		return true; // don't care, still process the incoming request
	}

	/**
	 * Send a message to Notes synchronously on the UI thread.
	 * 
	 * @param reqXml
	 *            the request xml string
	 * @param canRenderDialogs
	 *            whether the message may be processed while a dialog is up
	 * @param respdataAry
	 *            an array that receives the response and error data
	 * @return an error code, 0 on success
	 */
	public int sendMessage(String reqXml, boolean canRenderDialogs, byte[][] respdataAry) {

		boolean alwaysEnforce = !Platform.getOS().equalsIgnoreCase("macosx");

		// Verify that this method is being called on the UI thread
		ThreadingViolationMonitor.getInstance().checkUIThreadAccess(alwaysEnforce);

		boolean canProceed = canProcessRequest(reqXml, "sendMessage()-whileDialog");
		if (!canProceed) {
			return 101;

		} else {
			// on Mac always true
			if (!alwaysEnforce) {
				canRenderDialogs = true;
			}

			return sendMessage(reqXml, respdataAry, true, canRenderDialogs);
		}
	}

	/**
	 * Send a message to Notes from the UI thread, running it in a modal
	 * context. If not called on the UI thread, an error is logged and the
	 * message is sent directly.
	 * 
	 * @param reqXml
	 *            the request xml string
	 * @param respdataAry
	 *            an array that receives the response and error data
	 * @return an error code, 0 on success
	 */
	public int sendMessageFromUIThread(String reqXml, byte[][] respdataAry) {
		// Off the UI thread the message is still sent, directly and without a modal context, after
		// logging the misuse.
		if (Display.getCurrent() == null) {
			s_logger.severe(NotesWcLogger.getResourceString(
					"err.notes.dispatcherservice.sendmsg.backgroundthread", "sendMessageFromUIThread()"));
			return sendMessage(reqXml, respdataAry, true, true);
		}

		// The 101 default remains the return value if runExt throws before the runnable sets the
		// code.
		final int[] retCode = { 101 };
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				retCode[0] = sendMessage(reqXml, respdataAry, true, true);
			}
		};
		try {
			ModalContextUtil.runExt(runnable);
		} catch (ServiceException e) {
			Throwable exc = e.getCause();
			if (exc != null && exc instanceof IllegalThreadStateException) {
				s_logger.severe("sendMessageFromUIThread(), "
						+ NotesWcLogger.getResourceString("err.notes.dispatcherservice.sendmsg.workbenchnotready"));
				e.printStackTrace();

			} else {
				s_logger.severe("sendMessageFromUIThread()" + e.getMessage());
			}
		}
		return retCode[0];
	}

	/**
	 * On Mac the message is sent directly; elsewhere it is sent through
	 * sendMessageFromUIThread().
	 * 
	 * @param reqXml
	 * @param respdataAry
	 * @return
	 */
	public int sendMessageFromUIThread2(String reqXml, byte[][] respdataAry) {
		if (s_isMacPlatform)
			return sendMessage(reqXml, respdataAry, true, true);
		else
			return sendMessageFromUIThread(reqXml, respdataAry);
	}

	/**
	 * Send an extended data message to Notes synchronously on the UI thread.
	 * 
	 * @param reqXml
	 *            the request xml string
	 * @param dataBuffer
	 *            the raw data
	 * @param respdataAry
	 *            an array that receives the response and error data
	 * @return an error code, 0 on success
	 */
	public int sendExtendedMessage(String reqXml, byte[] dataBuffer, byte[][] respdataAry) {
		// Verify that this method is being called on the UI thread
		ThreadingViolationMonitor.getInstance().checkUIThreadAccess(true);

		boolean canProceed = canProcessRequest(reqXml, "sendExtendedMessage()");
		if (!canProceed) {
			return 101;

		} else {
			return sendMessageExt(reqXml, dataBuffer, respdataAry, true);
		}
	}

	/**
	 * Send an extended data message to Notes from the UI thread, running it
	 * in a modal context. Fails if not called on the UI thread.
	 * 
	 * @param reqXml
	 *            the request xml string
	 * @param dataBuffer
	 *            the extended data buffer
	 * @param respdataAry
	 *            an array that receives the response and error data
	 * @return an error code, 0 on success
	 */
	public int sendExtendedMessageFromUIThread(String reqXml, byte[] dataBuffer, byte[][] respdataAry) {
		// Unlike sendMessageFromUIThread, a caller off the UI thread gets 101 and nothing is sent.
		if (Display.getCurrent() == null) {
			if (s_logger.isLoggable(Level.FINEST))
				s_logger.log(
						Level.FINEST,
						"Incorrect usage of the sendExtendedMessageFromUIThread() API where caller is not on main thread");
			return 101;
		}

		final int[] retCode = { 101 };
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				retCode[0] = sendMessageExt(reqXml, dataBuffer, respdataAry, true);
			}
		};

		try {
			ModalContextUtil.runExt(runnable);
		} catch (ServiceException e) {
			Throwable exc = e.getCause();
			if (exc != null && exc instanceof IllegalThreadStateException) {
				s_logger.severe("sendMessageExtendedFromUIThread(), "
						+ NotesWcLogger.getResourceString("err.notes.dispatcherservice.sendmsg.workbenchnotready"));
				e.printStackTrace();

			} else {
				s_logger.severe("sendMessageExtendedFromUIThread()" + e.getMessage());
			}
		}
		return retCode[0];
	}

	/**
	 * Send a message to a background thread synchronously.
	 * 
	 * @param reqXml
	 *            the request xml string
	 * @param respdataAry
	 *            an array that receives the response and error data
	 * @return an error code, 0 on success
	 */
	public int sendMessageToBackgroundThread(String reqXml, byte[][] respdataAry) {
		return sendMessage(reqXml, respdataAry, false, true);
	}

	/**
	 * Send an extended data message to a background thread synchronously.
	 * 
	 * @param reqXml
	 *            the request xml string
	 * @param dataBuffer
	 *            the extended data buffer
	 * @param respdataAry
	 *            an array that receives the response and error data
	 * @return an error code, 0 on success
	 */
	public int sendExtendedMessageToBackgroundThread(String reqXml, byte[] dataBuffer, byte[][] respdataAry) {
		return sendMessageExt(reqXml, dataBuffer, respdataAry, false);
	}

	/**
	 * Send a message to Notes on the UI thread asynchronously.
	 * 
	 * @param reqXml
	 *            the request xml string
	 * @return an error code, 0 on success
	 */
	@Override
	public int postMessage(String reqXml) {
		// 87 is the default post type, used by both the UI and background variants.
		return postMessage(reqXml, true, 87);
	}

	/**
	 * Send a message to Notes on the UI thread asynchronously.
	 * 
	 * @param reqXml
	 *            the request xml string
	 * @param postType
	 *            type of the post
	 * @return an error code, 0 on success
	 */
	public int postMessage(String reqXml, int postType) {
		return postMessage(reqXml, true, postType);
	}

	/**
	 * Send a message to Notes from a background thread asynchronously.
	 * 
	 * @param reqXml
	 *            the request xml string
	 * @return an error code, 0 on success
	 */
	public int postMessageToBackgroundThread(String reqXml) {
		return postMessage(reqXml, false, 87);
	}

	/**
	 * Return codes: 101 if Notes has exited or the native call threw, 102 on a null request or
	 * response array, otherwise the native result.
	 */
	private int sendMessage(String reqXml, byte[][] respdataAry, boolean isUiThread, boolean canProcessWhileDialogsUp) {
		long startTime = 0;
		int errorCode = 0;

		// The service is unavailable, so we can't process the request
		if (NotesListener.s_notesExited) {
			return 101;
		}

		// The null check comes after the exited check, so once Notes has exited even a null
		// request gets 101 rather than 102.
		if (reqXml == null || respdataAry == null) {
			if (s_logger.isLoggable(Level.FINE))
				s_logger.log(Level.FINE, NotesWcLogger.getResourceString("err.notes.dispatcherservice.sendmsg.nullparameter", "sendMessage"));
			return 102;
		}

		try {

			startTime = System.currentTimeMillis();
			if (NoteswcPlugin.getDefault().isLogPerformance()) {
				s_logger.log(Level.WARNING, "NotesDispatcherService.sendMessage 4param[" + reqXml + "]" + " start:" + startTime);
			}

			errorCode = NotesNativeCalls.sendMessage(reqXml, respdataAry, isUiThread, canProcessWhileDialogsUp);

			long endTime = System.currentTimeMillis() - startTime;

			if (NoteswcPlugin.getDefault().isLogPerformance()) {
				s_logger.log(Level.WARNING, "NotesDispatcherService.sendMessage 4param[" + reqXml + "]" + " end:" + System.currentTimeMillis());
				s_logger.log(Level.WARNING, "NotesDispatcherService sendMessage 4param[" + reqXml + "]" + " cost:" + endTime);
			}

			if (PerformanceDataLogger.getInstance().isEnabled()) {
				PerformanceDataLogger.getInstance().log(
						"START: sendMessage of :" + reqXml + " for Notes' UI thread" + ": "
								+ isUiThread + " at :" + startTime + " milliseconds");
				PerformanceDataLogger.getInstance().log("END: sendMessage took :" + endTime + " milliseconds");
				PerformanceDataLogger.getInstance().logSeparator();

			}
		} catch (Throwable th) {
			s_logger.log(Level.SEVERE, NotesWcLogger.getResourceString("err.notes.dispatcherservice.sendmsg.error", th.getMessage()));
			errorCode = 101;
		}

		return errorCode;
	}

	/**
	 * Unlike sendMessage, this does not check NotesListener.s_notesExited. dataBuffer may be null,
	 * since only reqXml and respdataAry are checked.
	 */
	private int sendMessageExt(String reqXml, byte[] dataBuffer, byte[][] respdataAry, boolean isUiThread) {
		long startTime = 0;
		int errorCode = 0;

		if (reqXml == null || respdataAry == null) {
			if (s_logger.isLoggable(Level.FINE))
				s_logger.log(Level.FINE, NotesWcLogger.getResourceString("err.notes.dispatcherservice.sendmsg.nullparameter", "sendMessageExt"));
			return 102;
		}

		try {

			startTime = System.currentTimeMillis();
			if (NoteswcPlugin.getDefault().isLogPerformance()) {
				s_logger.log(Level.WARNING, "NotesDispatcherService.sendMessageExt[" + reqXml + "]" + " start:" + startTime);
			}

			errorCode = NotesNativeCalls.sendMessageExt(reqXml, dataBuffer, respdataAry, isUiThread);

			long endTime = System.currentTimeMillis() - startTime;

			if (NoteswcPlugin.getDefault().isLogPerformance()) {
				s_logger.log(Level.WARNING, "NotesDispatcherService.sendMessageExt[" + reqXml + "]" + " end:" + System.currentTimeMillis());
				s_logger.log(Level.WARNING, "NotesDispatcherService.sendMessageExt[" + reqXml + "]" + " cost:" + endTime);
			}

			if (PerformanceDataLogger.getInstance().isEnabled()) {
				PerformanceDataLogger
						.getInstance()
						.log("START: sendMessageExt of :" + reqXml + " for Notes' UI thread" + ": "
								+ isUiThread + " at :" + startTime + " milliseconds");
				PerformanceDataLogger.getInstance().log("END: sendMessageExt took :" + endTime + " milliseconds");
				PerformanceDataLogger.getInstance().logSeparator();
			}
		} catch (Throwable th) {
			s_logger.log(Level.SEVERE, NotesWcLogger.getResourceString("err.notes.dispatcherservice.sendmsg.error", th.getMessage()));
			errorCode = 101;

		}

		return errorCode;
	}

	/**
	 * An asynchronous post has no response array, so only reqXml is required.
	 */
	private int postMessage(String reqXml, boolean isUiThread, int postType) {
		long startTime = 0;
		int errorCode = 0;

		// The service is unavailable, so we can't process the request
		if (NotesListener.s_notesExited) {
			return 101;
		}

		if (reqXml == null) {
			if (s_logger.isLoggable(Level.FINE)) {
				s_logger.log(Level.FINE, NotesWcLogger.getResourceString("err.notes.dispatcherservice.postmsg.requestisnull"));
			}
			return 102;
		}

		try {

			startTime = System.currentTimeMillis();
			if (NoteswcPlugin.getDefault().isLogPerformance()) {
				s_logger.log(Level.WARNING, "NotesDispatcherService.postMessage[" + reqXml + "]" + " start:" + startTime);
			}

			errorCode = NotesNativeCalls.postMessageExt(reqXml, isUiThread, postType);

			if (NoteswcPlugin.getDefault().isLogPerformance()) {
				long endTime = System.currentTimeMillis();
				s_logger.log(Level.WARNING, "NotesDispatcherService.postMessage[" + reqXml + "]" + " end:" + endTime);
				s_logger.log(Level.WARNING, "NotesDispatcherService.postMessage[" + reqXml + "]" + " cost:" + (endTime - startTime));
			}
		} catch (Throwable th) {
			s_logger.log(Level.SEVERE, NotesWcLogger.getResourceString("err.notes.dispatcherservice.postmsg.error", th.getMessage()));
			errorCode = 101;

		}

		return errorCode;
	}

	/**
	 * Replies to a synchronous message from Notes. The flag is cleared first, so even a failed or
	 * refused reply counts as handled.
	 */
	public int postSynchMessage(byte[] refData, byte[] replyData) {
		// reset this flag
		s_synchResponseNeeded = false;

		// The service is unavailable, so we can't process the request
		if (NotesListener.s_notesExited) {
			return 101;
		}

		// Replies are allowed only when the preferred Notes version is at least
		// NOTES_SYNCH_MESG_API; otherwise the call returns 101.
		boolean canProcess = (NoteswcPlugin.getPreferredVersion() >= NOTES_SYNCH_MESG_API);
		int errorCode = 0;

		// if we can't process this we return an error
		if (!canProcess) {
			return 101;
		}

		if (refData == null) {
			if (s_logger.isLoggable(Level.FINE))
				s_logger.log(Level.FINE, NotesWcLogger.getResourceString("err.notes.dispatcherservice.synchmsg.refdataisnull", "postSynchMessage"));
			return 102;
		}

		try {
			long startTime = System.currentTimeMillis();
			if (NoteswcPlugin.getDefault().isLogPerformance()) {
				// Concatenating a byte[] logs its identity string, not its contents.
				s_logger.log(Level.WARNING, "NotesDispatcherService.postSynchMessage[" + refData + "]" + " start:" + startTime);
			}

			errorCode = NotesNativeCalls.replyDataToNotes(refData, replyData);

			if (NoteswcPlugin.getDefault().isLogPerformance()) {
				long endTime = System.currentTimeMillis();
				s_logger.log(Level.WARNING, "NotesDispatcherService.postSynchMessage[" + refData + "]" + " end:" + endTime);
				s_logger.log(Level.WARNING, "NotesDispatcherService postSynchMessage[" + refData + "]" + " cost:" + (endTime - startTime));
			}

		} catch (Throwable th) {
			s_logger.log(Level.SEVERE, NotesWcLogger.getResourceString("err.notes.dispatcherservice.synchmsg.reply", th.getMessage()));
			errorCode = 101;
		}

		return errorCode;
	}

	/**
	 * Add ipc listener to the list of listeners listening for events
	 * 
	 * @param eventType
	 * @param ipclistener
	 */
	public void addListener(int eventType, IpcListener ipclistener) {
		if (ipclistener == null) {
			if (s_logger.isLoggable(Level.FINE)) {
				s_logger.log(Level.FINE, NotesWcLogger.getResourceString("err.notes.dispatcherservice.listener.null"));
			}
			return;
		}
		// Each registration appends, so the same listener added twice is notified twice per event.
		Integer eType = new Integer(eventType);
		List list = null;
		if (!s_map.containsKey(eType)) // first listener to add
		{
			// A new list is created only for an event type's first listener. put is repeated
			// harmlessly for an existing list.
			list = new ArrayList(2);
		} else { // others beside the first one then...
			list = (List) s_map.get(eType);

		}
		list.add(ipclistener);
		s_map.put(eType, list);
	}
	
	/**
	 * Remove the specified listener
	 * @param eventType
	 * @param ipclistener
	 * 
	 * @return
	 */
	public boolean removeListener(int eventType, IpcListener ipclistener) {
		Integer eType = new Integer(eventType);
		boolean result = false;
		if (s_map != null && s_map.containsKey(eType)) {
			List list = (List) s_map.get(eType);
			// Returns true whenever a non-null listener is given for a known type, even if that
			// listener was not registered.
			if (ipclistener != null) {
				list.remove(ipclistener);
				result = true;
			}
			

			// The empty list is removed so that sendEvent can take its "no consumer" path for this
			// type.
			if (list.isEmpty())
				s_map.remove(eType);
		}

		
		return result;
	}

	/**
	 * Send an event to all registered listeners and, if Notes expects a
	 * synchronous reply, post it afterwards.
	 * 
	 * @param eventType
	 * @param refData
	 * @param xmlMessage
	 */
	public static void sendEvent(int eventType, byte[] refData, byte[] xmlMessage) {
		// A non-null refData means Notes is waiting for a reply. If no listener replies, one with
		// null reply data is posted after dispatch.
		if (refData != null) {
			s_synchResponseNeeded = true;
		}

		try {
			Integer eType = Integer.valueOf(eventType);
			if (s_map != null) {

				if (s_map.containsKey(eType)) {
					List list = (List) s_map.get(eType);
					// Each listener gets its own IpcEvent instance. A throwing listener ends the
					// loop for the remaining listeners, but the pending reply is still sent below.
					for (int i = 0; i < list.size(); i++) {
						Object obj = list.get(i);
						if (obj instanceof IpcListener) {
							IpcListener listner = (IpcListener) obj;

							IpcEvent event = new IpcEvent();

							event.type = eventType;

							event.data = xmlMessage;

							event.refData = refData;

							listner.handleEvent(event);

						}
					}
				} else if (s_logger.isLoggable(Level.FINE)) {
					s_logger.log(Level.FINE, "We don't have any consumer of this event type : " + eventType);
				}

			}

		} catch (Throwable th) {
			s_logger.log(Level.SEVERE, NotesWcLogger.getResourceString("err.notes.dispatcherservice.synchmsg.send"), th);

		}

		// This runs even when no listener exists or dispatch threw, so Notes is not left waiting
		// for a reply.
		if (s_synchResponseNeeded) {
			// Use the main dispatcher instance to send a response if needed
			NotesDispatcherService.getInstance().postSynchMessage(refData, null);
			s_synchResponseNeeded = false;
		}

	}

	/**
	 * Get an IPC InputStream implementation that allows IPC stream readers to
	 * read data as sent by Notes.
	 * 
	 * @param uniqueID
	 *            The unique ID of the IPCStreaming command
	 * @param inputStreamInfo
	 * @return the stream, or null if it could not be opened
	 */
	public InputStream getIPCStream(String uniqueID, String inputStreamInfo) {
		// The service is unavailable, so we can't process the request
		if (NotesListener.s_notesExited) {
			return null;
		}

		InputStream ipcStream = null;
		try {
			// Both exception types are only logged, so callers must handle a null stream.
			ipcStream = IPCStream.getIPCStream(uniqueID, inputStreamInfo);
		} catch (IPCStreamingException ipce) {
			s_logger.log(Level.SEVERE, NotesWcLogger.getResourceString("err.notes.dispatcherservice.streaming"));
		} catch (IOException ioe) {
			s_logger.log(Level.SEVERE, NotesWcLogger.getResourceString("err.notes.dispatcherservice.streaming"));
		}
		return ipcStream;
	}

	/**
	 * Returns false when Notes can process the request now (never on a platform with no bridge to
	 * the native client). Otherwise it returns true; a null job is not queued but still reports deferred.
	 */
	public boolean deferJobIfServiceUnavailable(Job job) {
		boolean deferJob = true;
		if (NotesBootstrap.getNotesBootstrap() != null && NotesBootstrap.getNotesBootstrap().canNotesProcessRequest()) {
			deferJob = false;

		} else if (job != null) {
			deferNotesRequest(job);
			deferJob = true;
		}

		return deferJob;
	}

	public boolean deferNotesRequest(Job job) {
		return jobQueue.add(job);
	}

	/**
	 * UIJobs run inline on the calling thread. Other Job types are dequeued and scheduled.
	 * Always returns 0.
	 */
	public static int processDeferRequest() {
		if (jobQueue.isEmpty())
			return 0;

		while (!jobQueue.isEmpty()) {
			Job job = (Job) jobQueue.removeFirst();

			if (job instanceof UIJob) {
				((UIJob) job).runInUIThread(new NullProgressMonitor());

			} else {
				job.schedule();
			}

		}
		return 0;
	}

}
