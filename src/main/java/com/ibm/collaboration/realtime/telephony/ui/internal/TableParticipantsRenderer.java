/*
 * Renders a call's participants as a table under a painted status strip, as the table-view
 * implementation of ICallParticipantsRenderer. Each constructor creates a ParticipantStatusCanvas
 * in the viewer and gives it a height hint. It then builds a fill-layout container holding a
 * ParticipantTable loaded with the call's current participants. The status canvas paints a
 * participant-count bar and, for conference calls, a moderator bar below it; given a video
 * resolution, it also places a remote video canvas under those bars. Later participants arrive
 * through participantAdded, and dispose tears down the table, canvas and container and turns back
 * on the viewer painting that createContainer turned off.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.device.VideoResolution;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;

public class TableParticipantsRenderer implements ICallParticipantsRenderer {

    private CallParticipantsViewerEx _viewer;
    /**
     * Single-column grid layout with no margins or spacing, built in createContainer and returned
     * by getLayout; null before that and after dispose.
     */
    private GridLayout _gridLayout;
    private ParticipantTable _participantTable;
    private Composite _container;
    private ParticipantStatusCanvas _statusCanvas;

    /**
     * Height in pixels of each status bar. It is a float so the label-centring arithmetic can
     * round it, and it is cast to int wherever it sizes or positions something.
     */
    private final static float SHELF_BAR_HEIGHT = 23.0f;
    private final static boolean DEBUG = false;

    /**
     * Status canvas for the participants table.
     */
    class ParticipantStatusCanvas extends Canvas {

        /**
         * Read on every paint for participants, moderator and conference state; it is assigned
         * before conferenceLayout runs, which depends on it.
         */
        private final ICallWindow _callWindow;

        /**
         * Constructs a <code>ParticipantStatusCanvas</code>
         *
         * @param parent Parent composite
         * @param style Style to apply to this control
         * @param callWindow Call window associated with this participant status info
         * @param videoResolution Resolution of the embedded video, or <code>null</code> for none
         */
        public ParticipantStatusCanvas(Composite parent, int style, ICallWindow callWindow,
                final VideoResolution videoResolution) {
            super(parent, style);

            // Fills the font and colour caches before paint looks up FontColorUtils keys in
            // FontCache and ColorCache.
            FontColorUtils.populateAllCaches();

            _callWindow = callWindow;

            // Only the renderer's video constructor passes a resolution; the plain constructor
            // passes null, so no video canvas is created.
            if (videoResolution != null) {
                conferenceLayout(videoResolution);
            }

            // Add a paint listener to handle the paint of this control.
            addPaintListener(new PaintListener() {
                public void paintControl(PaintEvent event) {
                    paint(event.gc);
                }
            });

        }

        /**
         * Creates the remote video canvas as a child of this status canvas and registers it on the
         * call window. It then centres the video horizontally below the status bars, using a grid
         * layout on this canvas. The left margin is half the space left after subtracting 6 and
         * the video width from the shell width: an 800-pixel shell with 640-pixel video gives (800
         * - 6 - 640) / 2 = 77. The top margin is 23 + 20 = 43.
         */
        private void conferenceLayout(VideoResolution videoResolution) {
            _callWindow.setRemoteVideoCanvas(new CallParticipantVideoCanvas(this, 33554432,
                    _callWindow));

            _callWindow.getRemoteVideoCanvas().getParent().setLayout(new GridLayout());

            _callWindow.getRemoteVideoCanvas().setBackground(
                    Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

            _callWindow.getRemoteVideoCanvas().getParent()
                    .setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

            GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);

            gd.widthHint = videoResolution.getWidth();
            gd.heightHint = videoResolution.getHeight();

            GridLayout layout = new GridLayout();
            layout.marginLeft = (_callWindow.getShell().getBounds().width
                    - 6 - videoResolution.getWidth()) / 2;

            // Leave room above the video for the status bar
            layout.marginTop = (int) SHELF_BAR_HEIGHT + 20;

            _callWindow.getRemoteVideoCanvas().getParent().setLayout(layout);

            _callWindow.getRemoteVideoCanvas().setLayoutData(gd);
            // Applies the new margins and size hint now rather than waiting for the next resize.
            _callWindow.getRemoteVideoCanvas().getParent().layout();
        }

        /**
         * Paints a gradient bar with the connected-participant count and separator lines under it.
         * Only for conference calls, it also paints a second gradient bar with the moderator's
         * name and its own separators. Both label heights are measured first, each in the font it
         * will be drawn in, so every vertical position is known before drawing starts.
         */
        private void paint(GC gc) {

            // Build the moderator label from the moderator's display name
            String moderatorLabel = "";
            // The first participant flagged as moderator names the label; if there is none, the
            // label stays empty and the moderator bar, when drawn, shows no text.
            ParticipantInternal[] participants = _callWindow.getHelper().getParticipants();
            for (int i = 0; i < participants.length; i++) {
                if (participants[i].isModerator()) {
                    String moderatorName = participants[i].getPerson().getDisplayName();
                    moderatorLabel = Messages.bind(Messages.moderator_is, moderatorName);
                    break;
                }
            }

            String participantCountLabel = Messages.bind(Messages.participant_count, _callWindow
                    .getHelper().getConnectedParticipantCount());

            // Save graphic context properties
            Font savedFont = gc.getFont();
            Color savedForeground = gc.getForeground();
            Color savedBackground = gc.getBackground();

            // The client area width bounds the gradient fills, while the full bounds width is used
            // for the border and separator lines.
            int width = getClientArea().width;
            int clientWidth = getBounds().width;

            gc.setFont(FontCache.getCachedFont(FontColorUtils.TABLE_VIEW_MODERATOR_NAME_FONT));
            int moderatorLabelHeight = gc.textExtent(moderatorLabel).y;

            gc.setFont(FontCache
                    .getCachedFont(FontColorUtils.TABLE_VIEW_PARTICIPANTS_NUMBER_FONT));
            int participantCountY = gc.textExtent(participantCountLabel).y;

            // Vertical alignment of the labels within their bars
            int participantCountLineY = (int) SHELF_BAR_HEIGHT;

            int moderatorLineY = (int) (participantCountLineY + SHELF_BAR_HEIGHT);

            // Centres each label in its bar: line Y minus half the spare height minus the text
            // height. For a 15-pixel count label, 23 - round(23 - 15) / 2 - 15 = 23 - 4 - 15 = 4;
            // for a 17-pixel moderator label, 46 - 6 / 2 - 17 = 26. The halving is integer
            // division of the rounded value, so an odd gap rounds down.
            int participantCountLabelY = participantCountLineY
                    - Math.round(SHELF_BAR_HEIGHT - participantCountY) / 2 - participantCountY;

            int moderatorLabelY = moderatorLineY
                    - Math.round(SHELF_BAR_HEIGHT - moderatorLabelHeight) / 2 - moderatorLabelHeight;

            // Paint the participant count text
            gc.setForeground(ColorCache.getCachedColor(FontColorUtils.BORDER));
            // Top border at y = 0; the count gradient then starts at y = 1 with height 21, so it
            // ends just above the separator lines.
            gc.drawLine(0, 0, clientWidth, 0);

            gc.setForeground(ColorCache.getCachedColor(FontColorUtils.TITLE_GRADIENT_TOP));
            gc.setBackground(ColorCache.getCachedColor(FontColorUtils.TITLE_GRADIENT_BOTTOM));
            int heightParticipant = (int) SHELF_BAR_HEIGHT - 2;
            gc.fillGradientRectangle(0, 1, width, heightParticipant, true);
            gc.setFont(FontCache.getCachedFont(FontColorUtils.TABLE_VIEW_PARTICIPANTS_NUMBER_FONT));
            gc.setForeground(ColorCache.getCachedColor(FontColorUtils.TABLE_VIEW_PARTICIPANTS_NUMBER_COLOR));
            drawRedRect(gc, new Rectangle(4, participantCountLabelY,
                    gc.textExtent(participantCountLabel).x, gc.textExtent(participantCountLabel).y));
            // Drawn transparent so the gradient shows behind the text.
            gc.drawString(participantCountLabel, 4, participantCountLabelY, true);
            // High-contrast mode gets a single border-coloured line at y = 23. Otherwise the
            // separator is two-tone: top-colour lines at 22 and 23 and a bottom-colour line at 24.
            if (SwtUtils.usingHighContrast()) {
                gc.setForeground(ColorCache.getCachedColor(FontColorUtils.BORDER));
                gc.drawLine(0, participantCountLineY, clientWidth, participantCountLineY);
            } else {
                gc.setForeground(ColorCache
                        .getCachedColor(FontColorUtils.TABLE_VIEW_NAME_NUMBER_SEPERATOR_COLOR_TOP));
                gc.drawLine(0, participantCountLineY - 1, clientWidth, participantCountLineY - 1);
                gc.drawLine(0, participantCountLineY, clientWidth, participantCountLineY);
                gc.setForeground(ColorCache
                        .getCachedColor(FontColorUtils.TABLE_VIEW_NAME_NUMBER_SEPERATOR_COLOR_BOTTOM));
                gc.drawLine(0, participantCountLineY + 1, clientWidth, participantCountLineY + 1);

            }

            // The moderator gradient starts at y = 25, just below the count separator, and spans
            // 23 pixels to y = 47. Its separator lines at 46 and 47 are drawn over the gradient's
            // last rows.
            if (_callWindow.isConferenceCall()) {

                gc.setForeground(ColorCache.getCachedColor(FontColorUtils.TITLE_GRADIENT_TOP));
                gc.setBackground(ColorCache.getCachedColor(FontColorUtils.TITLE_GRADIENT_BOTTOM));
                int heightModerator = (int) SHELF_BAR_HEIGHT;
                gc.fillGradientRectangle(0, participantCountLineY + 2, width, heightModerator,
                        true);

                // Paint the moderator's name
                gc.setFont(FontCache
                        .getCachedFont(FontColorUtils.TABLE_VIEW_MODERATOR_NAME_FONT));
                gc.setForeground(ColorCache
                        .getCachedColor(FontColorUtils.TABLE_VIEW_MODERATOR_NAME_COLOR));
                drawRedRect(gc,
                        new Rectangle(4, moderatorLabelY, gc.textExtent(moderatorLabel).x, gc
                                .textExtent(moderatorLabel).y));
                gc.drawString(moderatorLabel, 4, moderatorLabelY, true);

                if (SwtUtils.usingHighContrast()) {
                    gc.setForeground(ColorCache.getCachedColor(FontColorUtils.BORDER));

                    gc.drawLine(0, moderatorLineY, clientWidth, moderatorLineY);
                } else {
                    gc.setForeground(ColorCache
                            .getCachedColor(FontColorUtils.TABLE_VIEW_NAME_NUMBER_SEPERATOR_COLOR_TOP));

                    gc.drawLine(0, moderatorLineY, clientWidth, moderatorLineY);
                    gc.setForeground(ColorCache
                            .getCachedColor(FontColorUtils.TABLE_VIEW_NAME_NUMBER_SEPERATOR_COLOR_BOTTOM));

                    gc.drawLine(0, moderatorLineY + 1, clientWidth, moderatorLineY + 1);
                }
            }

            // Restore graphic context
            gc.setFont(savedFont);
            gc.setForeground(savedForeground);
            gc.setBackground(savedBackground);

        }
    }

    protected void drawRedRect(GC gc, Rectangle rect) {
    }

    /**
     * Creates the status canvas before the container, so it is the viewer's earlier child and
     * comes ahead of the table in the viewer's layout. The canvas fills the width but takes no
     * extra height.
     */
    public TableParticipantsRenderer(CallParticipantsViewerEx callParticipantsViewer) {
        _viewer = callParticipantsViewer;

        _statusCanvas = new ParticipantStatusCanvas(_viewer, 4, _viewer.getCallWindow(), null);

        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessVerticalSpace = false;

        // Size the status canvas to hold one bar, or two bars for a conference call.
        if (_viewer.getCallWindow().isConferenceCall()) {
            gd.heightHint = (int) SHELF_BAR_HEIGHT * 2;
        } else {
            gd.heightHint = (int) SHELF_BAR_HEIGHT;
        }

        _statusCanvas.setLayoutData(gd);

        createContainer();
    }

    /**
     * The resolution must be non-null, because its height is read here and the status canvas lays
     * out a remote video canvas from it. The hint covers both bars plus the video whether or not
     * the call is a conference; for example, 480 + 23 * 2 = 526 pixels.
     */
    public TableParticipantsRenderer(CallParticipantsViewerEx callParticipantsViewer,
            VideoResolution videoResolution) {

        _viewer = callParticipantsViewer;
        _statusCanvas = new ParticipantStatusCanvas(_viewer, 4, _viewer.getCallWindow(),
                videoResolution);

        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessVerticalSpace = false;

        // Adjust the initial height of the participants status canvas.
        gd.heightHint = videoResolution.getHeight() + ((int) SHELF_BAR_HEIGHT * 2);
        _statusCanvas.setLayoutData(gd);

        createContainer();

    }

    /**
     * Builds the container that takes all remaining space in the viewer and fills it with the
     * table. It also prepares the layout returned by getLayout and turns off the viewer's own
     * painting until dispose.
     */
    private void createContainer() {
        _container = new Composite(_viewer, SWT.NONE);
        FillLayout fillLayout = new FillLayout();
        fillLayout.marginHeight = 0;
        fillLayout.marginWidth = 0;
        _container.setLayout(fillLayout);
        GridData gd = new GridData(GridData.FILL_BOTH);
        _container.setLayoutData(gd);

        // Create the participants table.
        boolean isMultipointCall = _viewer.getCallWindow().isConferenceCall();
        ParticipantInternal localParticipant = _viewer.getCallWindow().getHelper()
                .getLocalParticipant();

        // The call is audio-only unless the local participant moderates a conference call. Even
        // then it is audio-only when that participant is not connected and reports as
        // disconnected. A connected moderator of a conference therefore gets false.
        boolean isAudioOnlyCall = !localParticipant.isModerator()
                || !isMultipointCall
                || (!localParticipant.isConnected() && localParticipant
                        .isDisconnected());

        _participantTable = new ParticipantTable(_container, _viewer.getCallWindow().getCallID(),
                isAudioOnlyCall);

        // Loads the participants present now; anyone arriving later is added through
        // participantAdded.
        _participantTable.add(_viewer.getCallWindow().getHelper().getParticipants());

        _gridLayout = new GridLayout();
        _gridLayout.numColumns = 1;
        _gridLayout.horizontalSpacing = 0;
        _gridLayout.verticalSpacing = 0;
        _gridLayout.marginWidth = 0;
        _gridLayout.marginHeight = 0;

        _viewer.disablepainting();
    }

    /**
     * {@inheritDoc}
     */
    public void dispose() {

        // Rows are removed before the table control is disposed. The status canvas is disposed
        // only inside this branch, so it is released together with the table.
        if (_participantTable != null) {
            _participantTable.removeAll();
            _participantTable.getTableViewer().getControl().dispose();
            _participantTable = null;

            _statusCanvas.dispose();
            _statusCanvas = null;
        }

        // Skipped when the container is already disposed, so dispose does not act on a dead
        // widget.
        if (_container != null && !_container.isDisposed()) {
            _container.dispose();
            _container = null;
        }

        // Undoes createContainer's disablepainting. _viewer is cleared just after, so dispose can
        // run only once and no other method that reads _viewer may follow it.
        _viewer.enablepainting();

        _gridLayout = null;

        _viewer = null;
    }

    /**
     * {@inheritDoc}
     */
    public void preserveVideoCanvasesOnDispose(boolean preserveVideoCanvasesOnDispose) {
        // nothing for table view
    }

    /**
     * {@inheritDoc}
     */
    public Layout getLayout() {
        return _gridLayout;
    }

    /**
     * {@inheritDoc}
     */
    public void paint(GC gc) {
        // nothing for table view
    }

    /**
     * {@inheritDoc}
     */
    public void participantAdded(ParticipantInternal participant) {
        // Needs a live renderer, because _participantTable is null after dispose.
        _participantTable.add(participant);
    }

    /**
     * {@inheritDoc}
     */
    public ParticipantInternal getSelectedParticipant() {
        // always null for table view
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public CallParticipantCanvas getParticipantCanvas(String participantId) {
        // always null for table view
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSupported(ParticipantInternal[] participants) {
        // table is supported for any participant list
        return participants != null ? true : false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSupportedOnGoingCall() {
        // not supported during image view
        if (_viewer.getCallWindow().isImageView()) {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public String getAccessibleText() {
        // The table view provides no accessible text of its own.
        StringBuilder accessibleText = new StringBuilder();
        return accessibleText.toString();
    }

    private static void showMacVideo(Canvas myVideoCanvas, Canvas videoCanvas, ICallWindow window) {

        Shell mainShell = videoCanvas.getShell();

        Composite window_shell = window.getShell();

        mainShell.setText(Messages.video);
        mainShell.setImage(Window.getDefaultImage());

        VideoResolution videoResolution = TelephonyUtil.getVideoResolution(window.getCallID());

        int height = videoResolution.getHeight();
        int width = videoResolution.getWidth();

        videoCanvas.setSize(width, height);
        videoCanvas.setBackground(videoCanvas.getParent().getDisplay()
                .getSystemColor(SWT.COLOR_BLACK));
        FormData vd = new FormData();
        vd.height = height;
        vd.width = width;
        vd.top = new FormAttachment(0, 0);
        vd.left = new FormAttachment(0, 0);
        videoCanvas.setLayoutData(vd);
        videoCanvas.layout();
        mainShell.layout();
        mainShell.pack();

        Shell myVideoShell = null;
        if (myVideoCanvas != null) {
            myVideoShell = myVideoCanvas.getShell();
            myVideoShell.setText(Messages.my_video);
            myVideoShell.setImage(Window.getDefaultImage());
            FormLayout layout = new FormLayout();
            myVideoShell.setLayout(layout);

            myVideoCanvas.setSize(width, height);

            myVideoCanvas.setBackground(myVideoCanvas.getParent().getDisplay()
                    .getSystemColor(SWT.COLOR_DARK_GRAY));

            FormData vd2 = new FormData();
            vd2.height = height;
            vd2.width = width;
            vd2.top = new FormAttachment(0, 0);
            vd2.left = new FormAttachment(videoCanvas, 0);

            myVideoCanvas.setLayoutData(vd2);
            myVideoShell.layout();
            myVideoShell.pack();
            myVideoCanvas.layout();
            myVideoShell.open();
            final Shell lvShell;
            myVideoShell.moveBelow(window_shell);

            lvShell = myVideoShell.getShell();

            // Keep the local video window's minimized state in step with the call window
            window_shell.getShell().addShellListener(new ShellListener() {

                public void shellActivated(ShellEvent e) {
                }

                public void shellClosed(ShellEvent e) {
                }

                public void shellDeactivated(ShellEvent e) {
                }

                public void shellDeiconified(ShellEvent e) {
                    lvShell.setMinimized(false);
                }

                public void shellIconified(ShellEvent e) {
                    lvShell.setMinimized(true);
                }

            });

        }

        // Center the video window(s) horizontally
        Rectangle screenRect = Display.getCurrent().getPrimaryMonitor().getBounds();
        Rectangle videoRect = mainShell.getBounds();
        int x = screenRect.x + (screenRect.width - videoRect.width) / 2;

        // Set the vertical offset 30 pixels from the top of the screen
        int y = 30;

        // If there are two video windows, display the outgoing video aligned to the
        // right of the incoming video.
        mainShell.setLocation(x, y); // always show incoming video on the left
        if (myVideoShell != null) {
            myVideoShell.setLocation(x + mainShell.getBounds().width, y);
        }

        if (window_shell != null && window_shell.getParent() != null) {
            // Place the call window below the video window
            x = screenRect.x + (screenRect.width - videoRect.width) / 2;
            y = videoRect.height + 28;
            window_shell.getParent().getParent().getParent().getParent().setLocation(x, y);
        }

        // Show the video window and give focus back to the call window
        mainShell.open();
        mainShell.moveBelow(window_shell);
        window_shell.getShell().setFocus();
    }

}
