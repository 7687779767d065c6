/*
 * Builds the participant area of a call window: a status strip that shows the
 * connected-participant count and the moderator name, plus a container holding the participant
 * list. Clicking the strip, or pressing Enter or Space on it, shows or hides that list. For video
 * calls the strip also hosts the remote and local video canvases, and the strip and container
 * share a vertical SashForm; for other calls both sit directly in the viewer with grid layout
 * data. The constructor builds everything through createContents, and dispose tears it down.
 * Whether dispose destroys the video canvases or hands them back to the call window for reuse
 * depends on preserveVideoCanvasesOnDispose, which must be called first. List visibility is
 * remembered per call ID in a static map, and floor-control menus open from column 5 of the
 * participant table through FloorControlListener and showFloorControlsMenu.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.device.VideoResolution;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.newParticipantList.ParticipantListNewViewPart;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Implements ICallParticipantsRenderer; getParticipantCanvas and getSelectedParticipant always
 * return null, and paint does nothing because drawing is done by ParticipantStatusCanvas.
 */
public class TableParticipantsRendererEx implements ICallParticipantsRenderer {

	final static String CNAME = TableParticipantsRendererEx.class.getName();
	/**
	 * Logger named after this class; conferenceLayout writes FINEST traces to it only when that
	 * level is enabled.
	 */
	final static Logger logger = Logger.getLogger(CNAME);

	private CallParticipantsViewerEx _viewer;

	/**
	 * table area's grid layout
	 */
	private GridLayout _gridLayout;

	/**
	 * participants table
	 */
	private CallParticipantTable _participantTable = null;

	/**
	 * status canvas above the table
	 */
	private ParticipantStatusCanvas _statusCanvas = null;

	/** keyboard/mouse listener */
	private FloorControlListener _controlListener = null;

	private FloorControlMenuManager _floorControlMenuManager;

	/**
	 * Height in pixels of the shelf bar drawn in the status strip. It is a float because the
	 * text-centering arithmetic in paint rounds a float difference before casting back to int.
	 */
	private static final float SHELF_BAR_HEIGHT = 23;
	private static final boolean DEBUG = false; // Set this to true enable
												// drawing of red rectangles
												// around sections of UI

	private Menu _menu;

	private Composite _container;
	private SashForm _videoSashForm = null;

	/**
	 * Set through preserveVideoCanvasesOnDispose and read only by dispose; when true, the video
	 * canvases are stored on the call window instead of being disposed.
	 */
	private boolean _preserveVideo = false;
	/**
	 * Becomes true about three seconds after the first computeSize of a video status canvas. From
	 * then on, computeSize simply reports the current client area.
	 */
	private boolean _videoCanvasSizeInitialised = false;
	/**
	 * Ensures the delayed timer that sets _videoCanvasSizeInitialised is scheduled only once per
	 * renderer.
	 */
	private boolean _videoInitRunFlag = false;
	/**
	 * Set when conferenceLayout manages to reparent an existing remote video canvas; computeSize
	 * then sizes itself from that canvas while the shell is not maximized.
	 */
	private boolean _reusingVideoCanvas = false;

	// sub-QCIF canvas size used as the minimum video size
	private static final int SQCIF_WIDTH = 128;
	private static final int SQCIF_HEIGHT = 96;

	/**
	 * Minimum height in pixels of the participant container in the non-video layout, and also its
	 * initial height hint.
	 */
	private int _defaultTableHeight = 100;

	ParticipantListNewViewPart _newPartList;
	/**
	 * Static, so it is shared by every renderer: a renderer rebuilt for the same call ID restores
	 * the list visibility the user last chose.
	 */
	private static Map<String, Boolean> callIDToShowCanvasState = new HashMap<String, Boolean>();

	/**
	 * Builds all widgets immediately, so the viewer must already have a call window;
	 * createContents dereferences getCallWindow() without a null check.
	 */
	public TableParticipantsRendererEx(CallParticipantsViewerEx viewer) {
		_viewer = viewer;
		createContents();
	}

	public TableParticipantsRendererEx(CallParticipantsViewerEx viewer,
			VideoResolution resolution) {
		this(viewer);
	}

	/**
	 * Returns the stored visibility for the current call. It returns false when there is no call
	 * window, no call or no entry yet, so the list starts hidden the first time a call is shown.
	 */
	private boolean getParticipantListVisiblity() {
		if (_viewer.getCallWindow() != null
				&& _viewer.getCallWindow().getCall() != null) {
			String id = _viewer.getCallWindow().getCall().getId();
			if (callIDToShowCanvasState.get(id) != null)
				return (callIDToShowCanvasState.get(id)).booleanValue();
		}
		return false;
	}

	/**
	 * Records the visibility under the current call ID; when there is no call window or call,
	 * nothing is stored.
	 */
	private void updateParticipantListVisibility(boolean value) {
		if (_viewer.getCallWindow() != null
				&& _viewer.getCallWindow().getCall() != null) {
			String id = _viewer.getCallWindow().getCall().getId();
			callIDToShowCanvasState.put(id, Boolean.valueOf(value));
		}
	}

	/**
	 * Create the contents of the Participants table and supporting widgets
	 */
	private void createContents() {
		// main composite contains the status canvas (which shows participant
		// names and icons)
		// and the participant composite (which shows the list of participants
		// on a call)

		FillLayout fillLayout = new FillLayout();
		fillLayout.marginHeight = 0;
		fillLayout.marginWidth = 0;

		// A null resolution means the call has no video, which selects the second, non-video
		// layout below.
		VideoResolution videoResolution = getVideoResolution();

		// for video calls, place the status canvas and the container for the
		// participants list in a sash form
		if (videoResolution != null) {
			_videoSashForm = new SashForm(_viewer, SWT.VERTICAL) {

				private Point _initialSize;
				private boolean _sizeInitialized;

				{
					// for 720p horizontal=5*1280/4, vertical=5*720/4
					_initialSize = new Point(5 * videoResolution.getWidth() / 4, 5
							* videoResolution.getHeight() / 4);
					_sizeInitialized = false;
				}

				// Ignores both hints and reports the current client area, so the sash form never
				// asks its parent for more room than it already has.
				@Override
				public Point computeSize(int wHint, int hHint, boolean changed) {
					// always report the current client area as the preferred size
					return new Point(getClientArea().width, getClientArea().height);
				}

			};

			_videoSashForm.setBackground(ColorCache.getCachedColor("BORDER"));
			_videoSashForm.setSashWidth(3);
			_videoSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			// status canvas; draws "{x} participants" and "{name} is moderator"
			// labels and displays video canvases
			_statusCanvas = new ParticipantStatusCanvas(_videoSashForm, SWT.FILL,
					_viewer.getCallWindow(), videoResolution);

			// Second child of the sash, below the status canvas. The later setWeights {4, 2} gives
			// the status canvas two thirds of the height and the container one third, e.g. 400 and
			// 200 pixels of a 600-pixel sash. Its visibility is restored from the per-call map.
			_container = new Composite(_videoSashForm, SWT.NONE);
			_container.setVisible(getParticipantListVisiblity());

			// initial "weights" specified for the sash forms child controls.
			_videoSashForm.setWeights(new int[] { 4, 2 });

		} else {
			// status canvas; draws "{x} participants" and "{name} is moderator"
			// labels and displays video canvases
			_statusCanvas = new ParticipantStatusCanvas(_viewer, SWT.FILL,
					_viewer.getCallWindow(), null);
			// The non-video status strip spans the full width but does not grab vertical space;
			// its height is fixed at SHELF_BAR_HEIGHT (23 pixels).
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			if (_viewer.getCallWindow().isConferenceCall())
				gridData.heightHint = (int) SHELF_BAR_HEIGHT;
			else
				gridData.heightHint = (int) SHELF_BAR_HEIGHT;
			_statusCanvas.setLayoutData(gridData);

			// container is within main composite and contains the participants
			// table & it's buttons etc
			_container = new Composite(_viewer, SWT.NONE) {
				// One-shot flags for the container's computeSize: the first marks that the initial
				// width decision has been made, the second that the minimum height no longer needs
				// enforcing.
				private boolean _initiallySized = false;
				private boolean _minHeightReached = false;

				// Until _newPartList exists (during construction) the default computation is used.
				// Afterward the height hint is the viewer height minus the status strip; e.g. a
				// 300-pixel viewer minus 23 gives 277. While that stays below _defaultTableHeight
				// (say 67), 100 is returned instead. The first time it reaches 100 or more,
				// _minHeightReached is set. On every later call the width hint follows the viewer
				// width.
				@Override
				public Point computeSize(int wHint, int hHint, boolean changed) {
					if (_newPartList != null) {
						int statusCanvasHeight = _statusCanvas.getBounds().height;

						// available screen height
						int availableHeight = _viewer.getBounds().height - statusCanvasHeight;

						// keep the parent composite as wide as it's parent
						int parentWidth = _viewer.getBounds().width;

						int nameWidth = _newPartList.getMainComposite().computeSize(-1, -1).x;

						// initialise the participant list to full width of the
						// container
						hHint = availableHeight;
						// Only on the first sizing: if the viewer is no wider than the list's
						// natural width, the list's width wins; otherwise the incoming width hint
						// is kept.
						if (!_initiallySized) {
							if (parentWidth <= nameWidth)
								wHint = nameWidth;
							_initiallySized = true;
						}

						// prevent the participant list from shrinking below a
						// minimum height
						if (!_minHeightReached) {
							if (availableHeight < _defaultTableHeight)
								hHint = _defaultTableHeight;
							else
								_minHeightReached = true;
						}

						// set the width of the participant list to the width of
						// the container
						else if (_initiallySized)
							wHint = parentWidth;
					}

					return super.computeSize(wHint, hHint, changed);
				}

			};

			// Fills both directions, starting at _defaultTableHeight; the anonymous computeSize
			// above then adjusts the actual hints.
			GridData gridData1 = new GridData(GridData.FILL_BOTH);
			gridData1.horizontalAlignment = GridData.FILL;
			gridData1.heightHint = _defaultTableHeight;

			_container.setLayoutData(gridData1);
		}

		// set accessible name for status Canvas
		_statusCanvas.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			// Screen readers get the participant-count message and the moderator message joined by
			// a comma, the same two strings paint draws.
			public void getName(AccessibleEvent e) {
				e.result = new StringBuilder().append(getParticipantsText()).append(", ")
						.append(getModeratorText()).toString();
			}
		});

		// handle key down events on clip area
		_statusCanvas.addListener(SWT.KeyDown, new Listener() {
			public void handleEvent(Event event) {
				// Only Enter and Space toggle the list; every other key is ignored.
				if (event.keyCode != SWT.CR && event.character != SWT.SPACE)
					return;
				if (_container != null && !_container.isDisposed()) {
					// Toggles the list and stores the new state, so a renderer rebuilt for this
					// call keeps the user's choice.
					_container.setVisible(!_container.isVisible());
					updateParticipantListVisibility(_container.isVisible());

					Shell shell = _viewer.getCallWindow().getShell();
					// The shell grows by half its height when the list appears and shrinks by a
					// third when it hides. For example, 600 becomes 900 on show, and 900 returns
					// to 600 on hide, because 900/3 = 300.
					Rectangle size = shell.getBounds();

					// expand or contract the shell
					int diff = (_container.isVisible()) ? (size.height / 2)
							: (-(size.height / 3));

					// Captured before the resizing and packing below change the shell size, so the
					// maximized or full-screen state can be put back afterward.
					boolean wasMax = _viewer.getCallWindow().isShellMaximized();
					// Applying a size one pixel narrower, then layout and pack, makes the shell
					// recompute its children with the container's new visibility before the final
					// size is set.
					shell.setSize(size.width - 1, size.height);
					shell.layout(true);
					shell.pack();
					shell.redraw();
					// restore the maximized (full screen on Mac) state
					shell.setSize(size.width, size.height + diff);
					// A previously maximized shell is restored with full screen on Mac and with
					// maximize elsewhere.
					if (wasMax) {
						if (TelephonyCoreUtil.isMac())
							_viewer.getCallWindow().getShell().setFullScreen(true);
						else
							_viewer.getCallWindow().getShell().setMaximized(true);
					}
					shell.layout(true);
					shell.pack();
					shell.redraw();
				}
			}
		});

		// handle mouse down events on clip area
		_statusCanvas.addListener(SWT.MouseDown, new Listener() {
			// Same toggle as the Enter/Space handler, but it fires for any mouse button anywhere
			// on the strip.
			public void handleEvent(Event event) {
				if (_container != null && !_container.isDisposed()) {
					_container.setVisible(!_container.isVisible());
					updateParticipantListVisibility(_container.isVisible());

					Shell shell = _viewer.getCallWindow().getShell();
					Rectangle size = shell.getBounds();

					// expand or contract the shell on a mouse down
					int diff = (_container.isVisible()) ? (size.height / 2)
							: (-(size.height / 3));

					boolean wasMax = _viewer.getCallWindow().isShellMaximized();
					shell.setSize(size.width - 1, size.height);
					shell.layout(true);
					shell.pack();
					shell.redraw();
					// restore the maximized (full screen on Mac) state
					shell.setSize(size.width, size.height + diff);
					if (wasMax) {
						if (TelephonyCoreUtil.isMac())
							_viewer.getCallWindow().getShell().setFullScreen(true);
						else
							_viewer.getCallWindow().getShell().setMaximized(true);
					}
					shell.layout(true);
					shell.pack();
					shell.redraw();
				}
			}
		});

		// draw a focus rectangle when the status canvas gains focus
		_statusCanvas.addListener(SWT.FocusIn, new Listener() {
			// Draws the focus rectangle directly with a short-lived GC instead of inside the paint
			// listener, so the next repaint erases it; FocusOut relies on that by just redrawing.
			public void handleEvent(Event event) {
				GC gc = new GC(_statusCanvas);
				gc.setForeground(_statusCanvas.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
				gc.drawFocus(0, 0,
						_statusCanvas.getClientArea().width,
						_statusCanvas.getClientArea().height);
				gc.dispose();
			}
		});

		_statusCanvas.addListener(SWT.FocusOut, new Listener() {
			public void handleEvent(Event event) {
				_statusCanvas.redraw();
			}
		});

		// Setting doit to true lets these keys perform their normal traversal, such as Tab moving
		// focus off the strip; other traversal details are left unchanged.
		_statusCanvas.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event event) {
				switch (event.detail) {
				case SWT.TRAVERSE_ESCAPE:
				case SWT.TRAVERSE_RETURN:
				case SWT.TRAVERSE_TAB_NEXT:
				case SWT.TRAVERSE_TAB_PREVIOUS:
				case SWT.TRAVERSE_PAGE_NEXT:
				case SWT.TRAVERSE_PAGE_PREVIOUS:
					event.doit = true;
					break;
				}
			}
		});

		// FillLayout with zero margins, so the participant list view fills the container
		// completely.
		_container.setLayout(fillLayout);

		// Once this is assigned, the non-video container's computeSize switches from the default
		// sizing to its height and width rules.
		_newPartList = new ParticipantListNewViewPart(_container, _viewer, _statusCanvas);

		// add keyboard/mouse listener
		ParticipantInternal localParticipant = _viewer.getCallWindow().getHelper()
				.getLocalParticipant();
		// The table listener is attached only when a table exists and the local participant is the
		// moderator of a conference call.
		if (_participantTable != null) {
			if (localParticipant != null && localParticipant.isModerator()
					&& _viewer.getCallWindow().isConferenceCall()) {
				_controlListener = new FloorControlListener();
				_participantTable.getTable().addListener(SWT.MouseDown,
						_controlListener);
				_participantTable.getTableCursor().addListener(SWT.KeyDown,
						_controlListener);
				_participantTable.setControlListener(_controlListener);
			}
		}

		// Column 5 is the floor-control column. It is disposed when the local user is not
		// moderator, the call is not a conference, or the local participant is disconnected and
		// not connected.
		boolean hideColumn = false;
		boolean conferenceCall = _viewer.getCallWindow().isConferenceCall();
		if (localParticipant != null) {
			if (_participantTable != null) {
				if (!localParticipant.isModerator() || !conferenceCall
						|| (!localParticipant.isConnected() && localParticipant.isDisconnected())) {
					// hide the floor control column when floor control is not
					// available
					TableColumn column = _participantTable
							.getTable().getColumn(5);
					if (column != null) {
						column.dispose(); // hide the last column
						hideColumn = true;
					}
				}
			}
		}

		if (_participantTable != null && !hideColumn) {
			_controlListener = new FloorControlListener();
			_participantTable.getTable().addListener(SWT.MouseDown,
					_controlListener);
			_participantTable.getTableCursor().addListener(SWT.KeyDown,
					_controlListener);
			_participantTable.setControlListener(_controlListener);
		}

		// Fills the table with every participant currently known to the call helper.
		if (_participantTable != null)
			// add internal participant to the table
			_participantTable.add(_viewer.getCallWindow().getHelper()
					.getParticipants());

		// A single column with no spacing or margins; getLayout hands this layout to the caller.
		_gridLayout = new GridLayout();
		_gridLayout.numColumns = 1;
		_gridLayout.horizontalSpacing = 0;
		_gridLayout.verticalSpacing = 0;
		_gridLayout.marginWidth = 0;
		_gridLayout.marginHeight = 0;

		// Painting on the viewer stays disabled until dispose calls enablepainting.
		_viewer.disablepainting();
	}

	/**
	 * Binds the helper's connected-participant count into the localized participant-count message.
	 */
	private String getParticipantsText() {
		// get the current participant count
		int participantCount = _viewer.getCallWindow().getHelper()
				.getConnectedParticipantCount();

		// calculate the text to be displayed in the status bar
		return Messages.bind(Messages.participant_count,
				participantCount);
	}

	/**
	 * Starts from the moderator message with an empty name. Only on conference calls is it
	 * replaced, using the display name of the first participant flagged as moderator, so the
	 * result is never null.
	 */
	private String getModeratorText() {
		ICallWindow callWindow = _viewer.getCallWindow();
		String moderatorText = Messages.bind(Messages.moderator_is, "");
		if (callWindow.isConferenceCall()) {
			ParticipantInternal[] participants = callWindow.getHelper()
					.getParticipants();
			for (int n = 0; n < participants.length; ++n) {
				if (participants[n].isModerator()) {
					// get moderator
					String moderatorName = participants[n].getPerson()
							.getDisplayName();
					moderatorText = Messages.bind(Messages.moderator_is,
							moderatorName);
					break;
				}
			}
		}

		return moderatorText;
	}

	/**
	 * Teardown runs in order: table listeners and table first, then the video canvases, then the
	 * status strip, container, menu and sash. The video canvases must be handled before
	 * _statusCanvas.dispose(). The remote canvas is a child of the status canvas and the local one
	 * a child of the remote, so disposing the parent would dispose them too.
	 */
	public void dispose() {
		if (_participantTable != null) {
			if (_controlListener != null) {
				_participantTable.getTable().removeListener(SWT.MouseDown,
						_controlListener);
				_participantTable.getTableCursor().removeListener(
						SWT.KeyDown, _controlListener);
				_participantTable.setControlListener(null);
			}
			_participantTable.removeAll();
			_participantTable.getTableViewer().getControl().dispose();
			_participantTable = null;
		}
		if (_statusCanvas != null && !_statusCanvas.isDisposed()) {
			if (_preserveVideo) {
				ICallWindow callWindow = _viewer.getCallWindow();
				// Storing the canvases is skipped when the shell is already gone.
				if (!callWindow.getShell().isDisposed())
					callWindow.storeVideoCanvasesForReuse();
			} else {
				Canvas videoViewCanvas = _viewer.getCallWindow()
						.getLocalVideoCanvas();
				if (videoViewCanvas != null && !videoViewCanvas.isDisposed())
					videoViewCanvas.dispose();

				videoViewCanvas = _viewer.getCallWindow().getRemoteVideoCanvas();
				if (videoViewCanvas != null && !videoViewCanvas.isDisposed())
					videoViewCanvas.dispose();

				// Clears the call window's references, so it holds no disposed canvases and the
				// next conferenceLayout creates fresh ones.
				_viewer.getCallWindow().setLocalVideoCanvas(null);
				_viewer.getCallWindow().setRemoteVideoCanvas(null);
			}
			_statusCanvas.dispose();

			_statusCanvas = null;
		}

		if (_container != null && !_container.isDisposed()) {
			_container.dispose();
			_container = null;
		}

		// Re-enables the painting that createContents disabled at the end.
		_viewer.enablepainting();

		if (_menu != null && !_menu.isDisposed()) {
			_menu.dispose();
			_menu = null;
		}

		if (_videoSashForm != null && !_videoSashForm.isDisposed()) {
			_videoSashForm.dispose();
			_videoSashForm = null;
		}

		_gridLayout = null;
		// After this the renderer cannot be reused; any method that reaches _viewer would fail.
		_viewer = null;
	}

	/**
	 * Only takes effect if called before dispose, which reads the flag.
	 */
	public void preserveVideoCanvasesOnDispose(boolean preserveVideo) {
		_preserveVideo = preserveVideo;
	}

	/*-------------------Implemented methods ------------------------------------------*/

	public Layout getLayout() {
		// Returns null after dispose.
		return _gridLayout;
	}

	public CallParticipantCanvas getParticipantCanvas(String id) {
		return null;
	}

	public ParticipantStatusCanvas getParticipantStatusCanvas() {
		return _statusCanvas;
	}

	public ParticipantInternal getSelectedParticipant() {
		return null;
	}

	/**
	 * Any non-null array is supported, including an empty one.
	 */
	public boolean isSupported(ParticipantInternal[] participants) {
		if (participants != null)
			return true;
		return false;
	}

	/**
	 * Not supported while the call window is in image view.
	 */
	public boolean isSupportedOnGoingCall() {
		if (_viewer.getCallWindow().isImageView())
			return false;
		return true;
	}

	public void paint(GC gc) {
	}

	/*------------------- End Implemented methods ------------------------------------------*/

	private boolean tableContainsPerson(Person person) {
		// Matches by person ID, skipping items that are not Person instances. It returns false
		// when there is no table.
		if (_participantTable != null && _participantTable.getItems() != null) {
			Object[] arrayOfParticipants = _participantTable.getItems();

			for (int i = 0; i < arrayOfParticipants.length; i++) {
				if (arrayOfParticipants[i] instanceof Person) {
					Person tmp = (Person) arrayOfParticipants[i];
					if (tmp.getId().equals(person.getId()))
						return true;
				}
			}
		}

		return false;
	}

	/**
	 * Adds the participant only when no table row already has the same person ID. Without a table
	 * the check is always false, so the participant always goes to _newPartList. The status strip
	 * is redrawn in every case so its count stays current.
	 */
	public void participantAdded(ParticipantInternal cParticipant) {
		if (tableContainsPerson(cParticipant.getPerson()) == false) {
			if (_participantTable != null)
				_participantTable.add(cParticipant);
			_newPartList.addParticipant(cParticipant);
		}

		if (_statusCanvas != null)
			_statusCanvas.redraw();
	}

	// default text for the accessible name will be shown
	public String getAccessibleText() {
		return "";
	}

	/**
	 * Inner (non-static) class: it reads and writes the renderer's fields, such as _container, the
	 * video-size flags and _statusCanvas, and calls its message helpers.
	 */
	public class ParticipantStatusCanvas extends Canvas {

		private final ICallWindow _callWindow;
		private final boolean _hasVideo;
		private String _moderatorParticipantName = null;
		private int _numOfConnectedParticipants;

		public ParticipantStatusCanvas(Composite parent, final int style,
				ICallWindow callWindow, VideoResolution resolution) {
			super(parent, style);
			FontColorUtils.populateAllCaches();

			_callWindow = callWindow;
			// A non-null resolution makes this a video strip: conferenceLayout creates or reuses
			// the video canvases, and computeSize switches to video sizing.
			_hasVideo = resolution != null;

            if (_hasVideo) {
            	conferenceLayout();
			}

			// The call resolves to this class's private paint(GC), not to the renderer's empty
			// paint.
			addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent event) {
					paint(event.gc);
				}
			});

		}

		/**
		 * creates the video canvases for a call and reparents existing video canvases if possible
		 */
		private void conferenceLayout() {   
			boolean IsFineLogable = logger.isLoggable(Level.FINEST);
			boolean needRemote = true;
			
			// SWT's setParent returns false where the platform cannot reparent a control; in that
			// case a new remote canvas is created instead.
			if (_callWindow.getRemoteVideoCanvas() != null && !_callWindow.getRemoteVideoCanvas().isDisposed()) {
				if (_callWindow.getRemoteVideoCanvas().setParent(this)) {
					needRemote = false;
					_reusingVideoCanvas = true;
					if(IsFineLogable)
						logger.logp(Level.FINEST, CNAME, "ParticipantStatusCanvas.conferenceLayout(VideoResolution)", "reusing existing remote video canvas for nway video call");
				}
				else {
					if(IsFineLogable)
						logger.logp(Level.FINEST, CNAME, "ParticipantStatusCanvas.conferenceLayout(VideoResolution)", "OS does not allow resusing video canvas, creating new remote video cnavas");
				}
			} 
			if (needRemote) {
				// A new remote canvas becomes a child of this status strip.
				_callWindow.setRemoteVideoCanvas(new CallParticipantVideoCanvas(this, 33554432, _callWindow));
				if(IsFineLogable)
					logger.logp(Level.FINEST, CNAME, "ParticipantStatusCanvas.conferenceLayout(VideoResolution)", "creating new remote video canvas for nway video call");
			}

			boolean needLocal = true;
			if (_callWindow.getLocalVideoCanvas() != null && !_callWindow.getLocalVideoCanvas().isDisposed()) {
				// The local canvas goes inside the remote canvas so it overlays the remote
				// picture. The remote canvas must therefore exist first, which is why it is
				// handled above.
				if (_callWindow.getLocalVideoCanvas().setParent(_callWindow.getRemoteVideoCanvas())) {
					needLocal = false;
					if(IsFineLogable)
						logger.logp(Level.FINEST, CNAME, "ParticipantStatusCanvas.conferenceLayout(VideoResolution)", "reusing existing local video canvas for nway video call");
				}
				else {
					if(IsFineLogable)
						logger.logp(Level.FINEST, CNAME, "ParticipantStatusCanvas.conferenceLayout(VideoResolution)", "OS does not allow resusing video canvas, creating new local video cnavas");
				}
			}
			if (needLocal) {
				_callWindow.setLocalVideoCanvas(new CallParticipantVideoCanvas(_callWindow.getRemoteVideoCanvas(), 33554432, _callWindow));
				if(IsFineLogable)
					logger.logp(Level.FINEST, CNAME, "ParticipantStatusCanvas.conferenceLayout(VideoResolution)", "creating new local video canvas for nway video call");
			}

			if (_callWindow.getLocalVideoCanvas() != null) {
                _callWindow.isVideoCameraAvailable();
			}

			// Re-runs layout on every resize so both video canvases follow the strip's size.
			addControlListener(new ControlAdapter() {
				public void controlResized(ControlEvent event) {
					_statusCanvas.layout();
				}
			});

			// The remote canvas's parent, which is this strip after the steps above, gets the
			// video background colour seen around the picture.
			_callWindow.getRemoteVideoCanvas()
					.getParent()
					.setBackground(
							ColorCache.getCachedColor("PARTICIPANT_VIDEO_VIEW_BACKGROUND"));

			// Performs the initial placement of the video canvases.
			layout();
		}

		/**
		 * Video strips size in three stages. Once _videoCanvasSizeInitialised is set, they report
		 * the client area. While reusing a canvas in a non-maximized shell, they report that
		 * canvas's size plus margin. Otherwise they report the call's resolution plus margin.
		 */
		@Override
		public Point computeSize(int wHint, int hHint, boolean changed) {
			if (_hasVideo) {
				if(_videoCanvasSizeInitialised)
					return new Point(getClientArea().width, getClientArea().height);

				if(!_videoInitRunFlag)
				{
					// mark the video canvas size as initialised after a delay
				 
					final Display display = _callWindow.getShell().getDisplay();
					// The three-second timer starts only after the events already queued have run;
					// until it fires, the size below is reported.
					display.asyncExec(new Runnable() {
						public void run() {
							display.timerExec(3000, new Runnable() {
								public void run() {
									_videoCanvasSizeInitialised = true;
								}
							});
						}
					});
					_videoInitRunFlag = true;
				}
				
				// e.g. a reused remote canvas with a 640x360 client area gives 640 by 360+20+4 =
				// 384.
				if(_reusingVideoCanvas && !_callWindow.isShellMaximized())
				{
					return new Point(_callWindow.getRemoteVideoCanvas().getClientArea().width, _callWindow.getRemoteVideoCanvas().getClientArea().height+getTopMargin()+4);
				}
				
				// e.g. a 1280x720 call gives 1280x744, reserving the 20-pixel top margin plus 4.
				VideoResolution res = getVideoResolution();
				return new Point(res.getWidth(), res.getHeight()+getTopMargin() + 4);
				
			}
			return super.computeSize(wHint, hHint, changed);
		}

		/**
		 * Worked case: bounds 800x600 leave an available area of 800x575 after the 25-pixel top
		 * reserve. At 1280x720, newWidth is 800 and newHeight is 720*800/1280 = 450, which fits.
		 * The remote canvas gets 800x575 at 0,0. The local canvas, when not maximized, is
		 * 0.16*800+59 = 187 by 0.15*450+45 = 112 at x 4, y 450-112-4 = 334. Maximized, it is
		 * 230x172.
		 */
		@Override
		public void layout() {
			VideoResolution videoResolution = getVideoResolution();

			// only lay out when both video canvases are available
			if (videoResolution != null && _callWindow != null
					&& _callWindow.getRemoteVideoCanvas() != null
					&& !_callWindow.getRemoteVideoCanvas().isDisposed()
					&& _callWindow.getLocalVideoCanvas() != null
					&& !_callWindow.getLocalVideoCanvas().isDisposed()) {

				boolean isMax = _callWindow.isShellMaximized();

				int resWidth = videoResolution.getWidth();
				int resHeight = videoResolution.getHeight();

				Rectangle availableArea = getBounds();
				availableArea.height -= (getTopMargin() + 5); // for shelf bar
																// and
																// text;
				availableArea.y += (getTopMargin() + 5); // for shelf bar and
															// text

				int newWidth = 0, newHeight = 0;

				// mantain aspect ratio
				if (availableArea.width > SQCIF_WIDTH && availableArea.height > SQCIF_HEIGHT) {
					// matain aspect ratio
					newWidth = availableArea.width;
					// When the width-limited height overflows, the height becomes the limit and
					// the width is scaled from it.
					newHeight = (resHeight * newWidth) / resWidth;
					if (newHeight > availableArea.height) {
						newHeight = availableArea.height;
						newWidth = (resWidth * newHeight) / resHeight;
					}

				} else {
					// set canvas size to sub-QCIF
					newHeight = SQCIF_HEIGHT;
					// At or below sub-QCIF size, the height is pinned to 96 and the width keeps
					// the aspect ratio, e.g. 1280*96/720 = 170.
					newWidth = (resWidth * newHeight) / resHeight;
				}

				Rectangle newBounds = new Rectangle(0, 0, availableArea.width,
						availableArea.height);
				// The remote canvas always takes the whole available area; newWidth and newHeight
				// only size and place the local overlay.
				_callWindow.getRemoteVideoCanvas().setBounds(newBounds);

				// local video canvas: a fixed size when maximized, otherwise a
				// fraction of the computed video size plus padding (59 on
				// width, 45 on height)
				int localWidth = isMax ? (int) (SQCIF_WIDTH * 1.8)
						: (int) ((0.16 * newWidth) + 59);
				int localHeight = isMax ? (int) (SQCIF_HEIGHT * 1.8)
						: (int) ((0.15 * newHeight) + 45);
				_callWindow.getLocalVideoCanvas().setBounds(4, newHeight - localHeight - 4,
						localWidth, localHeight);
				_callWindow.getLocalVideoCanvas().moveBelow(null);	
			}

		}

		/**
		 * Reserved height above the video: layout adds 5 to it and computeSize adds 4.
		 */
		private int getTopMargin() {
			if (_callWindow.isConferenceCall())
				return 20;
			else
				return 20;
		}

		/**
		 * Paints ParticipantStatusCanvas base on its current props
		 */
		private void paint(GC gc) {
			// Draws the shelf bar below the video, if any: two border lines, a filled band, an
			// expand or collapse icon, the count text, the moderator text and a bottom border
			// line. The GC's font and colours are restored at the end.
			Image button = null;

			// get the moderator name
			String moderatorText = getModeratorText();
			String participantsText = getParticipantsText();

			// get the current canvas details
			Font previousFont = gc.getFont();
			Color previousForeColor = gc.getForeground();
			Color previousBackColor = gc.getBackground();

			int x = 0, x2;

			int clipCanvasWidth = getClientArea().width;
			int tableWidth = getBounds().width;

			int canvastop = 0;
			// Without a remote canvas, the bar is drawn at the top. With one, the bar starts at
			// the canvas's bottom, unless the parent has room for more than two bars below it. For
			// example, with parent 600 and canvas 400, 446 is less than 600, so the bar moves to
			// 600-46 = 554.
			if (_callWindow.getRemoteVideoCanvas() != null
					&& !_callWindow.getRemoteVideoCanvas().isDisposed()
					&& _callWindow.getRemoteVideoCanvas().getBounds() != null) {
				canvastop = _callWindow.getRemoteVideoCanvas().getBounds().height;

				int parentHeight = _callWindow.getRemoteVideoCanvas().getParent()
						.getBounds().height;
				float value = 23 + canvastop;
				if (value + 23 < parentHeight)
					canvastop = (parentHeight - 23 - 23);
			}

			int offset = 0;
			// adjust the offset so that the moderator text is aligned with the
			// bottom of the shelf bar
			if (moderatorText != null) {
				gc.setFont(FontCache.getCachedFont("TABLE_VIEW_MODERATOR_NAME_FONT"));
				Point point = gc.textExtent(moderatorText);

				offset = (int) (SHELF_BAR_HEIGHT - Math
						.round(SHELF_BAR_HEIGHT - point.y) / 2)
						- point.y;
			}

			gc.setFont(FontCache.getCachedFont("TABLE_VIEW_PARTICIPANTS_NUMBER_FONT"));

			// align the participant count text with the bottom of the shelf bar
			int participantsTextHeight = gc.textExtent(participantsText).y;
			// Vertical text offset within the bar: for text 15 pixels high, round(23-15)/2 = 4 and
			// (23-4)-15 = 4, so the count text is drawn 4 pixels below the bar top.
			int offset1 = ((int) SHELF_BAR_HEIGHT - Math
					.round(SHELF_BAR_HEIGHT
							- participantsTextHeight) / 2)
					- participantsTextHeight;

			int shelfBarBottom = canvastop + (int) SHELF_BAR_HEIGHT;
			int headerBottom = shelfBarBottom + (int) SHELF_BAR_HEIGHT;

			int textTop = shelfBarBottom + offset;

			// draw the border lines above the shelf bar
			gc.setForeground(ColorCache.getCachedColor("BORDER"));
			// Two border lines, in different colours, separate the video area from the bar.
			gc.drawLine(0, canvastop, tableWidth, canvastop);
			gc.setForeground(ColorCache.getCachedColor("BORDER2_PARTICIPANT_LIST"));

			gc.drawLine(0, canvastop + 1, tableWidth, canvastop + 1);

			// clip canvas with solid background color
			gc.setBackground(ColorCache.getCachedColor("BACKGROUND_STATUS_PARTICIPANT_LIST"));

			gc.fillRectangle(0, canvastop + 1 + 1, clipCanvasWidth, shelfBarBottom - 2);

			// draw the state of the container i.e. ST9 group expand or group
			// collapse
			button = _container.isVisible() ? ImageUtils
					.getImage("images/oneUI/ST9_group_expand.png") : ImageUtils
					.getImage("images/oneUI/ST9_group_close.png");

			// The icon follows the container's visibility; it is drawn 6 pixels from the left and
			// 5 pixels below the text offset.
			int buttonTop = canvastop;
			int buttonLeft = 3;
			gc.drawImage(button, 0 + buttonLeft + 3, buttonTop + offset1 + 5);

			// draw text
			gc.setFont(FontCache.getCachedFont("TABLE_VIEW_PARTICIPANTS_NUMBER_FONT"));
			gc.setForeground(ColorCache.getCachedColor("TABLE_VIEW_PARTICIPANTS_NUMBER_COLOR"));
			// The count text starts at x 20, just right of the icon.
			gc.drawString(participantsText, x + 20, buttonTop + offset1, true);

			SwtUtils.usingHighContrast();

			if (moderatorText != null) {
				gc.setFont(FontCache.getCachedFont("TABLE_VIEW_MODERATOR_NAME_FONT"));
				gc.setForeground(ColorCache.getCachedColor("TABLE_VIEW_MODERATOR_NAME_COLOR"));
				// The moderator text starts 40 pixels past the count text's width, e.g. at 130
				// when the count is 90 pixels wide.
				x2 = x + 30 + gc.stringExtent(participantsText).x + 10;
				gc.drawString(moderatorText, x2, canvastop + offset1, true);
			}
			gc.setForeground(ColorCache.getCachedColor("BORDER_BOTTOM_PARTICIPANT_LIST"));
			// The bottom border is the last pixel row of the client area.
			gc.drawLine(0, getClientArea().y + getClientArea().height -1 , tableWidth, getClientArea().y + getClientArea().height -1 );

			// Restores the GC state captured at the start, so later users of this paint event's GC
			// see their original settings.
			gc.setFont(previousFont);
			gc.setForeground(previousForeColor);
			gc.setBackground(previousBackColor);

		}

		public String getModeratorParticipantName() {
			return _moderatorParticipantName;
		}

		public String getNumberOfConnectedParticipants() {
			return Integer.valueOf(_numOfConnectedParticipants).toString();
		}

	}

	/**
	 * Draws only when DEBUG is set to true; otherwise it does nothing.
	 */
	protected void drawRedRect(GC gc, Rectangle bounds) {
		if (DEBUG) {
			// To aid layout debugging draw an expanded red rectangle exactly
			// around the image
			gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_RED));
			int debugOffset = 2;
			Rectangle b = new Rectangle(bounds.x - debugOffset, bounds.y
					- debugOffset, bounds.width + debugOffset,
					bounds.height + debugOffset);
			gc.drawRectangle(b);
		}
	}

	/**
	 * Returns early unless the local participant is a connected moderator on a conference call;
	 * when there is no local participant, the menu is still shown. Any previous menu manager is
	 * disposed before a new one is built for this participant and call.
	 */
	public void showFloorControlsMenu(ParticipantInternal participant,
			Rectangle imageBound) {
		ParticipantInternal localParticipant = _viewer.getCallWindow().getHelper()
				.getLocalParticipant();
		if (localParticipant != null) {
			if (!_viewer.getCallWindow().isConferenceCall()
					|| (!localParticipant.isConnected() || !localParticipant.isModerator())) {
				return;
			}
		}

		String callID = _viewer.getCallWindow().getCallID();

		if (_floorControlMenuManager != null) {
			_floorControlMenuManager.dispose();
		}

		_floorControlMenuManager = new FloorControlMenuManager(
				participant, callID);
		// The new menu also becomes the container's context menu, replacing the previous one.
		_menu = _floorControlMenuManager.createContextMenu(_container);

		_container.setMenu(_menu);

		// Anchors the popup just below the icon bounds, converted from table to display
		// coordinates; this needs a non-null _participantTable.
		Point menuPoint = _participantTable.getTable().toDisplay(
				new Point(imageBound.x, imageBound.y + imageBound.height));
		_menu.setLocation(menuPoint.x, menuPoint.y);
		_menu.setVisible(true);

		// When the container goes away, the attached menu and the current menu manager are
		// disposed with it.
		_container.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				Menu menu = _container.getMenu();
				if (menu != null && !menu.isDisposed()) {
					menu.dispose();
					menu = null;
				}

				if (_floorControlMenuManager != null) {
					_floorControlMenuManager.dispose();
					_floorControlMenuManager = null;
				}
			}
		});

	}

	/*
	 * This class monitors the 'moderator' column and displays the floor control
	 * menu when the user presses the return key or the space bar or uses a
	 * mouse to click any of the icons in the column
	 */
	class FloorControlListener implements Listener {
		/**
		 * Enter or Space opens the menu only when the table cursor is on column 5; a mouse press
		 * opens it only when it falls inside that column's icon. The local user who is already
		 * moderator never gets the menu. Row data is expected to be a TableCallParticipant. The
		 * icon bounds are narrowed to 14 pixels wide, which sets both the click hit area and the
		 * menu anchor.
		 */
		public void handleEvent(Event event) {
			switch (event.type) {
			case SWT.KeyDown:
				if (event.keyCode == SWT.CR || event.character == SWT.SPACE) {
					if (_participantTable.getTableCursor().getColumn() == 5) {
						TableItem tableItem = _participantTable.getTableCursor().getRow();
						if (tableItem != null) {
							ParticipantInternal participant = ((TableCallParticipant) (tableItem
									.getData())).getCallParticipant();
							if (participant.isLocalUser()
									&& participant.isModerator())
								return;

							Rectangle imageBound = tableItem
									.getImageBounds(5);

							if (imageBound != null) {
								imageBound.width = 14;
								showFloorControlsMenu(participant, imageBound);
							}
						}
					}
				}
				break;

			case SWT.MouseDown: {
				Point mouseDownPoint = new Point(event.x, event.y);
				TableItem tableItem = _participantTable.getTable().getItem(mouseDownPoint);
				if (tableItem != null) {
					// first check to see if the moderator column is in focus
					// and being pressed on
					ParticipantInternal participant = ((TableCallParticipant) (tableItem
							.getData())).getCallParticipant();
					if (participant.isLocalUser() && participant.isModerator())
						return;

					Rectangle imageBound = tableItem
							.getImageBounds(5);
					if (imageBound != null) {
						imageBound.width = 14;
						// mouse point lies in the bounds of the image
						if (imageBound.contains(event.x, event.y))
							showFloorControlsMenu(participant, imageBound);
					}
				}
			}
				break;
			}
		}
	}

	public CallParticipantTable getCallParticipantTable() {
		return _participantTable;
	}

	public FloorControlMenuManager getFloorControlMenuManager() {
		return _floorControlMenuManager;
	}

	/**
	 * Return current video resolution of the call (null if not video call)
	 * 
	 * @return resolution of video call, or null if not a video call
	 */
	private VideoResolution getVideoResolution() {
		if (_viewer.getCallWindow().hasVideo())
			return TelephonyUtil.getVideoResolution(_viewer.getCallWindow().getCallID());
		else
			return null;
	}
}
