/*
 * Turns IPC events from Notes into busy, transaction-status, failover, failback, reload and
 * page-id notifications for workbench views and registered listeners. handleEvent routes each
 * event by type to one of two handlers. One handler reads a single status byte. The other parses
 * XML with NotesFalioverReader. Busy statuses pass through notifyBusyState jobs that run one at a
 * time on a shared rule and use a static busy counter and a growing delay before they reach the
 * listeners in s_list. A failover asks the user, tracks the matching NotesViews and notifies the
 * page's listeners; once the tracked views report back through updateTransactionCompletionStatus,
 * notifyFailoverComplete posts a reply to Notes through NotesDispatcherService, and most of this
 * state is static and shared between the singleton and its jobs.
 */
package com.ibm.workplace.noteswc.transaction;

import com.ibm.notes.runtimemap.RuntimeMap;
import com.ibm.workplace.notes.cahandler.CAInfo;
import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.noteswc.NotesWcDefaultJob;
import com.ibm.workplace.noteswc.NotesWcDefaultUIJob;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.menus.NotesMenuHandler;
import com.ibm.workplace.noteswc.util.GroupingInfoUtil;
import com.ibm.workplace.noteswc.util.NoteswcPluginUtil;
import com.ibm.workplace.noteswc.views.NotesView;
import com.ibm.workplace.osgi.services.transaction.ITransactionEvent;
import com.ibm.workplace.osgi.services.transaction.ITransactionStatusListener;
import com.ibm.workplace.osgi.services.transaction.ITransactionStatusService;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NotesTransactionService implements IpcListener,
		ITransactionStatusService {

	/**
	 * Singleton instance, created on the first call to getInstance.
	 */
	public static NotesTransactionService _handler;

	/**
	 * Registered ITransactionStatusListener objects; every access below is synchronized on this
	 * list itself.
	 */
	private static ArrayList s_list = new ArrayList();

	/**
	 * Last status decoded by handleBusyEvent: 0, 1, or -1 for any other status byte; starts at -1.
	 */
	public static int _transactionStatus = -1;

	/**
	 * Status most recently delivered to listeners by a notify job; a busy status (1) equal to this
	 * is not delivered again.
	 */
	private static int _previousTransactionStatus = -1;

	/**
	 * NotesViews on the failed-over server that have not yet reported completion; created on the
	 * first failover and cleared at the start of each one.
	 */
	private static ArrayList _notesFailoverViewList;
	
	/**
	 * NotesViews marked busy by the last show request, kept so the next hide request clears the
	 * busy state on those same views.
	 */
	private static ArrayList _notesBusyViewList = new ArrayList();
	 
	/**
	 * headlessdbid strings whose failback is on hold; created on first use by setFailbackOnHold.
	 */
	private static ArrayList _holdFailbackList;

	/* minimum time for the transaction status notification thread to sleep */
	private static final int START_TIME = 100;

	/**
	 * Current sleep in ms for notify jobs; it grows by TIME_INTERVAL for each held-back
	 * notification, up to MAX_DELAY, and resets to START_TIME after a delivery.
	 */
	private static int _delay = START_TIME;

	private static final int TIME_INTERVAL = 100;

	/* maximum time for the transaction status notification thread to sleep */
	private static final int MAX_DELAY = 300;

	/**
	 * Busy-on messages not yet matched by a notify-job decrement; kept at zero or above.
	 */
	private static int _busyOnCount = 0;

	/**
	 * Set once the failover reply has been posted to Notes, so the delayed reply job posts at most
	 * once until it is reset.
	 */
	private static boolean _notifiedToNotes = false;

	/**
	 * Event for the failover in progress, shared by the view-notify job and the completion reply;
	 * disposed and set to null after its reply is posted.
	 */
	private ITransactionEvent _failoverEvent;

	/**
	 * The five falioverMsg pieces wrap transaction id, headlessdbid, runtimeid and status into the
	 * reply XML built in notifyFailoverComplete.
	 */
	private static String falioverMsg1 = "<request><failover transactionid=\"";

	private static String falioverMsg2 = "\"  headlessdbid=\"";

	private static String falioverMsg3 = "\"  runtimeid=\"";

	private static String falioverMsg4 = "\"  status=\"";

	private static String falioverMsg5 = "\"/></request>";

	private static String COM_IBM_NOTES_DESKTOPSETS = "com.ibm.notes.desktopsets";

	private static String DO_FAILOVER_JOB = "Do failover to another server";

	private static String FAILOVER_JOB = "failoverjob";

	private static String NOTIFY_VIEWS_JOB = "Notify all views in the current active page";

	private static String NOTIFY_TRANSACTION_STATE_JOB = "Notify transaction state";

	private static String UNBLOCK_CLIENT_UIJOB = "Unblock Client during Notes busy operation";

	private static String NOTIFY_ALLVIEWS_JOB = "Notify all busy views in the current active page";

	private static String UPDATE_TRANSACTION_STATUS_JOB = "Update transaction status job";

	/**
	 * True from scheduling a failover job until the UI job cancels, the join fails, or
	 * notifyFailoverComplete runs; while set, new failover requests are ignored.
	 */
	private static boolean _isFailoverInProgress = false;

	/**
	 * User's answer to the failover prompt; reset to false at the start of each failover job.
	 */
	protected static boolean _isContinue = false;

	/**
	 * Values compared with the reader's _showDialog field: no prompt, standard prompt, or
	 * seamless-failover prompt.
	 */
	private static int FAILOVER_NODIALOG = 0;

	private static int FAILOVER_DIALOG = 1;

	private static int FAILOVER_SEAMLESS_DIALOG = 2;

	/**
	 * Prompt texts, loaded from resources on first use and then cached.
	 */
	private String _failoverMesg;

	private String _seamlessFailoverMesg;

	public static final String EMPTYSTRING = "";

	public static final String SPACESTRING = " ";

	/**
	 * Rule that conflicts only with itself, so notify jobs sharing it run one at a time in
	 * scheduling order, which keeps the delay and busy-count bookkeeping sequential.
	 */
	private static ISchedulingRule notifyJobSchedulingRule = new ISchedulingRule() {
		public boolean contains(ISchedulingRule rule) {
			return (this.equals(rule)) ? true : false;
		}

		public boolean isConflicting(ISchedulingRule rule) {
			return (this.equals(rule)) ? true : false;
		}
	};
	
	/** this object is being created to synchronize multiple threads trying
	 * to unblock multiple clients simultaneously
	 */
	private static ISchedulingRule _unBlockSchedulingRule = new ISchedulingRule() {
		public boolean contains(ISchedulingRule rule) {
			return (this.equals(rule)) ? true : false;
		}

		public boolean isConflicting(ISchedulingRule rule) {
			return (this.equals(rule)) ? true : false;
		}
	};
	
	/**
	 * Not synchronized; the first caller creates the instance and later callers get the same
	 * object.
	 */
	public static NotesTransactionService getInstance() {
		if (_handler == null)
			_handler = new NotesTransactionService();

		return _handler;
	}

	private NotesTransactionService() {

	}

	/**
	 * Type 21 goes to the busy handler and type 28 to the failover handler; events of any other
	 * type are ignored.
	 */
	public void handleEvent(IpcEvent event) {
		switch (event.type) {

		case 21:
			handleBusyEvent(event);
			break;

		case 28:
			handleFailoverEvent(event);
			break;

		}
	}

	private void handleBusyEvent(IpcEvent event) {

		if (NotesWcLogger.get().isLoggable(Level.FINEST))
			NotesWcLogger.get().finest(
					" Busy notification message received "
							+ new String((byte[]) event.data));

		Object data = event.data;
		int statusMesg = SPACESTRING.charAt(0);
		if (data instanceof byte[]) {
			if (((byte[]) data).length > 0) {
				// Only the first byte is used, and it is compared as a character code, so a byte
				// holding the digit character '1' selects case '1'.
				statusMesg = ((byte[]) data)[0];
				try {
					statusMesg = (char) statusMesg;
				} catch (NumberFormatException ne) {
					if (NotesWcLogger.get().isLoggable(Level.FINEST))
						NotesWcLogger.get().finest(
								"Illegal argument value recieved in Notes Transaction/Busy handler"
										+ ne.getMessage());
				} catch (Exception e) {
					if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
						NotesWcLogger.get().finest(
								"Exception during parsing Transaction event from notes: "
										+ e.getMessage());
					}
				}

				// '0' and '1' set the status and start a delayed notification, and '1' also raises
				// the busy count; '3' and '4' show or hide the busy state on Notes views directly
				// and leave the status unchanged; any other byte resets the status to -1 and
				// notifies.
				switch (statusMesg) {
				case '0':
					_transactionStatus = 0;
					notifyBusyState(_transactionStatus);
					break;
				case '1':
					_transactionStatus = 1;
					setBusyOnCount(true);
					notifyBusyState(_transactionStatus);
					break;
				case '3':
					unBlockClient(true);
					break;
				case '4':
					unBlockClient(false);
					break;
				default:
					_transactionStatus = -1;
					notifyBusyState(_transactionStatus);
					break;
				}
			}

		}
	}

	private void handleFailoverEvent(IpcEvent event) {

		NotesFalioverReader failoverReader = null;

		if (NotesWcLogger.get().isLoggable(Level.FINE))
			NotesWcLogger.get().fine(
					" Failover related message received "
							+ new String((byte[]) event.data));
		// A parse failure of any kind is logged and the event is dropped.
		try {

			failoverReader = new NotesFalioverReader(new ByteArrayInputStream(
					(byte[]) event.data));
			failoverReader.Parse();

		} catch (ParserException e) {
			if (NotesWcLogger.get().isLoggable(Level.FINEST))
				NotesWcLogger.get()
						.finest(
								"Exception during parsing of Request XML: "
										+ e.getMessage());
			return;
		} catch (Exception e) {
			if (NotesWcLogger.get().isLoggable(Level.FINEST))
				NotesWcLogger.get()
						.finest(
								"Exception during parsing of Request XML: "
										+ e.getMessage());
			return;
		}
		// Failback, reload and page-id updates are handled at once and returned from before the
		// failover-in-progress check.
		if (failoverReader._isFailBack) {
			notifyFailBackEvent(failoverReader);
			return;
		}
		if (failoverReader._isReload) {
			notifyReloadEvent(failoverReader);
			return;
		}

		if (failoverReader._isUpdatePageID ) {
			notifyUpdatePageID(failoverReader);
			return;
		}

		/* If failover is already in progress, ignore the new request */
		if ((failoverReader == null) || _isFailoverInProgress == true) {
			if (NotesWcLogger.get().isLoggable(Level.FINEST))
				NotesWcLogger.get().finest(
						" Failover is in progress, ignoring the new request  "
								+ new String((byte[]) event.data));
			return;
		}

		// Final copy so the anonymous jobs below can read the parsed fields.
		final NotesFalioverReader reader = failoverReader;
		// Background job that schedules the UI job, waits for it and clears the in-progress flag
		// if the UI job cancelled or the wait failed; after a successful UI job the flag stays set
		// until notifyFailoverComplete.
		NotesWcDefaultJob failoverJob = new NotesWcDefaultJob(FAILOVER_JOB) {

			protected IStatus run(IProgressMonitor monitor) {

				_isContinue = false;

				NotesWcDefaultUIJob doFailover = new NotesWcDefaultUIJob(
						DO_FAILOVER_JOB) {

					// Runs on the UI thread, where workbench windows, pages and dialogs can be
					// accessed.
					public IStatus runInUIThread(IProgressMonitor monitor) {

						IWorkbenchWindow activeWindow = PlatformUI
								.getWorkbench().getActiveWorkbenchWindow();

						if (activeWindow == null)
							return Status.CANCEL_STATUS;

						IWorkbenchPage activePage = activeWindow
								.getActivePage();
						if (activePage == null)
							return Status.CANCEL_STATUS;

						// The prompt is shown only when the reader asks for one; if the user
						// declines, the job cancels and no view is notified.
						if (reader._showDialog != FAILOVER_NODIALOG) {
							Shell shell = activeWindow.getShell();

							if (_failoverMesg == null)
								_failoverMesg = NotesWcLogger
										.getResourceString("str.notes.transactionservices.prompt.failover");

							String mesg = _failoverMesg;
							if (reader._showDialog == FAILOVER_SEAMLESS_DIALOG) {
								if (_seamlessFailoverMesg == null)
									_seamlessFailoverMesg = NotesWcLogger
											.getResourceString("prompt.seamlessfailover");
								mesg = _seamlessFailoverMesg;
							}

							_isContinue = MessageDialog.openQuestion(shell,
									shell.getText(), mesg);
							if (_isContinue == false) {
								return Status.CANCEL_STATUS;
							}
						}

						if (_notesFailoverViewList == null)
							_notesFailoverViewList = new ArrayList();

						IViewReference[] viewRefs = activePage
								.getViewReferences();
						if (viewRefs == null)
							return Status.CANCEL_STATUS;

						// Per-failover state is reset before views are collected; clearing
						// _notifiedToNotes lets the coming completion post its reply.
						_notesFailoverViewList.clear();
						_notifiedToNotes = false;
						_failoverEvent = new ITransactionEvent();
						_failoverEvent.eventType = 2;
						_failoverEvent.data = reader._serverName; /*
																	 * This will
																	 * be used
																	 * to know if
																	 * views are
																	 * from same
																	 * domain /
																	 * server.
																	 */
						_failoverEvent.setData("id", reader._transactionID);

						// Only NotesViews whose server name matches the event's server, ignoring
						// case, are tracked for completion; for example a view on "alpha" matches
						// an event for "ALPHA".
						for (int i = 0; i < viewRefs.length; i++) {

							IWorkbenchPart activePart = viewRefs[i]
									.getPart(false);

							if (activePart instanceof NotesView) {
								if (((NotesView) activePart).getContext()
										.getServerName()
										.equalsIgnoreCase(
												_failoverEvent.data.toString())) {
									_notesFailoverViewList.add(activePart);
								}
							}
						}

						// Delivery runs in a background job and reaches every
						// ITransactionStatusListener part on the page, not only the tracked
						// NotesViews.
						NotesWcDefaultJob notifyAllViews = new NotesWcDefaultJob(
								NOTIFY_VIEWS_JOB) {

							protected IStatus run(IProgressMonitor arg0) {
								for (int i = 0; i < viewRefs.length; i++) {

									IWorkbenchPart activePart = viewRefs[i]
											.getPart(false);

									if (activePart instanceof ITransactionStatusListener) {

										if (NotesWcLogger.get().isLoggable(
												Level.FINE))
											NotesWcLogger
													.get()
													.fine(
															" Notifying failover event to "
																	+ activePart);
										((ITransactionStatusListener) activePart)
												.handleEvent(_failoverEvent);
									}
								}
								return Status.OK_STATUS;
							}
						};
						notifyAllViews.schedule();
						return Status.OK_STATUS;
					}
				};
				doFailover.schedule();
				try {
					// join blocks this background job until the UI job ends, so its result can be
					// checked below.
					doFailover.join();
				} catch (Exception e) {
					NotesWcLogger.get().log(Level.SEVERE,
							"Failed opening Database Replica");
					_isFailoverInProgress = false;
				}
				// Compared by identity with the CANCEL_STATUS constant that the UI job returns on
				// every early exit.
				if (doFailover.getResult() == Status.CANCEL_STATUS) {
					_isFailoverInProgress = false;
				}
				return Status.OK_STATUS;
			}
		};

		/* If failover is already in progress, ignore the new request */
		if (!_isFailoverInProgress) {
			_isFailoverInProgress = true;
			failoverJob.schedule();
		} else {
			NotesWcLogger
					.get()
					.log(
							Level.FINEST,
							"Suppressed opening a failover prompt because one is already visible.");
		}
	}

	/**
	 * An existing CAInfo is updated only when its replica id equals the reader's; a missing one is
	 * created and stored only if a perspective for the page id is open; otherwise nothing changes.
	 */
	private void notifyUpdatePageID(NotesFalioverReader reader) {

		CAInfo caInfo = GroupingInfoUtil.getInstance().getCAInfo(
				reader._pageID);

		/*
		 * updateUrlPageID : there exists a new URL in replicaId frameset
		 * perspective still opened
		 */
		if (caInfo != null
				&& caInfo.getReplicataID() != null
				&& caInfo.getReplicataID().equals(
						reader._replicaId)) {
			caInfo.setDesktopEntry(reader._desktopEntry);
			caInfo.setHashID(reader._newHashId);
			caInfo.setUrl(reader._newNrpcUrl);

			if (NotesWcLogger.get().isLoggable(Level.FINE))
				NotesWcLogger
						.get()
						.fine(
								" Updated CAInfo object "
										+ caInfo);

		} // updatePageId : no CAInfo yet, but the perspective is open
		else if (caInfo == null
				&& NoteswcPluginUtil.findPerspectiveIfOpen(reader._pageID) != null) {
			caInfo = new CAInfo();

			caInfo.setDesktopEntry(reader._desktopEntry);
			caInfo.setHashID(reader._newHashId);
			caInfo.setPageID(reader._pageID);
			caInfo.setReplicataID(reader._replicaId);
			caInfo.setUrl(reader._newNrpcUrl);
			caInfo.setFrameSet(reader._frameSet);
			GroupingInfoUtil.getInstance().setCAInfo(reader._pageID, caInfo);

			if (NotesWcLogger.get().isLoggable(Level.FINE))
				NotesWcLogger
						.get()
						.fine(
								" Restored tab ! Created a new CAInfo object "
										+ caInfo);

		}

	}

	/**
	 * Builds a type-4 event with pageid and, when present, desktopentry, and records the
	 * page-to-desktop-entry mapping in RuntimeMap before broadcasting; with no page id neither key
	 * is set.
	 */
	private void notifyReloadEvent(NotesFalioverReader reader) {
		
		if(reader == null){
			return;
		}
		
		ITransactionEvent transactionEvent = new ITransactionEvent();
		transactionEvent.eventType = 4;
		
		if (reader._pageID != null) {
			transactionEvent.setData("pageid", reader._pageID);
			if (reader._desktopEntry != null) {
				transactionEvent.setData("desktopentry", reader._desktopEntry);
				/*
				 * Map the page id to the desktop entry received in the request.
				 */
				RuntimeMap.getInstance().addMapping(reader._pageID, reader._desktopEntry);
			}
		}
		notifyReloadEvent(transactionEvent);
		reader = null;
    }

	/**
	 * Delivers synchronously on the caller's thread, first to every Java view part that is a
	 * listener, then to each NotesView in winHandleTable whose perspective id equals the event's
	 * pageid.
	 */
	public void notifyReloadEvent(ITransactionEvent transactionEvent) {

		ITransactionStatusListener transactionView = null;
		Object[] entries = NotesMenuHandler.getInstance().getAllJavaViewParts();

		if (entries != null) {
			for (int i = 0; i < entries.length; i++) {
				if (entries[i] instanceof ITransactionStatusListener) {
					transactionView = (ITransactionStatusListener) entries[i];
					
					if (NotesWcLogger.get().isLoggable(Level.FINE))
						NotesWcLogger
								.get()
								.fine(
										" Notifying Reload event for view :  "
												+ transactionView + " event :" + transactionEvent);
					transactionView.handleEvent(transactionEvent);
				}
			}
		}

		/* Broadcast to the open Notes views of the received page */
		Collection notesViews = NotesView.winHandleTable.values();
		Iterator iter = notesViews.iterator();
		Object recievedPageID = transactionEvent.getData("pageid");
		while (iter.hasNext()) {
			NotesView notesView = (NotesView) iter.next();
			if (notesView.getPerspId().equals(recievedPageID)) {
				if (NotesWcLogger.get().isLoggable(Level.FINE))
					NotesWcLogger
							.get()
							.fine(
									" Notifying Reload event for view :  "
											+ notesView + " event :" + transactionEvent);
				notesView.handleEvent(transactionEvent);
			}
		}
	}

	private void notifyFailBackEvent(final NotesFalioverReader reader) {
		
		// A _holdFailback of 1 or 0 only adds the headlessdbid to the hold list or removes it; any
		// other value attaches a failback shell listener to each workbench window.
		if (reader._holdFailback == 1) {
			setFailbackOnHold(reader._headlessDbId, true);
			return;
		} else if (reader._holdFailback == 0) {
			setFailbackOnHold(reader._headlessDbId, false);
			return;
		}
		
		NotesWcDefaultUIJob inactiveClientUIJob = new NotesWcDefaultUIJob(
				" UI Job to notify when client is in-active") {

			public IStatus runInUIThread(IProgressMonitor arg0) {
				
				IWorkbenchWindow[] windows = PlatformUI.getWorkbench()
						.getWorkbenchWindows();
				InactiveShellListener inactiveShellListener = null;

				for (int i = 0; i < windows.length; i++) {
					
					// A separate listener is made for each window, so each one holds its own
					// window along with the shared reader.
					inactiveShellListener = new InactiveShellListener();
					inactiveShellListener.setFailbackData(reader);
					inactiveShellListener.setWorkbenchWindow(windows[i]);
					windows[i].getShell().addShellListener(
							inactiveShellListener);

				}
				return Status.OK_STATUS;
			}
		};
		inactiveClientUIJob.setPriority(50); 
		inactiveClientUIJob.schedule(); 
	}

	/**
	 * Adding the same id twice stores it twice, and each release removes only one copy, so the id
	 * stays on hold until every hold on it is released.
	 */
	private static void setFailbackOnHold(String headlessDbId, boolean onHold) {

		if (_holdFailbackList == null) {
			_holdFailbackList = new ArrayList();
		}

		if (onHold) {
			_holdFailbackList.add(headlessDbId);
		} else {
			_holdFailbackList.remove(headlessDbId);
		}

		if (NotesWcLogger.get().isLoggable(Level.FINE)) {
			NotesWcLogger.get().fine(
					" Set Failback on hold ? " + onHold
							+ " ... for this headlessdbid = " + headlessDbId);
		}
	}

	/**
	 * True exactly when the id is in the hold list; a null id or a list never created gives false.
	 */
	public static boolean isFailbackOnHold(String headlessDbId) {
		if (_holdFailbackList == null || headlessDbId == null)
			return false;
		int index = _holdFailbackList.indexOf(headlessDbId);
		if (index == -1)
			return false;
		if (headlessDbId.equals(_holdFailbackList.get(index)))
			return true;
		return false;
	}

	private void notifyBusyState(final int status) {
		/*
		 * Idea is to analyze the history of busy status in specific intervals
		 * and decide of whether to notify to all views What this means is : It
		 * need not necessarily be that if some views reports as busy and others
		 * as not busy , then its not busy. Its busy. So, if some views are
		 * busy, then the entire desktop has to be notified as busy. So, now
		 * analyze the busy message of all the views and report the current
		 * busy status.
		 */

		NotesWcDefaultJob notifyJob = new NotesWcDefaultJob(
				NOTIFY_TRANSACTION_STATE_JOB) {
			// The status comes from the job data captured at scheduling time, not from the static
			// field, which later messages may have changed.
			protected IStatus run(IProgressMonitor arg0) {
				int transactionStatus = ((Integer) getData()).intValue();

				try {

					// Sleeping first lets later messages update the busy count and the previous
					// status before this job decides whether to deliver.
					int delay = getDelay();
					Thread.currentThread().sleep(delay);

					// Example: two '1' messages in a row, where the first job delivers 1 and sets
					// the previous status to 1; the second job then finds 1 equal to the previous
					// status, lowers the count, raises the delay from 100 to 200 and cancels
					// without notifying.
					if (transactionStatus == 1) {
						if (transactionStatus == _previousTransactionStatus) {
							setBusyOnCount(false);
							setDelay(delay + TIME_INTERVAL);
							return Status.CANCEL_STATUS;
						}
					} else if (transactionStatus != 1) {
						setBusyOnCount(false);
						if (getBusyOnCount() != 0) {
							setDelay(delay + TIME_INTERVAL);
							return Status.CANCEL_STATUS;
						}
					}

				} catch (InterruptedException e) {
					if (NotesWcLogger.get().isLoggable(Level.FINE)) {
						NotesWcLogger.get().log(Level.FINE,
								" Transaction notification thread is blocked");
					}
				}

				// Reached after an interrupt as well, in which case the checks are skipped and the
				// status is delivered.
				_delay = START_TIME;
				_previousTransactionStatus = transactionStatus;
				notifyTransactionStatus(transactionStatus);
				return Status.OK_STATUS;

			}
		};

		// The shared rule makes these jobs run one at a time; the data holds the status at
		// scheduling time.
		notifyJob.setRule(notifyJobSchedulingRule);
		// Boxes the static status, which both callers set just before calling, rather than the
		// parameter.
		notifyJob.setData(new Integer(_transactionStatus));
		notifyJob.schedule();
	}

	public synchronized int getBusyOnCount() {
		return _busyOnCount;
	}

	/**
	 * Synchronized together with getBusyOnCount; a decrement at zero leaves the count at zero.
	 */
	public synchronized void setBusyOnCount(boolean flag) {

		if (flag) {
			_busyOnCount++;
		} else {
			_busyOnCount--;
			if (_busyOnCount < 0)
				_busyOnCount = 0;
		}
	}

	/**
	 * Clamped to MAX_DELAY, so successive delays run 100, 200, 300, 300 and so on.
	 */
	public synchronized void setDelay(int i) {
		if (i > MAX_DELAY)
			i = MAX_DELAY;
		_delay = i;
	}

	public synchronized int getDelay() {
		return _delay;
	}

	/**
	 * Duplicates are kept, so a listener added twice is notified twice.
	 */
	public void addListener(ITransactionStatusListener listener) {

		synchronized (s_list) {
			if (listener instanceof ITransactionStatusListener) {
				s_list.add(listener);
			}
		}
	}

	/**
	 * One type-1 event is shared by all listeners, and each listener gets its own job, so a slow
	 * listener does not hold up the others and delivery order is not fixed; the list lock is held
	 * only while the jobs are scheduled.
	 */
	public void notifyTransactionStatus(int status) {
		synchronized (s_list) {
			Iterator iter = s_list.iterator();
			final ITransactionEvent event = new ITransactionEvent();
			event.eventType = 1;
			event.status = status;

			while (iter.hasNext()) {
				final ITransactionStatusListener element = (ITransactionStatusListener) iter
						.next();

				NotesWcDefaultJob notifyTransactionStatusJob = new NotesWcDefaultJob(
						NotesWcLogger
								.getResourceString("str.notes.transactionservices.notifystatus")) {

					protected IStatus run(IProgressMonitor arg0) {
						if (NotesWcLogger.get().isLoggable(Level.FINEST))
							NotesWcLogger
									.get()
									.log(
											Level.FINEST,
											" Notify Transaction status "
													+ event);

						element.handleEvent(event);
						return Status.OK_STATUS;
					}
				};
				notifyTransactionStatusJob.schedule();
			}
		}
	}

	/**
	 * Returns true only if an entry was removed; only the first copy of a duplicate goes.
	 */
	public boolean removeListener(ITransactionStatusListener listener) {

		synchronized (s_list) {
			boolean flag = false;
			if (listener instanceof ITransactionStatusListener) {
				flag = s_list.remove(listener);
			}
			return flag;
		}
	}
	
	/**
	 * Shows or hides the busy state on the Notes views of the active page.
	 *  
	 * @param isBusy
	 */
	public void unBlockClient(final boolean isBusy) {

		// Runs under its own rule, so show and hide requests are handled one at a time in the
		// order they were scheduled.
		NotesWcDefaultUIJob unBlockUIJob = new NotesWcDefaultUIJob(UNBLOCK_CLIENT_UIJOB) {

			public IStatus runInUIThread(IProgressMonitor arg0) {
				
				if (NotesWcLogger.get().isLoggable(Level.FINE))
					NotesWcLogger.get().fine(
							((isBusy) ? "Show" : "Hide")
									+ " transparent glass window UI Job initiated ");

				Object notesBusyViews = null;
				
				// Show collects every NotesView on the active page and replaces the previous list;
				// hide takes the list from the last show and empties it, so a hide without an
				// earlier show does nothing.
				if( isBusy ){
					/* Show */
				    IWorkbenchWindow activeWindow = PlatformUI
					.getWorkbench().getActiveWorkbenchWindow();
				
				   if (activeWindow == null)
					return Status.CANCEL_STATUS;

				    IWorkbenchPage activePage = activeWindow
					    .getActivePage();
				    if (activePage == null)
					return Status.CANCEL_STATUS;
				
				    IViewReference[] viewRefs = activePage.getViewReferences();
					if (viewRefs == null)
						return Status.CANCEL_STATUS;
					
					_notesBusyViewList.clear();

					for (int i = 0; i < viewRefs.length; i++) {
						IWorkbenchPart activePart = viewRefs[i].getPart(false);
						 if ( activePart instanceof NotesView) {
							_notesBusyViewList.add(activePart);
						} 
					}
					// The worker gets a copy, so a later clear or refill of the shared list does
					// not affect views it is still updating.
					notesBusyViews = _notesBusyViewList.clone();
				} else if( !isBusy && _notesBusyViewList.size() != 0 ) {
					  /* Hide */
					  notesBusyViews = _notesBusyViewList.clone();
					  _notesBusyViewList.clear();
				}

				 NotesWcDefaultJob notifyAllViews = new NotesWcDefaultJob(
						NOTIFY_ALLVIEWS_JOB) {
					protected IStatus run(IProgressMonitor arg0) {

						ArrayList notesBusyViewList = (ArrayList) getData();
						Iterator iter = notesBusyViewList.iterator();

						while (iter.hasNext()) {
							NotesView notesView = (NotesView) iter.next();
							if (notesView != null) {

								notesView.setBusyState(isBusy);
								if (NotesWcLogger.get().isLoggable(Level.FINE)) {
									if (notesView.getNotesControl() != null)
										NotesWcLogger
												.get()
												.fine(
														((isBusy) ? "Show"
																: "Hide")
																		+ " transparent glass window for this notes control handle"
																		+ notesView
																				.getNotesControl()
																				.getHandleNative());

								}
							}
						}
						// cleanup
						notesBusyViewList.clear();
						notesBusyViewList = null;
						return Status.OK_STATUS;
					}
				};
				
				// The worker is scheduled only when there is at least one view to update.
				if( notesBusyViews != null && ((ArrayList)notesBusyViews).size() > 0 ){
				    		notifyAllViews.setData(notesBusyViews);
				    		notifyAllViews.schedule();
				} else if ( NotesWcLogger.get().isLoggable(Level.FINE) )
					NotesWcLogger.get().fine(
							((isBusy) ? "Show"
									: "Hide")
											+ " transparent glass window failed ");
				return Status.OK_STATUS;				
			}
		};
		unBlockUIJob.setRule(_unBlockSchedulingRule);
		unBlockUIJob.schedule();
	}

	/**
	 * A NotesView removes itself from the tracked list, and the reply is sent once the list is
	 * empty, unless that view's isCompApp is true; any other caller, or a call with no tracked
	 * list, sends the reply directly.
	 */
	public void updateTransactionCompletionStatus(Object viewPart, boolean status) {

		if (NotesWcLogger.get().isLoggable(Level.FINE))
			NotesWcLogger.get().fine(
					"Failover process " + (status ? " completed" : "failed")
							+ " for view " + viewPart);

		if (_notesFailoverViewList != null && viewPart instanceof NotesView) {
			_notesFailoverViewList.remove(viewPart);

			NotesView notesView = (NotesView) viewPart;
			if (_notesFailoverViewList.isEmpty() && !notesView.isCompApp()) {
				notifyFailoverComplete(status);
			}
		} else {
			notifyFailoverComplete(status);
		}
	}
	
	private void notifyFailoverComplete(final boolean status) {
		
		// Returns early when a reply was already posted and no failover is in progress; otherwise
		// it resets the flags and schedules the reply job.
		if(_notifiedToNotes && !_isFailoverInProgress) {
			
			if (NotesWcLogger.get().isLoggable(Level.FINE))
				NotesWcLogger.get().fine(
						"Returning from notifyFailoverComplete as we got these values for _notifiedToNotes: " + _notifiedToNotes + ", and _isFailoverInProgress:" + _isFailoverInProgress);
			return;
		}
		
		// Reset so that the delayed job below will post.
		_notifiedToNotes = false;
		NotesWcDefaultJob updateTransactionStatusJob = new NotesWcDefaultJob(
				UPDATE_TRANSACTION_STATUS_JOB) {
			protected IStatus run(IProgressMonitor arg0) {
				// Only the first reply job to run posts, because it sets the flag; others
				// scheduled meanwhile fall to the else branch.
				if (!_notifiedToNotes) {
					_notifiedToNotes = true;
					if(_failoverEvent != null) {
						ITransactionEvent failoverEvent = _failoverEvent;
					
						// The data is the event captured when this job was scheduled; if a newer
						// failover has replaced _failoverEvent since then, the captured event is
						// used so the reply carries the ids of the failover being completed.
						if (getData() != null) {
							if (_failoverEvent != (ITransactionEvent) getData()) {
								failoverEvent = (ITransactionEvent) getData();
							}
						}
					
						// For id T1, headlessdbid H1, runtimeid R1 and success this gives
						// <request><failover transactionid="T1"  headlessdbid="H1"  runtimeid="R1"
						// status="1"/></request>, with two spaces before each attribute after the
						// first.
						StringBuffer reqXml = new StringBuffer(100);
						reqXml.append(falioverMsg1);
						reqXml.append(failoverEvent.getData("id"));
						reqXml.append(falioverMsg2);
						reqXml.append(failoverEvent.getData("headlessdbid"));
						reqXml.append(falioverMsg3);
						reqXml.append(failoverEvent.getData("runtimeid"));
						reqXml.append(falioverMsg4);
						reqXml.append((status ? "1" : "0"));
						reqXml.append(falioverMsg5);
					
						NotesDispatcherService.getInstance().postMessage(reqXml.toString());
					
						// Only the current shared event is disposed and cleared; an older captured
						// event is left alone.
						if(failoverEvent == _failoverEvent) {
							_failoverEvent.dispose();
							_failoverEvent = null;
						}
						if (NotesWcLogger.get().isLoggable(Level.FINE))
							NotesWcLogger.get().fine(
									"Notified Notes for failover completion " + reqXml);
						reqXml = null; /* Cleanup */
					}
				} else {

					if (NotesWcLogger.get().isLoggable(Level.FINE))
						NotesWcLogger.get().fine(
								"While notifying Notes about failover completion, we got these values for _notifiedToNotes: " + _notifiedToNotes + ", and _isFailoverInProgress:" + _isFailoverInProgress);
				}
					
				return Status.OK_STATUS;
			}
		};
		
		// Captures the event now, since _failoverEvent may change during the 250 ms delay.
		updateTransactionStatusJob.setData(_failoverEvent);
		updateTransactionStatusJob.setPriority(50);
		updateTransactionStatusJob.schedule(250);
		// Cleared at once, before the delayed reply runs, so a new failover request can start.
		_isFailoverInProgress = false;
	}
				
}
