/*
 * Shows per-channel call statistics in a non-modal dialog with two tabs: outgoing for the local
 * participant and incoming for remote ones. Each tab holds a table whose column 0 holds the row
 * labels and whose other columns each hold one channel. The nested UIJob listens for media events.
 * On a statistics event it splits the list into local and remote parts, stores both in shared
 * fields and schedules itself. When it runs on the UI thread it either closes the dialog because
 * the call became invalid or calls refreshUI, which rebuilds the headers and fills the cells. A
 * call listener clears validity on end, pause, video start or stop, or local disconnect, and
 * schedules the same job so the dialog closes.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.CallInternal;
import com.ibm.collaboration.realtime.telephony.internal.media.MediaEventMFWStatistics;
import com.ibm.collaboration.realtime.telephony.media.MediaEvent;
import com.ibm.collaboration.realtime.telephony.media.MediaEventListener;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.preferences.Preferences;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.AnimatedGifTimer;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.GifAnimatingRunnable;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.icu.text.MessageFormat;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.progress.UIJob;

/**
 * Dialog that shows the current quality of service estimates for a call.
 * 
 * When {@link #refreshUI()} is called, the UI is updated with the most recent
 * statistics received for the Call passed in the constructor.
 */
public class PerformanceStatusDialog extends Dialog {

	/**
	 * Used both as the logger name and as text in the skip messages written by the
	 * add...PerformanceDetails methods.
	 */
	private static final String CNAME = PerformanceStatusDialog.class.getName();
	private static final Logger _logger = Logger.getLogger(CNAME);

	/**
	 * Video statistics are only shown in the UI when the preference
	 * {@link Preferences#getEnableVideoStatistics()} is turned on.
	 */
	private static final boolean _enableVideoStatistics = Preferences
			.getEnableVideoStatistics();

	/**
	 * Static, so one flag is shared by every open instance of the dialog. While one statistics
	 * event is being stored, any event arriving in the meantime is dropped rather than queued.
	 */
	private static boolean  updateOngoing = false;

	/**
	 * Keys used with Widget.setData on the description label returned by createOverallPerformance.
	 * updateOverallPerformance uses them to find the image label, the waiting canvas and the gif
	 * runnable from that one label.
	 */
	private static final String PERFORMANCE_LABEL_PERFORMANCE_IMG = "performance_img";
	private static final String PERFORMANCE_LABEL_WAITING_GIF_CANVAS = "waiting_gif_canvas";
	private static final String PERFORMANCE_LABEL_WAITING_GIF_RUNNABLE = "waiting_gif_runnable";

	/**
	 * Created once when the class loads and shared by every dialog instance;
	 * updateOverallPerformance picks one of the three by rating level.
	 */
	private static final Image _imageExcellent = ImageUtils.getImageDescriptor(
			"images/video/video_quality_excellent_16x16.png").createImage();
	private static final Image _imageGood = ImageUtils.getImageDescriptor(
			"images/video/video_quality_good_16x16.png").createImage();
	private static final Image _imagePoor = ImageUtils.getImageDescriptor(
			"images/video/video_quality_poor_16x16.png").createImage();

	private static final String _msgExcellent = Messages.video_performance_level_excellent;
	private static final String _msgGood = Messages.video_performance_level_good;
	private static final String _msgPoor = Messages.video_performance_level_poor;
	private static final String _msgDetails = Messages.video_stats_technical_details;

	/**
	 * Column 0 of the detail tree is a 16-pixel icon column, so labels go to column 1 and values
	 * to column 2. The tables also reuse COLUMN_LABEL as the offset of their first value column.
	 */
	private static final int COLUMN_LABEL = 1;
	private static final int COLUMN_VALUE = 2;

	/**
	 * One instance serves both as the MediaEventListener registered in addListeners and as the job
	 * that moves the refresh onto the UI thread; the null name is ignored by its constructor.
	 */
	private final UpdateStatusUIJob _updateStatusUIJob = new UpdateStatusUIJob(
			null);

	private final CallIsValidListener _callIsValidListener = new CallIsValidListener();

	/**
	 * Set once in the constructor, cleared by close and by CallIsValidListener, and never set back
	 * to true; isCallValid also checks the live call state.
	 */
	private boolean _callIsValid = false;
	private Call _call;
	/**
	 * Widgets whose text may go into the copied statistics, kept in creation order;
	 * statisticsToString walks this list in that order.
	 */
	private List<Widget> _copyToClipboardItems = new ArrayList<Widget>();
	
	/**
	 * Stays 0 until the first statistics event, so the refresh that createDialogArea runs leaves
	 * the placeholder tables untouched.
	 */
	private int _statsChangeCount = 0;
	/**
	 * Written from the media event callback and read in refreshCallUI on the UI thread. The remote
	 * list is the same list object the event carried, minus the local entries removed from it.
	 */
	List<MediaEventMFWStatistics> localAudioVideoStats = null;
	List<MediaEventMFWStatistics> remoteAudioVideoStats = null;
	
	
	/**
	 * Final and fixed at construction to the starting validity of the call; it is not updated from
	 * later statistics.
	 */
	private final boolean _statsVideoIsRTCPEnabled;
	private int _statsVideoIncomingBitrate;
	private int _statsVideoIncomingFramerate;
	private int _statsVideoOutgoingBitrate;
	private int _statsVideoOutgoingFramerate;
	private int _statsVideoFractionLost;
	private long _statsVideoIncomingCumulativeLost;
	private long _statsVideoOutgoingCumulativeLost;
	private long _statsVideoJitter; // Measured in milliseconds
	private int _statsVideoRTT; // Measured in milliseconds
	private int _statsVideoPacketsSent;
	private int _statsVideoPacketsReceived;
	private String _statsVideoCodec;
	
	/** Outgoing is defined as sent from local client to remote client */
	private Point _statsVideoOutgoingResolution; 
	/** Incoming is defined as sent from remote client to local client */
	private Point _statsVideoIncomingResolution; 

	/**
	 * -1 means no measurement. calculateOverallAudioVideoPerformance counts this value only when
	 * it lies in 0..2.
	 */
	private int _statsVideoPacketProcessing = -1; // Measures as best/good/worse
													// (0/1/2)
	private long _statsVideoPacketProcessingTimestamp;

	private final boolean _statsAudioIsRTCPEnabled;
	private int _statsAudioFractionLost;
	private long _statsAudioIncomingCumulativeLost;
	private long _statsAudioOutgoingCumulativeLost;
	private long _statsAudioJitter; // Measured in milliseconds
	private int _statsAudioRTT; // Measured in milliseconds
	private int _statsAudioPacketsSent;
	private int _statsAudioPacketsReceived;

	/**
	 * A custom button ID outside the JFace standard IDs; buttonPressed routes it to
	 * copyStatisticsToClipboard.
	 */
	private static final int COPY_STATS_TO_CLIPBOARD_BUTTON_ID = 1000;
	
	private Composite _mainComposite;
	private Composite _localMainComposite;
	private Composite _remoteMainComposite;
	private Table _localAudioVideoDetailsTable;
	private Table _remoteAudioVideoDetailsTable;
	private TableItem _localItemPacketsSent;
	private TableItem _localItemPacketsReceived;
	private TableItem _localItemRTT;
	private TableItem _localItemJitter;
	private TableItem _localItemPacketLostPercentage;
	private TableItem _localItemIncomingCumulativeLost;
	private TableItem _localItemOutgoingCumulativeLost;
	private TableItem _localItemRTCPEnabled;
	private TableItem _localItemVideoFrameRate;
	private TableItem _localItemVideoBitRate;
	private TableItem _localItemVideoCodec;
	private TableItem _localItemVideoResolution;
	private TableItem _localItemCallRate;
	private TableItem _localItemVideoCpuLoad;
	private TableItem _localItemStrName;
	
	private TableItem _remoteItemPacketsSent; 
	private TableItem _remoteItemPacketsReceived;
	private TableItem _remoteItemRTT;
	private TableItem _remoteItemJitter;
	private TableItem _remoteItemPacketLostPercentage;
	private TableItem _remoteItemIncomingCumulativeLost;
	private TableItem _remoteItemRTCPEnabled;
	private TableItem _remoteItemVideoFrameRate;
	private TableItem _remoteItemVideoBitRate;
	private TableItem _remoteItemVideoCodec;
	private TableItem _remoteItemVideoResolution;
	private TableItem _remoteItemVideoCpuLoad;
	private TableItem _remoteItemCallRate;
	private TableItem _remoteItemStrName;
	
	
	private Label _labelAudioVideoPerformance;
	private Button _buttonCopyToClipboard;
	/**
	 * Static and created lazily by the first createDialogArea call, then reused by every later
	 * dialog; makeBold needs it to exist.
	 */
	private static Font _boldFont;

	
	/**
	 * Turns media events, which can arrive on any thread, into a UI-thread refresh by calling
	 * schedule; runInUIThread then either closes the dialog or redraws it.
	 */
	public class  UpdateStatusUIJob extends UIJob  implements MediaEventListener {
	
		/**
		 * The name argument is not used; the job is always named after this class's simple name.
		 */
		public UpdateStatusUIJob(String name) {
			super(UpdateStatusUIJob.class.getSimpleName());
		}

		/**
		 * A call that turned invalid after the dialog was given one closes the dialog and cancels
		 * the run. With no call at all the job only refreshes, and refreshUI skips its work when
		 * the shell is already gone.
		 */
		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			if (!isCallValid() && _call != null) {
				close();
				return Status.CANCEL_STATUS;
			}

			if (!isDisposed()) {
				refreshUI();
			}

			return Status.OK_STATUS;
		}

		/**
		 * Casts the dialog's call to the internal type: it returns null when there is no call and
		 * throws ClassCastException when the Call is some other implementation.
		 */
		public CallInternal getCallId()
		{
				return (CallInternal) _call;
		}

	
		/**
		 * Stores the split lists in the dialog's fields before checking disposal, so the latest
		 * data is kept even when no refresh follows.
		 */
		private void updatedVideoCallStatistics(
				List<MediaEventMFWStatistics> stats) {

			
			// A nonzero count is what lets refreshCallUI start rebuilding tables.
			_statsChangeCount++;					
			localAudioVideoStats = separateLocalAudioVideoStats(stats);
			// When a local audio entry exists, separateLocalAudioVideoStats has already removed
			// the local entries from stats itself, so this same list object becomes the remote
			// list.
			remoteAudioVideoStats = stats;
				
			if (isDisposed()) {
				return;
			}

			// The run is delayed 100 ms; scheduling a job that is already waiting does not queue a
			// second run, so bursts of events cause one refresh.
			schedule(100);

		}
	

		/**
		 * Events are handled only while the call is valid, and only the statistics type below
		 * changes any state.
		 */
		public void mediaEventReceived(MediaEvent event) {
		
		if(isCallValid())
		{
				Object data = null;
			
			// 116: aggregated audio/video statistics
			if (event.getType() == 116) {
				
				data = event.getData();
				
				// Statistics that arrive while an earlier event is still being stored are dropped,
				// not buffered; the next event brings fresh numbers.
				if (!updateOngoing) {		   
							updateOngoing = true;
							
							// Unchecked cast: the event data is assumed to be a list of
							// MediaEventMFWStatistics, and a wrong element type only fails later
							// when an element is read.
							updatedVideoCallStatistics((List<MediaEventMFWStatistics>) data);
							
							updateOngoing = false;
							
						}
			}
						
				// data stays null for every other event type, so only handled statistics events
				// are logged.
				if (data != null && _logger.isLoggable(Level.FINER)) {
					_logger.finer("Handled media event type=" + event.getType()
							+ " data=" + data);
				}
			}
		}
	}

	/**
	 * Registered on the call by addListeners. Any matching event clears validity and triggers the
	 * job, whose run then closes the dialog.
	 */
	private class CallIsValidListener implements CallListener {

		@Override
		public void processCallEvent(CallEvent event)
				throws TelephonyServiceException {
			// Starting or ending video also counts as invalidating, because the table layout
			// chosen for audio or video calls would no longer fit. A participant disconnect counts
			// only when it is the local participant, and only when the call reports one.
			if (event.getEventType().equals("callTerminated")
					|| event.getEventType().equals("callPaused")
					|| event.getEventType().equals("callEndVideo")
					|| event.getEventType().equals("callBeginVideo")
					|| (event.getEventType().equals(
							"participantDisconnected")
							&& _call.getLocalParticipant() != null && _call
							.getLocalParticipant().getId()
							.equals(event.getParticipantId()))) {
				if (_logger.isLoggable(Level.FINER)) {
					_logger.finer("No statistics to report because call no longer valid (eventType="
							+ event.getEventType() + ")");
				}

				// Clear validity before scheduling so the job's run sees it invalid and closes the
				// dialog instead of refreshing.
				_callIsValid = false;
				_updateStatusUIJob.schedule();
			}
		}
	}

	/**
	 * Opens nothing; the caller must call open, after which createDialogArea builds the widgets
	 * and registers listeners.
	 */
	public PerformanceStatusDialog(Shell shell, Call call) {
		super(shell);
		// Sets a process-wide system property, so it affects every shell created afterwards in
		// this JVM, not just this dialog.
		System.setProperty(
				"org.eclipse.swt.internal.win32.disableFadeInOutExpandos",
				"true");
		// Must run before _call is assigned, because initialize resets _call to null and would
		// otherwise wipe out the constructor argument.
		initialize(shell);
		_call = call;

		// Valid only when the video statistics preference is on, a call was given and it is
		// connected; with any of these false no tables or listeners are created.
		_callIsValid = _enableVideoStatistics && _call != null
				&& _call.isConnected();

		// Both RTCP flags are final, so they keep this starting value for the life of the dialog.
		_statsAudioIsRTCPEnabled = _callIsValid;
		_statsVideoIsRTCPEnabled = _callIsValid;
	}

	/**
	 * With setBlockOnOpen(false), open returns at once and the dialog stays up beside the caller;
	 * the shell gets a title bar, close box and minimize button.
	 */
	protected void initialize(Shell shell) {
		_call = null;
		_callIsValid = false;
		setShellStyle(SWT.DIALOG_TRIM | SWT.MIN);
		setBlockOnOpen(false);
	}

	/**
	 * Builds a four-cell row: a spinning waiting gif, a hidden image label, a bold caption and a
	 * bold description showing the stand-by text. It returns the description label, which holds
	 * references to the other cells; pass it to updateOverallPerformance to show a rating.
	 * Requires _mainComposite and _boldFont, which createDialogArea sets up first.
	 */
	public Label createOverallPerformance(String label) {
		Composite imageComposite = new Composite(_mainComposite, SWT.NONE);
		imageComposite.setLayout(new GridLayout(4, false));

		if (SwtUtils.usingHighContrast()) {
			imageComposite.setBackground(_mainComposite.getBackground());
		} else {
			imageComposite.setBackground(ColorCache
					.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
		}

		Canvas waitingGifCanvas = new Canvas(imageComposite, SWT.NONE);
		if (SwtUtils.usingHighContrast()) {
			waitingGifCanvas.setBackground(imageComposite.getBackground());
		} else {
			waitingGifCanvas.setBackground(ColorCache
					.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
		}

		// The image label starts with no image; updateOverallPerformance gives it the rating icon
		// later.
		Label performanceImgLabel = new Label(imageComposite, SWT.CENTER);

		Label labelImage = new Label(imageComposite, SWT.LEFT);
		Label labelDescription = new Label(imageComposite, SWT.LEFT);

		// Attach the related widgets to the description label so later code only has to keep that
		// one label.
		labelDescription.setData(PERFORMANCE_LABEL_PERFORMANCE_IMG,
				performanceImgLabel);
		labelDescription.setData(PERFORMANCE_LABEL_WAITING_GIF_CANVAS,
				waitingGifCanvas);

		GridData waitingImgLayoutData = new GridData();
		waitingImgLayoutData.grabExcessVerticalSpace = false;
		waitingImgLayoutData.grabExcessHorizontalSpace = false;
		waitingImgLayoutData.heightHint = 16;
		waitingImgLayoutData.widthHint = 16;
		waitingGifCanvas.setLayoutData(waitingImgLayoutData);

		GridData performanceImgLabelLayoutData = new GridData();
		// Excluded from layout so it takes no space until updateOverallPerformance gives it real
		// layout data.
		performanceImgLabelLayoutData.exclude = true;
		performanceImgLabel.setLayoutData(performanceImgLabelLayoutData);

		String canvasOrImageKey = "images/loading_16x16.gif";
		String canvasOrImagePath = OSUtils.getFilePath(
				TelephonyUIPlugin.getDefault(), canvasOrImageKey);
		GifAnimatingRunnable gifAnimatingRunnable = new GifAnimatingRunnable(
				canvasOrImagePath, imageComposite.getDisplay(),
				waitingGifCanvas, 0, 0);

		// Marks the runnable visible so the shared timer animates it on this canvas.
		gifAnimatingRunnable.isVisible = true;
		AnimatedGifTimer animGifTimer = AnimatedGifTimer
				.getInstance(waitingGifCanvas);

		// The timer keeps drawing frames until the canvas is removed, either by
		// updateOverallPerformance or by the dispose listener below.
		animGifTimer.addGif(gifAnimatingRunnable);

		labelDescription.setData(PERFORMANCE_LABEL_WAITING_GIF_RUNNABLE,
				gifAnimatingRunnable);

		// Stop animating the gif once its canvas is gone
		waitingGifCanvas.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent disposeEvent) {
				AnimatedGifTimer.remove(disposeEvent.widget);

			}
		});

		GridData labelDescriptionLayoutData = new GridData();
		labelDescriptionLayoutData.grabExcessHorizontalSpace = true;
		// A fixed width hint keeps the row from jumping when the text changes from the stand-by
		// message to a rating.
		labelDescriptionLayoutData.widthHint = 200;
		labelDescription.setLayoutData(labelDescriptionLayoutData);

		makeBold(labelImage);
		makeBold(labelDescription);

		labelImage.setText(label);
		labelDescription
				.setText(Messages.video_stats_please_stand_by);

		if (SwtUtils.usingHighContrast()) {
			labelImage.setBackground(imageComposite.getBackground());
			labelDescription.setBackground(imageComposite.getBackground());
		} else {
			labelImage.setBackground(ColorCache
					.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
			labelDescription.setBackground(ColorCache
					.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
		}
		
		// statisticsToString skips widgets other than TableItem and TableColumn, so these labels
		// add nothing to the copied text.
		_copyToClipboardItems.add(labelImage);
		_copyToClipboardItems.add(labelDescription);
		
		return labelDescription;
	}

	/**
	 * Creates the outgoing-tab table with numOfColumns untitled columns; createTableHeader names
	 * and sizes them later. Needs _localMainComposite, which createCallItems creates.
	 */
	public Table createTableColumns(int numOfColumns) {

		Table mainUITable = new Table(_localMainComposite, SWT.SINGLE);
		mainUITable.setHeaderVisible(true);
		mainUITable.setLinesVisible(true);

		mainUITable.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, false)
				.indent(0, 0).create());

		// The array is only a local handle; the columns belong to the table and are reached later
		// through getColumns and getColumn.
		TableColumn[] column = new TableColumn[numOfColumns];

		for (int i = 0; i < numOfColumns; i++) {
			column[i] = new TableColumn(mainUITable, SWT.NONE);
		}

		return mainUITable;
	}

	/**
	 * Same as createTableColumns but parented to the incoming-tab composite and created without
	 * single selection.
	 */
	public Table createRemoteTableColumns(int numOfColumns) {

		Table remoteUITable = new Table(_remoteMainComposite, SWT.NONE);
		remoteUITable.setHeaderVisible(true);
		remoteUITable.setLinesVisible(true);

		remoteUITable.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, false)
				.indent(0, 0).create());

		TableColumn[] column = new TableColumn[numOfColumns];

		for (int i = 0; i < numOfColumns; i++) {
			column[i] = new TableColumn(remoteUITable, SWT.NONE);
		}

		return remoteUITable;
	}

	/**
	 * Depends on _boldFont having been created in createDialogArea before any label is made bold.
	 */
	private void makeBold(Label label) {
		label.setFont(_boldFont);
	}

	/**
	 * JFace calls this while creating the dialog. The order is widgets first, then listeners, then
	 * a first refresh, so a job run never finds the tables missing.
	 */
	protected Control createDialogArea(Composite parent) {

		if (!SwtUtils.usingHighContrast()) {
			parent.setBackground(ColorCache
					.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
		}

		// The parent composite itself is used as the main container, so every control below is
		// added straight into its layout.
		_mainComposite = parent;
		if (SwtUtils.usingHighContrast()) {
			_mainComposite.setBackground(parent.getBackground());
		} else {
			_mainComposite
					.setBackground(ColorCache
							.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
		}
		// Created once per class: on Mac from the composite's own font, elsewhere from the
		// display's system font, always using the first FontData entry set to bold.
		if (_boldFont == null) {
			FontData data;
			if (OSUtils.isMac()) {

				FontData[] fontData = _mainComposite.getFont().getFontData();
				data = fontData[0];
			} else {
				data = _mainComposite.getDisplay().getSystemFont()
						.getFontData()[0];
			}
			data.setStyle(SWT.BOLD);
			_boldFont = new Font(_mainComposite.getDisplay(), data);
		}

		// Called before anything else is added, so any content it creates sits above the tabs.
		addPerformanceDetails();
		// For an invalid call no tabs or tables are built, and the dialog shows only its button
		// bar.
		if (isCallValid()) {

			TelephonyUtil.createTopBlackCompositeForPopUpDialogs(
					_mainComposite,
					Messages.capability_video_stats);

			createCallItems();
			// Placeholder channel counts. For a video call the local table starts as label, three
			// video columns and one audio column. The remote table starts as label, video and
			// audio. refreshCallUI rebuilds both from the real counts once statistics arrive.
			int localVideoAudioColumn = 3;
			addLocalAudioVideoPerformanceDetails(localVideoAudioColumn);
			int remoteVideoAudioColumn = 2;
			addRemoteAudioVideoPerformanceDetails(remoteVideoAudioColumn);
			
		}

		// Listeners are registered only after the tables exist, because a job run triggered by an
		// event writes into them.
		addListeners();

		// _statsChangeCount is still 0 here, so this only lays out the shell around the empty
		// tables.
		refreshUI();

		return _mainComposite;
	}

	/**
	 * Builds the two tabs, outgoing holding the local composite and incoming the remote one, and
	 * puts a note label first in each so the tables created later appear below it.
	 */
	public void createCallItems() {
		
		// Empty label used as a spacer row between the header area and the tabs.
		Label localParticipantLabel = new Label(_mainComposite, SWT.NONE);
		localParticipantLabel.setText("");

		CTabFolder tabs = new CTabFolder(_mainComposite, SWT.NONE);		
		
		if (SwtUtils.usingHighContrast()) {
			tabs.setBackground(_mainComposite.getBackground());
		} else {
			tabs.setBackground(ColorCache
					.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
		}

		tabs.setFocus();
		
		

			CTabItem tabItemOutgoing = new CTabItem(tabs, SWT.NONE );
			tabItemOutgoing.setText(Messages.video_stats_outgoing_tab);
			
	    	

			CTabItem tabItemIncoming = new CTabItem(tabs, SWT.NONE);
			tabItemIncoming.setText(Messages.video_stats_incoming_tab);
			
			// Each tab's content is created as a child of the folder, as CTabItem.setControl
			// requires, and then bound to its tab.
			_localMainComposite = new Composite(tabs, SWT.NONE);
			_remoteMainComposite = new Composite(tabs, SWT.NONE);
			
			_localMainComposite.setLayout(new GridLayout(1, false));
			_remoteMainComposite.setLayout(new GridLayout(1, false));
			
			if (SwtUtils.usingHighContrast()) {
				_localMainComposite.setBackground(tabs.getBackground());
				_remoteMainComposite.setBackground(tabs.getBackground());
			} else {
				_localMainComposite
						.setBackground(ColorCache
								.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
				_remoteMainComposite
				.setBackground(ColorCache
						.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
			}

			tabItemOutgoing.setControl(_localMainComposite);
			tabItemIncoming.setControl(_remoteMainComposite);
	
			Label note = new Label(_localMainComposite, SWT.NONE);
			note.setText(Messages.label_rtcp_note);
			if (SwtUtils.usingHighContrast()) {
				note.setBackground(_localMainComposite.getBackground());
			} else {
				note.setBackground(ColorCache
						.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
			}
			
			Label noteEndPt = new Label(_remoteMainComposite, SWT.NONE);
			noteEndPt.setText(Messages.label_rtcp_note_remote);
			if (SwtUtils.usingHighContrast()) {
				noteEndPt.setBackground(_remoteMainComposite.getBackground());
			} else {
				noteEndPt.setBackground(ColorCache
						.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
			}

	}

	/**
	 * Does nothing here; createDialogArea calls it before the call tabs are built.
	 */
	public void addPerformanceDetails() {
	}

	
	/**
	 * Builds the outgoing-tab table on the first call and only rebuilds its columns on later
	 * calls, keeping the row items and their labels. The argument is the number of value columns:
	 * 3 from createDialogArea, then the size of the local statistics list from refreshCallUI.
	 */
	protected void addLocalAudioVideoPerformanceDetails(int numberOfvideoChannel) {
		
		if (!isCallValid()) {
			_logger.finer("Video statistics disabled or invalid call, skipping contribution to "
							+ CNAME);
		
		return;
		
		} else {
			
			boolean isVideoCall = isVideoCall();
			int numberOfAudioChannel = 1;
			String [] columns = null ;
			int startFrom = 0;
		// Video calls get extra rows for resolution and frame rate. Audio calls never create those
		// items, so the matching fields stay null and are only written when isVideoCall is true.
		if (isVideoCall) {
			
			// First build example with numberOfvideoChannel 3: 3 + 1 + 1 = 5 columns, headers
			// statistics, video, video, video, audio.
			if (_localAudioVideoDetailsTable == null) {

				startFrom = COLUMN_LABEL;
				_localAudioVideoDetailsTable = createTableColumns(numberOfvideoChannel
						+ numberOfAudioChannel + startFrom);
				
				columns = new String [startFrom + numberOfvideoChannel + numberOfAudioChannel];
				 columns[0] = Messages.video_stats_statistics_header;
					
					 for (int i = 1; i <= numberOfvideoChannel; i++) {
							columns[i] = Messages.video_stats_video_header;
						}
						
					 columns[numberOfvideoChannel + numberOfAudioChannel] = Messages.video_stats_audio_header;
				 
				 // startFrom - 1 is 0, so the first build also names the label column and gives it
				 // its 125-pixel width.
				 createTableHeader(_localAudioVideoDetailsTable, columns,
							startFrom - 1);
				// Redraw stays off while the rows are added to avoid flicker; the row order here
				// is the order the rows appear in the table and in the copied text.
				_localAudioVideoDetailsTable.setRedraw(false);
				_localItemStrName = createTableItem(_localAudioVideoDetailsTable, Messages.video_stats_str_name);
				_localItemVideoResolution = createTableItem(_localAudioVideoDetailsTable,
						Messages.video_stats_labelOutgoingResolution);
				_localItemVideoFrameRate = createTableItem(_localAudioVideoDetailsTable,
						Messages.video_stats_labelOutFrameRate);
				_localItemVideoBitRate = createTableItem(_localAudioVideoDetailsTable, Messages.video_stats_labelOutBitRate);
				_localItemIncomingCumulativeLost = createTableItem(_localAudioVideoDetailsTable,
						Messages.video_stats_labelIncomingCumulativeLost);
				_localItemPacketLostPercentage = createTableItem(_localAudioVideoDetailsTable,
						Messages.video_stats_labelFractionLost);
				_localItemRTT = createTableItem(_localAudioVideoDetailsTable, Messages.video_stats_labelRTT);
				_localItemJitter = createTableItem(_localAudioVideoDetailsTable, Messages.video_stats_labelJitter);
				_localItemVideoCodec = createTableItem(_localAudioVideoDetailsTable, Messages.video_stats_labelCodec);
				_localAudioVideoDetailsTable.setRedraw(true);
			}
			else {

				// Rebuild keeps column 0 with its labels and appends numberOfvideoChannel fresh
				// columns. The disposed columns take their cell text with them, and
				// setTextLocalAudioVideoParticipant refills the cells right after.
				startFrom = COLUMN_LABEL;
				deleteCurrentColumns(_localAudioVideoDetailsTable);
				addColumns(_localAudioVideoDetailsTable, numberOfvideoChannel);
				// With 3 local entries the headers become video, video, audio. The last column is
				// audio because separateLocalAudioVideoStats moves the local audio entry to the
				// end.
				columns = new String [startFrom + numberOfvideoChannel];
				
				 for (int i = 1; i < numberOfvideoChannel; i++) {
					 columns[i] = Messages.video_stats_video_header;
					}
				
				 columns[numberOfvideoChannel] = Messages.video_stats_audio_header;
	 
			// startFrom 1 leaves column 0's header and width untouched, so columns[0] is never
			// read.
			createTableHeader(_localAudioVideoDetailsTable, columns, startFrom);
			}
		} else {
			
			// An audio-only table has two columns, statistics and audio, and seven rows, without
			// resolution or frame rate.
			if (_localAudioVideoDetailsTable == null) {
				startFrom = COLUMN_LABEL;
				_localAudioVideoDetailsTable = createTableColumns(startFrom + numberOfAudioChannel);

				columns = new String [startFrom + numberOfAudioChannel];
				columns[0] = Messages.video_stats_statistics_header;
				columns[1] = Messages.video_stats_audio_header;

			createTableHeader(_localAudioVideoDetailsTable, columns, startFrom -1);
			_localAudioVideoDetailsTable.setRedraw(false);	
			_localItemStrName = createTableItem(_localAudioVideoDetailsTable, Messages.video_stats_str_name);
			_localItemVideoBitRate = createTableItem(_localAudioVideoDetailsTable, Messages.video_stats_labelOutBitRate);
			_localItemIncomingCumulativeLost = createTableItem(_localAudioVideoDetailsTable,
					Messages.video_stats_labelIncomingCumulativeLost);
			_localItemPacketLostPercentage = createTableItem(_localAudioVideoDetailsTable,
					Messages.video_stats_labelFractionLost);
			_localItemRTT = createTableItem(_localAudioVideoDetailsTable, Messages.video_stats_labelRTT);
			_localItemJitter = createTableItem(_localAudioVideoDetailsTable, Messages.video_stats_labelJitter);
			_localItemVideoCodec = createTableItem(_localAudioVideoDetailsTable, Messages.video_stats_labelCodec);
				_localAudioVideoDetailsTable.setRedraw(true);
			} else {
				

				// The audio-call rebuild always appends exactly one column; with
				// numberOfvideoChannel 1 the result is the label column plus one audio column.
				startFrom = COLUMN_LABEL;
				deleteCurrentColumns(_localAudioVideoDetailsTable);
				addColumns(_localAudioVideoDetailsTable,1);				
				columns = new String [startFrom + numberOfvideoChannel];
				columns[0] = Messages.video_stats_statistics_header;
				columns[numberOfvideoChannel] = Messages.video_stats_audio_header;

			createTableHeader(_localAudioVideoDetailsTable, columns, startFrom);
			}
		}
		
		}

	}

	
	
	/**
	 * Incoming-tab counterpart of addLocalAudioVideoPerformanceDetails. The argument is the number
	 * of remote value columns: 2 from createDialogArea, then the size of the remote statistics
	 * list.
	 */
	protected void addRemoteAudioVideoPerformanceDetails(int numberOfParticipants) {
		
		if (!isCallValid()) {
			_logger.finer("Video statistics disabled or invalid call, skipping contribution to "
							+ CNAME);
		
		return;
		
		} else {
			
			boolean isVideoCall = isVideoCall();
			int numberOfChannelForStats = 1;
			String [] columns = null ;
			int startFrom = 0;
		if (isVideoCall) {
			
			// First build with numberOfParticipants 2 gives three columns, headers statistics,
			// video, audio; the loop fills two headers per pass.
			if (_remoteAudioVideoDetailsTable == null) {

				startFrom = COLUMN_LABEL;
				
				_remoteAudioVideoDetailsTable = createRemoteTableColumns(startFrom + numberOfParticipants);
				
				columns = new String [startFrom + numberOfParticipants];
				 columns[0] = Messages.video_stats_statistics_header;
					
					 for (int i = 1; i < numberOfParticipants; i++) {
							columns[i] = Messages.video_stats_video_header;
							i++;
							columns[i] = Messages.video_stats_audio_header;
						}
				
				 
				 createTableHeader(_remoteAudioVideoDetailsTable, columns,
							startFrom-1);
				 
				_remoteAudioVideoDetailsTable.setRedraw(false);	
				_remoteItemStrName = createTableItem(_remoteAudioVideoDetailsTable, Messages.video_stats_str_name);
				_remoteItemVideoResolution = createTableItem(_remoteAudioVideoDetailsTable,
						Messages.video_stats_labelOutgoingResolution);
				_remoteItemVideoFrameRate = createTableItem(_remoteAudioVideoDetailsTable,
						Messages.video_stats_labelOutFrameRate);
				_remoteItemVideoBitRate = createTableItem(_remoteAudioVideoDetailsTable, Messages.video_stats_labelOutBitRate);
				_remoteItemIncomingCumulativeLost = createTableItem(_remoteAudioVideoDetailsTable,
						Messages.video_stats_labelIncomingCumulativeLost);
				_remoteItemPacketLostPercentage = createTableItem(_remoteAudioVideoDetailsTable,
						Messages.video_stats_labelFractionLost);
				_remoteItemRTT = createTableItem(_remoteAudioVideoDetailsTable, Messages.video_stats_labelRTT);
				_remoteItemJitter = createTableItem(_remoteAudioVideoDetailsTable, Messages.video_stats_labelJitter);
				_remoteItemVideoCodec = createTableItem(_remoteAudioVideoDetailsTable, Messages.video_stats_labelCodec);
			
				_remoteAudioVideoDetailsTable.setRedraw(true);
			}
			else {

				// Sorts the shared remote list in place. setTextRemoteAudioVideoParticipant then
				// walks the same list, so column i's header and cells describe the same entry.
				Collections.sort(remoteAudioVideoStats);
				startFrom = COLUMN_LABEL;
				deleteCurrentColumns(_remoteAudioVideoDetailsTable);
				addColumns(_remoteAudioVideoDetailsTable, numberOfParticipants);
				
				columns = new String [startFrom + numberOfParticipants];
				
				// par numbers participants in sorted order and advances each time an entry's
				// participant name differs, ignoring case, from the previous entry's name.
				String nonNullString = "";
				int par = 1;
				for (int i = 1; i < columns.length; i++) {
				
					// Example: names A, A, B with channels ending Video, Audio, Video give headers
					// video1, audio1, video2. A null name on the previous entry keeps par
					// unchanged for the current one.
					if (i!= 1) {
						if (nonNullString != null)
						{
							if( !nonNullString.equalsIgnoreCase(remoteAudioVideoStats.get(i-1).strParticipantName))
							{	
								par++;
							}
						}
					}
					
					  // Only a channel name ending in Video or Audio gets a header.
					  if(remoteAudioVideoStats.get(i-1).channelName.endsWith("Video"))
					{
						  columns[i] = Messages.video_stats_video_header+par;
						   
					  }
					  else if(remoteAudioVideoStats.get(i-1).channelName.endsWith("Audio"))
						{
						  columns[i] = Messages.video_stats_audio_header+par;
					  }

					  nonNullString = remoteAudioVideoStats.get(i-1).strParticipantName;
				}
				
				  
				
				
			createTableHeader(_remoteAudioVideoDetailsTable, columns, startFrom);
			}
		} else {
			
			if (_remoteAudioVideoDetailsTable == null) {
				startFrom = COLUMN_LABEL;
				_remoteAudioVideoDetailsTable = createRemoteTableColumns(startFrom + numberOfChannelForStats);

				columns = new String [startFrom + numberOfChannelForStats];
				columns[0] = Messages.video_stats_statistics_header;
				columns[1] = Messages.video_stats_audio_header;

			createTableHeader(_remoteAudioVideoDetailsTable, columns, startFrom -1);
			_remoteAudioVideoDetailsTable.setRedraw(false);	
			_remoteItemStrName = createTableItem(_remoteAudioVideoDetailsTable, Messages.video_stats_str_name);
			_remoteItemVideoBitRate = createTableItem(_remoteAudioVideoDetailsTable, Messages.video_stats_labelOutBitRate);
			_remoteItemIncomingCumulativeLost = createTableItem(_remoteAudioVideoDetailsTable,
					Messages.video_stats_labelIncomingCumulativeLost);
			_remoteItemPacketLostPercentage = createTableItem(_remoteAudioVideoDetailsTable,
					Messages.video_stats_labelFractionLost);
			_remoteItemRTT = createTableItem(_remoteAudioVideoDetailsTable, Messages.video_stats_labelRTT);
			_remoteItemJitter = createTableItem(_remoteAudioVideoDetailsTable, Messages.video_stats_labelJitter);
			_remoteItemVideoCodec = createTableItem(_remoteAudioVideoDetailsTable, Messages.video_stats_labelCodec);			_remoteAudioVideoDetailsTable.setRedraw(true);
		
			} else {

				// Audio-call rebuild: one column per remote entry, headers numbered audio1,
				// audio2, and so on.
				startFrom = COLUMN_LABEL;
				deleteCurrentColumns(_remoteAudioVideoDetailsTable);
				addColumns(_remoteAudioVideoDetailsTable,numberOfParticipants);				
				columns = new String [startFrom + numberOfParticipants];
				

				for (int i = 1; i <=  numberOfParticipants ; i++) {
					 columns[i] = Messages.video_stats_audio_header+i;
					}

			createTableHeader(_remoteAudioVideoDetailsTable, columns, startFrom);
			}
		}
	
		}

	}


	/**
	 * The high-contrast theme lets the button bar inherit its background; otherwise it gets the
	 * pop-up color. Neither button is the default button.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		
		if (SwtUtils.usingHighContrast()) {
			parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		} else {
			parent.setBackground(ColorCache
					.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
		}
		
		createButton(parent, IDialogConstants.CLOSE_ID,
				Messages.close, false);
		
		_buttonCopyToClipboard = createButton(parent, COPY_STATS_TO_CLIPBOARD_BUTTON_ID,
				Messages.copy_video_stats_to_clipboard, false);   		
		_buttonCopyToClipboard.setEnabled(true);
	}

	/**
	 * Close goes through this class's close, so listeners are removed before the shell is
	 * disposed.
	 */
	protected void buttonPressed(int buttonId ) {
		if (buttonId == COPY_STATS_TO_CLIPBOARD_BUTTON_ID) {
			copyStatisticsToClipboard();
		} else if(buttonId == IDialogConstants.CLOSE_ID) {
				close();
		} else {
			super.buttonPressed(buttonId);
		}

	}

protected void configureShell(Shell newShell)
{
	super.configureShell(newShell);

	newShell.setText(Messages.ibm_sametime);
}

	/**
	 * Clearing validity first makes any media event still arriving ignored by mediaEventReceived;
	 * the listeners are then removed before JFace disposes the shell.
	 */
	public boolean close() {
		_callIsValid = false;
		removeListeners();

		return super.close();
	}

	/**
	 * Also true before open has created the shell, so refreshUI and the job do nothing before the
	 * dialog is shown.
	 */
	public boolean isDisposed() {

		Shell shell = getShell();
		if (shell == null || shell.isDisposed()) {
			return true;
		}

		return false;
	}

	/**
	 * Video widgets are used only while the call is still valid and reports video.
	 */
	private boolean isVideoCall() {
		if (_callIsValid && _call != null && _call.isVideoCall())
			return true;
		return false;
	}

	/**
	 * _call is dereferenced only after _callIsValid, which the constructor sets true only for a
	 * non-null call. The connected and not-ended checks are re-read on every call.
	 */
	private boolean isCallValid() {
		if (_enableVideoStatistics && _callIsValid && _call.isConnected()
				&& !_call.isEnded())
			return true;
		return false;
	}

	/**
	 * Returns false when the shell is gone. Otherwise it refills the tables, logs the copied-text
	 * form at FINEST and lays out the shell, returning true.
	 */
	public boolean refreshUI() {
		if (isDisposed()) {
			return false;
		}

		refreshCallUI();

		// The shell is checked again before it is logged and laid out.
		if (!isDisposed()) {
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.finest(statisticsToString());
			}

			final Composite shell = ((Composite) getShell());

			shell.layout();

			return true;
		}

		return false;

	}

	/**
	 * Replaces the waiting gif in a row made by createOverallPerformance with a rating icon and
	 * text. Requires the copy button to exist, because it is re-enabled here.
	 */
	public void updateOverallPerformance(Label labelDescription, int level) {

		String description;
		Image image;
		// Level 0 shows excellent, 1 good, and any other value, negative ones included, poor;
		// example: calculateOverallAudioVideoPerformance returning 2 shows poor.
		if (level == 0) {
			description = _msgExcellent;
			image = _imageExcellent;
		} else if (level == 1) {
			description = _msgGood;
			image = _imageGood;
		} else {
			description = _msgPoor;
			image = _imagePoor;
		}

		_buttonCopyToClipboard.setEnabled(true);
		Label labelImage = (Label) labelDescription.getData(PERFORMANCE_LABEL_PERFORMANCE_IMG);
		Canvas waitingImgCanvas = (Canvas) labelDescription.getData(PERFORMANCE_LABEL_WAITING_GIF_CANVAS);

		// The animation is removed from the timer before the canvas is disposed. Clearing the data
		// key makes a second call skip all canvas work.
		if (waitingImgCanvas != null) {
			AnimatedGifTimer.remove(waitingImgCanvas);
			waitingImgCanvas.redraw();
			labelDescription.setData(PERFORMANCE_LABEL_WAITING_GIF_CANVAS, null);
		}
		labelDescription.setText(description);
		labelImage.setImage(image);

		// Replaces the exclude layout data set in createOverallPerformance, so the icon now takes
		// a 16 by 16 cell.
		GridData labelImageLayoutData = new GridData();
		labelImageLayoutData.grabExcessVerticalSpace = false;
		labelImageLayoutData.grabExcessHorizontalSpace = false;
		labelImageLayoutData.heightHint = 16;
		labelImageLayoutData.widthHint = 16;
		labelImage.setLayoutData(labelImageLayoutData);

		if (waitingImgCanvas != null) {
			waitingImgCanvas.dispose();
		}

		Composite composite = labelDescription.getParent();
		// The row drops from four to three columns because the canvas is gone, then packs to its
		// new size.
		composite.setLayout(new GridLayout(3, false));
		composite.pack();
	}

	/**
	 * Does nothing until the first statistics event and while the call is valid. Then the column
	 * counts follow the stored list sizes, for example 3 local entries give 3 local value columns.
	 */
	private void refreshCallUI() {

		if (_statsChangeCount != 0 && isCallValid()) {

			System.out.println("******************"+localAudioVideoStats.size());
			
			System.out.println("******************"+remoteAudioVideoStats.size());
		// Local columns are rebuilt before being filled; setTextLocalAudioVideoParticipant expects
		// the audio entry last.
		if (localAudioVideoStats != null && !localAudioVideoStats.isEmpty() ) {
			
			int localVideoAudioColumn = localAudioVideoStats.size();
				
				addLocalAudioVideoPerformanceDetails(localVideoAudioColumn);
				setTextLocalAudioVideoParticipant(localAudioVideoStats);
			}

			// Video calls fill remote cells by each entry's channel type; audio calls use the
			// audio-only filler, which sorts the list itself.
			if (remoteAudioVideoStats != null && !remoteAudioVideoStats.isEmpty()) {
				
				int remoteVideoAudioColumn = remoteAudioVideoStats.size();
				
				addRemoteAudioVideoPerformanceDetails(remoteVideoAudioColumn);
				if (isVideoCall())
				setTextRemoteAudioVideoParticipant(remoteAudioVideoStats);
			else
				setTextRemoteAudioVideoParticipantAudioCall(remoteAudioVideoStats);
			}

			// Packing the shell lets the dialog grow or shrink to the new number of columns before
			// the layout is recomputed recursively.
			getShell().pack();
			getShell().layout(true, true);
		 
		}

	}

	/**
	 * Puts the same text statisticsToString builds on the system clipboard as plain text, and logs
	 * it at INFO.
	 */
	private void copyStatisticsToClipboard() {		
		final String text = statisticsToString();
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		clipboard.setContents(new Object[] { text}, new Transfer[] { TextTransfer.getInstance()} );
		clipboard.dispose();
		
		_logger.info(text);
	}
	
	/**
	 * Builds tab-separated text: each TableItem starts a new line with its label followed by one
	 * cell per column of its table. Example: a row labelled RTT in a three-column table gives a
	 * newline, RTT, tab, cell 1, tab, cell 2.
	 */
	private String statisticsToString() {
		StringWriter textWriter = new StringWriter();
		PrintWriter pw = new PrintWriter(textWriter);
		
		for (Widget widget: _copyToClipboardItems) {
				// Widgets of other types, such as labels and tree items, are skipped.
				if (widget instanceof TableItem) {
				TableItem item = (TableItem)widget;
				
				pw.println();
				pw.print(item.getText(0));
				
				// The column count is read from the item's own table, so local and remote rows can
				// differ in width.
				for (int col = 1; col < item.getParent().getColumnCount(); col++) {
					pw.print('\t');
					pw.print(item.getText(col));
				}
				
			} else
				if (widget instanceof TableColumn) {			
				// A column entry prints its header text followed by a tab; any exception while
				// reading the text is swallowed so the rest of the export still completes.
				TableColumn column = (TableColumn)widget;
				
				try {
					pw.print(column.getText());
				} catch (Exception e) {
				}
				pw.print('\t');
			}			
		}
		pw.println();
		
		return textWriter.toString();
	}

	/**
	 * Registers nothing for an invalid call. A failure to add the call listener is logged and the
	 * dialog stays open without closing on call end.
	 */
	public void addListeners() {
		if (isCallValid()) {
			CallFactory.getInstance().createMediaEventManager()
					.addListener(_updateStatusUIJob);

			try {
				_call.addListener(_callIsValidListener);
			} catch (TelephonyServiceException e) {
				_logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * Runs whenever a call was given, even when addListeners registered nothing; failures are
	 * logged, not thrown, so close still completes.
	 */
	public void removeListeners() {
		if (_call != null) {
			CallFactory.getInstance().createMediaEventManager()
					.removeListener(_updateStatusUIJob);

			try {
				_call.removeListener(_callIsValidListener);
			} catch (TelephonyServiceException e) {
				_logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * Writes one FINER line with the scalar statistics fields and the overall rating, only while
	 * the call is valid and FINER logging is on.
	 */
	private void logCallStatistics() {
		if (isCallValid() && _logger.isLoggable(Level.FINER)) {
			StringBuffer message = new StringBuffer();
			message.append(" callId=" + _call.getId());

			int performance = calculateOverallAudioVideoPerformance();
			message.append(" overall performance=" + performance);

			if (_call.isVideoCall()) {
				message.append(" VIDEO: codec=" + _statsVideoCodec);
				message.append(" sent=" + _statsVideoPacketsSent);
				message.append(" received=" + _statsVideoPacketsReceived);
				message.append(" RTCP=" + _statsVideoIsRTCPEnabled);
				message.append(" jitter=" + _statsVideoJitter);
				message.append(" RTT=" + _statsVideoRTT);
				message.append(" incoming lost="
						+ _statsVideoIncomingCumulativeLost);
				message.append(" outgoing lost="
						+ _statsVideoOutgoingCumulativeLost);
				message.append(" fraction lost=" + _statsVideoFractionLost);
				message.append(" outgoing resolution="
						+ _statsVideoOutgoingResolution);
				message.append(" incoming resolution="
						+ _statsVideoIncomingResolution);
				message.append(" outgoing bitrate=" + _statsVideoOutgoingBitrate);
				message.append(" incoming bitrate=" + _statsVideoIncomingBitrate);
				message.append(" outgoing framerate="
						+ _statsVideoOutgoingFramerate);
				message.append(" incoming framerate="
						+ _statsVideoIncomingFramerate);
				message.append(" video processing="
						+ _statsVideoPacketProcessing);
			}

			if (_call.isAudioCall()) {
				message.append(" AUDIO: sent=" + _statsAudioPacketsSent);
				message.append(" received=" + _statsAudioPacketsReceived);
				message.append(" RTCP=" + _statsAudioIsRTCPEnabled);
				message.append(" jitter=" + _statsAudioJitter);
				message.append(" RTT=" + _statsAudioRTT);
				message.append(" incoming lost="
						+ _statsAudioIncomingCumulativeLost);
				message.append(" outgoing lost="
						+ _statsAudioOutgoingCumulativeLost);
				message.append(" fraction lost=" + _statsAudioFractionLost);
			}

			_logger.finer(message.toString());
		}
	}

	/**
	 * Examines the individual statistics to estimate the overall audio/video
	 * performance. The statistics are increased based upon the
	 * performance/quality => Excellent -> Good -> Poor: PacketProcessing 0 .. 2
	 * RTT 0 .. 5000 Jitter 0 .. 5000 Fraction Lost 0 .. 100
	 * 
	 * Statistics outside these ranges are ignored and the returned score is
	 * built from the counted elements based upon their weight =>40%, 20%, 20%,
	 * 20% respectively.
	 * 
	 * @return integer value 0 ... 2 relating to the performance/quality =>
	 *         Excellent, Good, Poor respectively.
	 */
	private int calculateOverallAudioVideoPerformance() {
		// Worked example for a video call with packet processing 1, RTT 200, jitter 5 and fraction
		// lost 3: max 100, score 20 + 10 + 0 + 20 = 50, raw 2 * 0.5 = 1.0, result 1 (good). Audio
		// calls skip packet processing, so their max is 60.
		int maxScore = 0; // Maximum possible score for the entire set of
							// counted statistics
		int score = 0; // Sum of any found values
		double rawScore = 0.0;

		// Packet processing is the ONLY measure that is given double the
		// weight (40%) as compared to RTT,
		// Jitter, Fraction Lost (each with 20%)
		if (isCallValid() && isVideoCall() && _statsVideoPacketProcessing >= 0
				&& _statsVideoPacketProcessing <= 2) {
			maxScore += 40;

			// Add 0 (pass), 1 (half-way there), or 2 (FAIL) times 20
			// (double the weight of other statistics).
			score += 20 * _statsVideoPacketProcessing;
		}

		// The fields default to 0, so before any values are stored every audio measure counts as
		// best and the result is 0.
		int roundTripTimeMilliseconds = isVideoCall() ? _statsVideoRTT
				: _statsAudioRTT;

		if (roundTripTimeMilliseconds >= 0 && roundTripTimeMilliseconds <= 5000) {
			maxScore += 20;

			// RTT of 150 or less scores 0, 151 to 300 scores 10, above 300 scores 20; the jitter
			// and loss steps below work the same way with their own thresholds.
			if (roundTripTimeMilliseconds > 300) {
				score += 20;
			} else if (roundTripTimeMilliseconds > 150) {
				score += 10;
			} else {
				score += 0;
			}
		}

		long jitterMilliseconds = isVideoCall() ? _statsVideoJitter
				: _statsAudioJitter;

		if (jitterMilliseconds >= 0 && jitterMilliseconds <= 5000) {
			maxScore += 20;

			if (jitterMilliseconds > 12) {
				score += 20;
			} else if (jitterMilliseconds > 8) {
				score += 10;
			} else {
				score += 0;
			}
		}

		int fractionLost = isVideoCall() ? _statsVideoFractionLost
				: _statsAudioFractionLost;

		if (fractionLost >= 0 && fractionLost <= 100) {
			maxScore += 20;

			if (fractionLost > 2) {
				score += 20;
			} else if (fractionLost > 0) {
				score += 10;
			} else {
				score += 0;
			}
		}

		// Calculate overall percentage that the "score" represents
		int result = 0;
		// The cast truncates, so raw 1.99 still yields 1; only a score equal to the maximum yields
		// 2. With nothing counted the result stays 0.
		if (maxScore > 0) {
			rawScore = 2 * ((double) score / (double) maxScore);
			result = (int) rawScore;
		}

		if (_logger.isLoggable(Level.FINER)) {
			// Floored to two decimals for the log text only; the result is already fixed.
			double rounded = Math.floor(rawScore * 100) / 100;
			_logger.finer("Overall performance=" + result + " (raw score="
					+ rounded + " with score=" + score + " for weight="
					+ maxScore + "), packet processing="
					+ _statsVideoPacketProcessing + " jitter="
					+ jitterMilliseconds + " RTT=" + roundTripTimeMilliseconds
					+ " fraction lost=" + fractionLost);
		}
		return result;
	}
	
	/**
	 * Picks entries whose participant name starts with Local, keeps non-audio ones in order and
	 * puts the audio one last. Example: [Local Video, Local Audio, Remote Audio] returns [Local
	 * Video, Local Audio] and leaves the input as [Remote Audio].
	 */
	private List<MediaEventMFWStatistics> separateLocalAudioVideoStats(List<MediaEventMFWStatistics> list) {
		
		List<MediaEventMFWStatistics> newList = new ArrayList<MediaEventMFWStatistics>();
		MediaEventMFWStatistics audioStats = null;
		
		try
		{	
		if (list != null) {
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				
				MediaEventMFWStatistics sttMFWStatistics = (MediaEventMFWStatistics) iterator.next();

				// Entries with a null participant name are never treated as local.
				if (sttMFWStatistics.getStrParticipantName() != null && sttMFWStatistics.getStrParticipantName().startsWith("Local")) {

					// If several local audio entries exist, each overwrites the previous one, so
					// only the last is kept.
					if(sttMFWStatistics.getChannelName() != null &&  sttMFWStatistics.getChannelName().endsWith("Audio"))
					{
						audioStats = sttMFWStatistics;

					}
					else {
		                newList.add(sttMFWStatistics);
		            }	
				}
		    }

			// The input list is changed only when a local audio entry exists. Without one, the
			// local video entries also stay in the list the caller uses as remote data.
			if (audioStats != null) {
				newList.add(audioStats);
				list.removeAll(newList);
			}
		}
		}
		catch (Exception e)
		{
			// Any failure, such as a list that cannot be modified, is printed and the partly built
			// list is still returned.
			e.printStackTrace();
		}
		
		return newList;
	}


	/**
	 * Writes one table column per local entry, starting at column 1 because column 0 holds the row
	 * labels.
	 */
	private void setTextLocalAudioVideoParticipant(List<MediaEventMFWStatistics> stats) {
													
		int row = 1;
		for (Iterator iterator = stats.iterator(); iterator.hasNext();) {
			MediaEventMFWStatistics sttMFWStatistics = (MediaEventMFWStatistics) iterator.next();

			// The same local participant name is written into every column.
			String stringName = TelephonyUtil
					.getLocalParticipantName(_call);
			
			_localItemStrName.setText(row, stringName != null ? stringName : "");

				// Only video tables have these two rows; for audio calls the items were never
				// created.
				if (isVideoCall()) {
					_localItemVideoResolution.setText(row,
							sttMFWStatistics.getVideoFormat() != null ? sttMFWStatistics
									.getVideoFormat() : "");
					_localItemVideoFrameRate.setText(row,
							sttMFWStatistics.getVideoFrameRate() != null ? sttMFWStatistics
									.getVideoFrameRate() : "0");

				}
				
				// The last entry is read as audio and the others as video, relying on
				// separateLocalAudioVideoStats putting the audio entry last.
				if (row == stats.size())
					_localItemVideoBitRate.setText(row,
							sttMFWStatistics.getAudioRate() != null ? sttMFWStatistics
									.getAudioRate() : "0");
				else
					_localItemVideoBitRate.setText(row,
							sttMFWStatistics.getVideoRateUsed() != null ? sttMFWStatistics
									.getVideoRateUsed() : "0");

				if (row == stats.size())
					_localItemIncomingCumulativeLost.setText(row,
							sttMFWStatistics.getAudioPacketsLost() != null ? sttMFWStatistics
									.getAudioPacketsLost() : "0");
				else
					_localItemIncomingCumulativeLost.setText(row,
							sttMFWStatistics.getVideoPacketsLost() != null ? sttMFWStatistics
									.getVideoPacketsLost() : "0");

				// A packet loss that is null, empty or exactly "100" shows "--"; any other value
				// goes through the percentage message format.
				if (sttMFWStatistics.getPacketLoss() != null
						&& !sttMFWStatistics.getPacketLoss().equals("")
						&& !sttMFWStatistics.getPacketLoss().equals("100")) {
					_localItemPacketLostPercentage.setText(row,
							MessageFormat
									.format(Messages.video_stats_percentage_format,
											new Object[] { sttMFWStatistics.packetLoss }));
				} else {
					_localItemPacketLostPercentage.setText(row, "--");
				}

				if (row == stats.size())
					_localItemJitter.setText(row,
							sttMFWStatistics.getAudioJitter() != null ? sttMFWStatistics
									.getAudioJitter() : "0");
				else
					_localItemJitter.setText(row,
							sttMFWStatistics.getVideoJitter() != null ? sttMFWStatistics
									.getVideoJitter() : "0");

				_localItemRTT
						.setText(row,
								sttMFWStatistics.getRoundTripTime() != null ? sttMFWStatistics
										.getRoundTripTime() : "0");

				if (row == stats.size())
					_localItemVideoCodec.setText(row,
							sttMFWStatistics.getAudioProtocol() != null ? sttMFWStatistics
									.getAudioProtocol() : "");
				else
					_localItemVideoCodec.setText(row,
							sttMFWStatistics.getVideoProtocol() != null ? sttMFWStatistics
									.getVideoProtocol() : "");
			

			row++;
		}
	}

	/**
	 * Names and sizes columns from startFrom to the end of the array: column 0 gets 125 pixels,
	 * the others 100. The table must have at least columns.length columns.
	 */
	private void createTableHeader(Table statisticsTabelData, String[] columns, int startFrom) {
		statisticsTabelData.setRedraw(false);
		for (int i = startFrom; i < columns.length; i++) {

			statisticsTabelData.getColumns()[i].setText(columns[i]);

			if (i == 0)
				statisticsTabelData.getColumns()[i].setWidth(125);
			else
				statisticsTabelData.getColumns()[i].setWidth(100);
		}

		statisticsTabelData.setRedraw(true);
	}
	
	/**
	 * Rows are labelled in column 0 and registered for copying in creation order, which is also
	 * the order of lines in the copied text.
	 */
	private TableItem createTableItem(Table table, String string ) {
		TableItem tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText(0, string);
		_copyToClipboardItems.add(tableItem);
		return tableItem;
	}
	
	//Pack the columns
	private void packColumns (Table table) {
		
		// Packs every column, the label column included, to fit its current header and cell text.
		for (int i = 0; i < table.getColumnCount(); i++) {
			
			 table.getColumn(i).pack(); 
		}
		
	}
	
	/**
	 * Removes every column except column 0, so the row items and their labels survive a rebuild.
	 */
	private void deleteCurrentColumns(Table table)
	{
		table.setRedraw(false);
		// Dispose from the end so the remaining indexes stay valid
		for (int i = table.getColumnCount() - 1; i >= 1; i--) {
			table.getColumn(i).dispose();
		}

		table.setRedraw(true);
	}
	
	/**
	 * Appends untitled columns at the end of the table; createTableHeader names them afterwards.
	 */
	private void addColumns(Table table, int numofColumns) {
		TableColumn[] column = new TableColumn[numofColumns];
		for (int i = 0; i < numofColumns; i++) {
			column[i] = new TableColumn(table, SWT.NONE);	
		}
	}

	/**
	 * Fills one column per remote entry, in the order set by the sort in
	 * addRemoteAudioVideoPerformanceDetails.
	 */
	private void setTextRemoteAudioVideoParticipant(List<MediaEventMFWStatistics> stats) {
		
		int row = 1;
		
		for (Iterator iterator = stats.iterator(); iterator.hasNext();) {
			MediaEventMFWStatistics sttMFWStatistics = (MediaEventMFWStatistics) iterator.next();

			// When this lookup returns a name, every column shows that same name; otherwise each
			// column shows its entry's own participant name.
			String stringName = TelephonyUtil.getParticipantNameForP2PCall(_call);
			if (stringName != null) {
				_remoteItemStrName.setText(row, stringName);
			} else {
				_remoteItemStrName.setText(row,
						sttMFWStatistics.getStrParticipantName() != null ? sttMFWStatistics
								.getStrParticipantName() : "");
			}


				if (isVideoCall()) {
					_remoteItemVideoResolution.setText(row,
							sttMFWStatistics.getVideoFormat() != null ? sttMFWStatistics
									.getVideoFormat() : "");
					_remoteItemVideoFrameRate.setText(row,
							sttMFWStatistics.getVideoFrameRate() != null ? sttMFWStatistics
									.getVideoFrameRate() : "0");

				}

			// Audio or video values are chosen by whether the entry's channel name ends in Audio,
			// not by column position.
			if (sttMFWStatistics.channelName.endsWith("Audio"))
				_remoteItemVideoBitRate.setText(row,
						sttMFWStatistics.getAudioRate() != null ? sttMFWStatistics
								.getAudioRate() : "0");
			else
				_remoteItemVideoBitRate.setText(row,
						sttMFWStatistics.getVideoRateUsed() != null ? sttMFWStatistics
								.getVideoRateUsed() : "0");

			if (sttMFWStatistics.channelName.endsWith("Audio"))
				_remoteItemIncomingCumulativeLost.setText(row,
						sttMFWStatistics.getAudioPacketsLost() != null ? sttMFWStatistics
								.getAudioPacketsLost() : "0");
			else
				_remoteItemIncomingCumulativeLost.setText(row,
						sttMFWStatistics.getVideoPacketsLost() != null ? sttMFWStatistics
								.getVideoPacketsLost() : "0");

			// Same "--" rule as the local table: null, empty or "100" loss is not shown as a
			// percentage.
			if (sttMFWStatistics.getPacketLoss() != null
					&& !sttMFWStatistics.getPacketLoss().equals("")
					&& !sttMFWStatistics.getPacketLoss().equals("100")) {
				_remoteItemPacketLostPercentage.setText(row,
						MessageFormat.format(
								Messages.video_stats_percentage_format,
								new Object[] { sttMFWStatistics.packetLoss }));
			} else {
				_remoteItemPacketLostPercentage.setText(row, "--");
			}

			if (sttMFWStatistics.channelName.endsWith("Audio"))
				_remoteItemJitter.setText(row,
						sttMFWStatistics.getAudioJitter() != null ? sttMFWStatistics
								.getAudioJitter() : "0");
			else
				_remoteItemJitter.setText(row,
						sttMFWStatistics.getVideoJitter() != null ? sttMFWStatistics
								.getVideoJitter() : "0");

			_remoteItemRTT
					.setText(row,
							sttMFWStatistics.getRoundTripTime() != null ? sttMFWStatistics
									.getRoundTripTime() : "0");

			if (sttMFWStatistics.channelName.endsWith("Audio"))
				_remoteItemVideoCodec.setText(row,
						sttMFWStatistics.getAudioProtocol() != null ? sttMFWStatistics
								.getAudioProtocol() : "");
			else
				_remoteItemVideoCodec.setText(row,
						sttMFWStatistics.getVideoProtocol() != null ? sttMFWStatistics
								.getVideoProtocol() : "");

			

			row++;
		}
	}

	/**
	 * Audio-call filler for the incoming table: it writes only the rows that the audio-only table
	 * creates.
	 */
	private void setTextRemoteAudioVideoParticipantAudioCall(List<MediaEventMFWStatistics> stats) {
		
		// Sorted in place again, so cell order matches the header order built from the same list.
		Collections.sort(stats);
		
		int row = 1;
		
		for (Iterator iterator = stats.iterator(); iterator.hasNext();) {
			MediaEventMFWStatistics sttMFWStatistics = (MediaEventMFWStatistics) iterator.next();

			_remoteItemVideoBitRate.setText(row,
					sttMFWStatistics.getAudioRate() != null ? sttMFWStatistics
							.getAudioRate() : "0");

			String stringName = TelephonyUtil
					.getParticipantNameForP2PCall(_call);
			if (stringName != null) {
				_remoteItemStrName.setText(row, stringName);
			} else {
				_remoteItemStrName.setText(row,
						sttMFWStatistics.getStrParticipantName() != null ? sttMFWStatistics
								.getStrParticipantName() : "");
			}

			
			_remoteItemIncomingCumulativeLost.setText(row,
					sttMFWStatistics.getAudioPacketsLost() != null ? sttMFWStatistics
							.getAudioPacketsLost() : "0");

			if (sttMFWStatistics.getPacketLoss() != null
					&& !sttMFWStatistics.getPacketLoss().equals("")
					&& !sttMFWStatistics.getPacketLoss().equals("100")) {
				_remoteItemPacketLostPercentage.setText(row,
						MessageFormat.format(
								Messages.video_stats_percentage_format,
								new Object[] { sttMFWStatistics.packetLoss }));
			} else {
				_remoteItemPacketLostPercentage.setText(row, "--");
			}

			_remoteItemJitter.setText(row,
					sttMFWStatistics.getAudioJitter() != null ? sttMFWStatistics
							.getAudioJitter() : "0");

			_remoteItemRTT
					.setText(row,
							sttMFWStatistics.getRoundTripTime() != null ? sttMFWStatistics
									.getRoundTripTime() : "0");

			_remoteItemVideoCodec.setText(row,
					sttMFWStatistics.getAudioProtocol() != null ? sttMFWStatistics
							.getAudioProtocol() : "");

			

			row++;
		}
	}


	/**
	 * One value column by default.
	 */
	public Tree createDetails() {
		return createDetails(1);
	}
	
	/**
	 * Builds a detail tree with a 16-pixel icon column, a 200-pixel label column and `columns`
	 * value columns of 90 pixels. It starts with one root row and resizes the shell when that row
	 * is collapsed or expanded.
	 */
	public Tree createDetails(int columns) {
		final Tree tree = new Tree(_mainComposite, SWT.NONE);
		if (SwtUtils.usingHighContrast()) {
			tree.setBackground(_mainComposite.getBackground());
		} else {
			tree.setBackground(_mainComposite.getBackground());
		}
		GridData treeLayoutData = new GridData();
		treeLayoutData.grabExcessHorizontalSpace = true;
		
		treeLayoutData.grabExcessVerticalSpace = false; // will only grab as much as needed
		treeLayoutData.heightHint = 32; // Height to use when composite collapses vertically.
		
		tree.setLayoutData(treeLayoutData);

		new TreeColumn(tree, SWT.CENTER).setWidth(16);
		new TreeColumn(tree, SWT.LEFT).setWidth(200);
		
		for (int col = 0; col < columns; col++) {
			new TreeColumn(tree, SWT.LEFT).setWidth(90);
		}

		// The root row carries the details caption; createDetail adds children under the tree's
		// top item.
		final TreeItem rootItem = new TreeItem(tree, SWT.NONE);

		// The resize is deferred with asyncExec so it runs after SWT has finished the collapse,
		// and is skipped if the shell has been closed by then.
		tree.addListener(SWT.Collapse, new Listener() {
			public void handleEvent(Event event) {

				Display display = getShell().getDisplay();
				display.asyncExec(new Runnable() {
					public void run() {
						if (isDisposed()) {
							return;
						}

						// Allow the UI to shrink the user's details after
						// collapsing
						// the visual tree.
						GridData trGridData = new GridData();
						trGridData.grabExcessVerticalSpace = false;
						trGridData.heightHint = 32;
						tree.setLayoutData(trGridData);

						getShell().pack();
					}
				});
			}
		});

		tree.addListener(SWT.Expand, new Listener() {
			public void handleEvent(Event event) {

				Display display = getShell().getDisplay();
				// Deferred the same way, so the measured height includes the newly shown child
				// rows.
				display.asyncExec(new Runnable() {
					public void run() {
						if (isDisposed()) {
							return;
						}

						// Allow the UI to expand to show all of the user's
						// details after
						// expanding the visual tree.
						GridData trGridData = new GridData();
						trGridData.grabExcessVerticalSpace = true;
						// The height hint becomes the tree's full preferred height, so every child
						// row is visible without scrolling.
						trGridData.heightHint = tree.computeSize(SWT.DEFAULT,
								SWT.DEFAULT).y;
						tree.setLayoutData(trGridData);

						getShell().pack();
					}
				});
			}
		});

		rootItem.setText(COLUMN_LABEL, _msgDetails);

		return tree;
	}

	/**
	 * Adds a child under the tree's current top item, which is the root row as long as the tree is
	 * not scrolled, with the label in column 1.
	 */
	public TreeItem createDetail(Tree tree, String detail, boolean waitingMessage) {
		TreeItem item = new TreeItem(tree.getTopItem(), SWT.NONE);
		item.setText(COLUMN_LABEL, detail);

		// Column 2 shows the waiting text until updateDetail replaces it.
		if (waitingMessage) {
			item.setText(COLUMN_VALUE, Messages.video_stats_waiting);
		}
		_copyToClipboardItems.add(item);
		return item;
	}

	/**
	 * Writes into column 2, the first value column of a tree from createDetails.
	 */
	public void updateDetail(TreeItem item, String text) {	
		item.setText(COLUMN_VALUE, text);		
	}
	
	/**
	 * Writes into any column; the index must be within the tree's columns.
	 */
	public void updateDetail(TreeItem item, int column, String text) {	
		item.setText(column, text);		
	}
	
}
