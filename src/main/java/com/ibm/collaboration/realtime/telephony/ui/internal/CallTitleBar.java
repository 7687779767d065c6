/*
 * Draws the header of a call window on an SWT canvas: a caller photo scaled into a 100-pixel box
 * at the top left, then the caller's name and a second line saying which device is being called,
 * or that the call was missed or is a video call. The constructor reads the device in use and any
 * further called addresses from the incoming event, and registers a listener on the other
 * participant's person, which dispose removes. Each paint reloads the photo. While only the
 * placeholder photo is shown, photo-loaded callbacks and person property changes schedule a redraw
 * on the UI thread. The first non-video paint whose message is too wide also widens the
 * grandparent control once.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.livenames.UserDataProviderServiceImpl;
import com.ibm.collaboration.realtime.people.ui.UserDataListener;
import com.ibm.collaboration.realtime.people.ui.UserDataProviderExt;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointManagerInternal;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorConstants;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Call window title
 */
public class CallTitleBar extends Canvas implements FontColorConstants {

    /**
     * Drawn as the first, larger line and cut to fit by getDisplayName; it can be replaced by
     * setCallerName.
     */
    private String _callersName;
    /**
     * Starts as the event's first endpoint; its description, label, display value or address picks
     * both the message format and the device text.
     */
    private EndpointDescriptor _deviceInUse = null;
    // device OTHER than the device in use that the caller is alerting
    private List<EndpointDescriptor> _alternateAlertingDevices = null;
    /**
     * True for any event that is not a telephone call; it only matters when no device text could
     * be found.
     */
    private final boolean _isVoiceChat;
    /**
     * When true, the window is never auto-widened and the second line shows the video header
     * instead of a device.
     */
    private final boolean _isVideo;
    /**
     * May be null; when set, its call id is used on each paint to look up the window and check
     * whether the call was missed.
     */
    private final IncomingCallEvent _event;
    /**
     * Keeps the grandparent resize in paintCallerNameAndMessage to at most one for the life of
     * this control.
     */
    private boolean _resized = false;
    private ICallWindow _callWindow;
    /**
     * Live names provider asked for a photo URL when the directory entry has no image path.
     */
    private UserDataProviderExt dataProvider;
    /**
     * Set by PhotoUserDataListener once a photo has arrived; after that, createImage stops asking
     * the provider.
     */
    private boolean extendPhotoLoaded = false;
    // set when the placeholder photo is shown instead of the caller's image
    private boolean isBlankImageUsed = false;
    /**
     * Created and registered in the constructor only when there is an other participant, so it may
     * stay null.
     */
    private PersonPropertyChangeListener _propChangeListener;

    /**
     * Creates the title bar of a call window.
     * 
     * @param callWindow
     *            the call window this title bar belongs to
     * @param parent
     *            a widget which will be the parent of the new instance
     * @param style
     *            the style of widget to construct
     * @param callersName
     *            name of person who is calling
     * @param event
     *            the incoming call event, may be null
     */
    public CallTitleBar(ICallWindow callWindow, Composite parent, int style, String callersName, IncomingCallEvent event) {
        super(parent, style);

        _callWindow = callWindow;
        // Fills the font and colour caches before the ColorCache and FontCache lookups here and in
        // paint.
        FontColorUtils.populateAllCaches();
        parent.setBackground(ColorCache.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
        _callersName = callersName;
        _event = event;
        if (event != null) {
            // Any event that is not a telephone call counts as a voice chat.
            _isVoiceChat = !event.isTelephoneCall();
            _isVideo = event.isVideoCall();
            _deviceInUse = EndpointManager.getFirstEndpoint(event);
            // every called address after the first one is an alternate alerting device
            List<String> calledNumbers = event.getCalledAddressUris();
            // With two or more called addresses, the entries from index 1 on are resolved to
            // endpoint descriptors; with zero or one, the list stays null and the single-device
            // message is used.
            if (calledNumbers != null && calledNumbers.size() > 1) {
                List<String> alternateLabels = calledNumbers.subList(1, calledNumbers.size());
                _alternateAlertingDevices = new ArrayList<EndpointDescriptor>();
                for (String alternateAlert : alternateLabels) {
                    _alternateAlertingDevices.add(EndpointManagerInternal.getEndpointForAddressUri(alternateAlert));
                }
            }
        } else {
            _isVoiceChat = false;
            _isVideo = false;
        }
        // The listener is attached only when another participant exists; dispose checks the same
        // chain before removing it.
        if (_callWindow.getHelper().getOtherParticipant() != null) {
            TelephonyUtil.loadPersonData(_callWindow.getHelper().getOtherParticipant().getPerson());
            _propChangeListener = new PersonPropertyChangeListener();
            _callWindow.getHelper().getOtherParticipant().getPerson().addPropertyChangeListener(_propChangeListener);
        }

        // Resolved once here and reused by createImage and the photo listener.
        dataProvider = new UserDataProviderServiceImpl().getUserDataProvider();

        createContents(this);
    }

    /**
     * @param deviceInUse
     *            the _deviceInUse to set
     */
    public void setDeviceInUse(EndpointDescriptor deviceInUse) {
        // No redraw is triggered; the new device shows on the next paint.
        _deviceInUse = deviceInUse;
    }

    /**
     * Create contents of the composite
     * 
     * @param parent
     */
    protected void createContents(Composite parent) {
        // add a paint listener
        addPaintListener(new PaintListener() {
            // Every paint event redraws the whole bar from current state, so changes made between
            // paints appear on the next redraw.
            public void paintControl(PaintEvent e) {
                paint(e.gc);
            }
        });
    }

    /**
     * Paints the title bar of the window
     * 
     * @param gc
     */
    private void paint(GC gc) {
        Rectangle clientArea = getClientArea();

        // 21 = widget foreground, 2 = black
        if (SwtUtils.usingHighContrast()) {
            // High-contrast themes get the system widget foreground; otherwise text and frames are
            // black.
            gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));

        } else {
            gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        }
        gc.setBackground(ColorCache.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));

        // The photo is drawn first because its drawn width shifts the name and message to the
        // right.
        int imageWidth = paintCallerImage(gc, clientArea);

        // print caller's name
        paintCallerNameAndMessage(gc, clientArea, imageWidth);
        // The canvas's own background is set to the same cached colour used for the drawing.
        setBackground(ColorCache.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
    }

    /**
     * Draws the caller's name and the line describing which device is being called.
     * 
     * @param gc
     * @param clientArea
     * @param imageWidth
     *            width of the caller image already painted
     */
    private void paintCallerNameAndMessage(GC gc, Rectangle clientArea, int imageWidth) {
        String formatString = Messages.is_calling_your_param;

        String callerHost = null;
        String variableCallingYour = null;
        // Device text falls back from description to label; if both are null, the plain "is
        // calling" format is used with the display value or, failing that, the address URI.
        if (_deviceInUse != null) {
            callerHost = _deviceInUse.getDescription();
            if (callerHost == null) {
                callerHost = _deviceInUse.getLabel();
            }
            if (callerHost == null) {
                formatString = Messages.is_calling_param;
                callerHost = _deviceInUse.getDisplayValue();
                if (callerHost == null) {
                    callerHost = _deviceInUse.getAddressUri();
                }
            } else if (_deviceInUse.isComputer()) {
                if (_alternateAlertingDevices != null && _alternateAlertingDevices.size() > 0) {
                    formatString = Messages.is_calling_your_params;

                    EndpointDescriptor alt = _alternateAlertingDevices.get(0);
                    if (alt != null) {
                        variableCallingYour = alt.getDescription();
                        if (variableCallingYour == null) {
                            variableCallingYour = alt.getLabel();
                        }
                    }
                } else {
                    formatString = Messages.is_calling_your_param;
                }
            }
        } else {
            // With no device, the plain format is used with an empty device name, so callerHost is
            // never null on this path.
            formatString = Messages.is_calling_param;

            callerHost = "";
        }

        // The four-character "tel:" prefix is dropped and the rest is passed to formatPhoneNumber.
        if (callerHost != null && callerHost.startsWith("tel:")) {
            callerHost = TelephonyCoreUtil.formatPhoneNumber(callerHost.substring(4));
        }

        // space reserved for the caller image and title bar margins
        int margin = 100;
        if (TelephonyCoreUtil.isMac() || TelephonyCoreUtil.isLinux()) {
            margin = 30;
        }
        // When an alternate name is present, the fit is measured on the message built from it, but
        // only callerHost is shortened.
        if (variableCallingYour != null && variableCallingYour.length() > 0) {
            callerHost = getDeviceName(gc, NLS.bind(formatString, variableCallingYour), callerHost, clientArea.width
                    - margin);
        } else {
            callerHost = getDeviceName(gc, NLS.bind(formatString, callerHost), callerHost, clientArea.width - margin);
        }

        // Example: client width 400, margin 100 and image width 100 leave 200 pixels; a message
        // 260 pixels wide sets the grandparent width to 260 + 100 + 100 + 24 = 484.
        if (!_isVideo && ((clientArea.width - (margin + imageWidth)) < gc.textExtent(NLS.bind(formatString, callerHost)).x && !_resized)) {
            Point delta = getParent().getParent().getSize();
            delta.x = gc.textExtent(NLS.bind(formatString, callerHost)).x + margin + imageWidth + 12
                    + 12;
            getParent().getParent().setSize(delta);
            _resized = true;
        }

        if (SwtUtils.usingHighContrast()) {
            gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
        } else {
            gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        }
        gc.setBackground(ColorCache.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));

        gc.setFont(FontCache.getCachedFont("TITLE_CALLER_NAME_FONT"));
        // The name is cut to fit the client width less 8 and drawn 24 pixels right of the photo,
        // at y 25.
        gc.drawText(getDisplayName(gc, clientArea.width - 8), imageWidth + 24, 25, true);

        gc.setFont(FontCache.getCachedFont("TITLE_TOPIC_FONT"));
        // Message priority: missed call, then video, then device text, then voice chat, then the
        // generic text; callerHost is null here only when a device is set and all four of its text
        // values are null.
        if (_event != null && CallWindowHandler.getCallWindow(_event.getCallId()) != null
                && CallWindowHandler.getCallWindow(_event.getCallId()).isMissedCall()) {
            gc.drawText(Messages.called, imageWidth + 24, 50, true);
        } else if (_isVideo) {
            gc.drawText(Messages.InvitationRecievedDialog_Header_Single_Video, imageWidth + 24, 50, true);
        } else if (callerHost != null) {
            if (variableCallingYour != null && variableCallingYour.length() > 0) {
                gc.drawText(NLS.bind(formatString, variableCallingYour), imageWidth + 24, 50, true);
            } else {
                gc.drawText(NLS.bind(formatString, callerHost), imageWidth + 24, 50, true);
            }
        } else if (_isVoiceChat) {
            gc.drawText(NLS.bind(Messages.is_calling_your_param, Messages.computer), imageWidth + 24, 50,
                    true);
        } else {
            gc.drawText(Messages.is_calling, imageWidth + 24, 50, true);
        }
    }

    /**
     * Draws the caller photo, or the placeholder, and returns the drawn width so the text can be
     * placed after it.
     */
    private int paintCallerImage(GC gc, Rectangle clientArea) {
        Image image = null;
        ParticipantInternal caller = _callWindow.getHelper().getOtherParticipant();
        if (caller != null) {
            // Person data is reloaded on each paint so a photo that arrived since the last paint
            // is picked up.
            TelephonyUtil.loadPersonData(caller.getPerson());
            // The participant's own image takes precedence; otherwise the photo comes from the
            // directory entry through createImage.
            if (caller.getImage() != null) {
                image = caller.getImage().createImage(false);
            }

            else {
                image = createImage(caller.getPerson().getDirectoryInfo());
            }
        }

        // lets use blank photo when needed
        if (image != null && !image.isDisposed()) {
            isBlankImageUsed = false;
        } else {
            image = ImageUtils.getImage("images/oneUI/NoPhotoPerson128.png"); //$NON-NLS-1$
            isBlankImageUsed = true;
        }

        // The image is scaled to fit a 100px by 100px square, keeping its
        // aspect ratio
        int maxX = 100;
        int maxY = 100;
        int imgMaxX = clientArea.width;
        int imgMaxY = clientArea.height;

        // get the image scaling factor
        Rectangle rect = image.getBounds();
        int imgWidth = rect.width;
        int imgHeight = rect.height;

        int imageLocX = 14;
        int imageLocY = 14;

        int margin = 0;
        double ratioX = 1;
        double ratioY = 1;

        // The longer side fills 100 pixels: a 200x100 image gives ratioY 2 and a 100x50 box, a
        // 100x200 image gives ratioX 2 and a 50x100 box, and a square image gives 100x100.
        if (imgWidth != imgHeight) {
            if (imgWidth > imgHeight) {
                ratioY = imgWidth / (double) imgHeight;
            } else {
                ratioX = imgHeight / (double) imgWidth;
            }
        }

        gc.setBackground(ColorCache.getCachedColor("PARTICIPANT_CANVAS_BACKGROUND"));
        // The box is filled first so transparent parts of the photo show the participant canvas
        // colour.
        gc.fillRectangle(imageLocX, imageLocY, (int) ((maxX - margin) / ratioX), (int) ((maxY - margin) / ratioY));
        // The whole source image is scaled into the box, then framed with a one-pixel rectangle.
        gc.drawImage(image, 0, 0, rect.width, rect.height, imageLocX, imageLocY, (int) ((maxX - margin) / ratioX),
                (int) ((maxY - margin) / ratioY));
        gc.drawRectangle(imageLocX, imageLocY, (int) ((maxX - margin) / ratioX) + 0, (int) ((maxY - margin) / ratioY));
        // the caller image is created for this paint only; the placeholder is shared
        if (!isBlankImageUsed) {
            image.dispose();
        }

        // Same width as the drawn box, e.g. 50 for a portrait image twice as tall as it is wide.
        return (int) ((maxX - margin) / ratioX);

    }

    /**
     * Return the caller's name, truncated with "..." so that it fits the given
     * width.
     * 
     * @return name of caller
     */
    protected String getDisplayName(GC gc, int parentControlWidth) {
        String name = _callersName;

        // Removes one character at a time until name plus "..." fits; the loop also stops when the
        // measured width is 0 or no characters remain, which leaves just "...".
        if (gc.textExtent(name).x > parentControlWidth) {
            // needs to truncate it
            int index = name.length();
            int newCount;
            do {
                index--;
                newCount = gc.textExtent(name.substring(0, index) + "...").x; //$NON-NLS-1$
            } while (newCount > 0 && newCount > parentControlWidth && index > 0);
            return name.substring(0, index) + "..."; //$NON-NLS-1$
        }

        return name;
    }

    /**
     * Shortens the device name to 10 characters when the full message does not
     * fit the given width.
     * 
     * @param gc
     * @param display
     *            the full message text
     * @param callerHost
     *            the device name
     * @param parentControlWidth
     *            the available width
     * @return the device name to display
     */
    private String getDeviceName(GC gc, String display, String callerHost, int parentControlWidth) {
        // Only names longer than 10 characters are cut, and only when the whole message is too
        // wide, e.g. "Office Desk Phone" becomes "Office Des...".
        if (display != null && gc.textExtent(display).x > parentControlWidth && callerHost.length() > 10) {
            return callerHost.substring(0, 10) + "...";
        }
        return callerHost;
    }

    /**
     * @return the _callersName
     */
    public String getCallerName() {
        return _callersName;
    }

    /**
     * @param callerName
     *            the _callerName to set
     */
    public void setCallerName(String callerName) {
        _callersName = callerName;
    }

    /**
     * @return the _deviceInUse
     */
    public EndpointDescriptor getDeviceInUse() {
        return _deviceInUse;
    }

    /**
     * Return the avatar.
     * 
     * @return avatar
     */
    public Image createImage(DirectoryInfo di) {

        // Returns null when there is no directory entry, no usable path or a load failure;
        // paintCallerImage then shows the placeholder.
        Image img = null;
        if (di != null) {
            try {
                String imagePath = (String) di.get("ImagePath");
                if (imagePath != null) {
                    // Local paths are loaded as files; paths starting with "http" give null here,
                    // and their download is requested by PhotoUserDataListener.
                    if (!imagePath.startsWith("http")) { //$NON-NLS-1$
                        img = ImageDescriptor.createFromURL(new File(imagePath).toURL()).createImage(false);
                    }

                } else {
                    // if path to image is not present check with the live
                    // names service to load image in the background
                    if (dataProvider != null && !extendPhotoLoaded && _callWindow.getHelper().getOtherParticipant() != null
                            && _callWindow.getHelper().getOtherParticipant().getPerson() != null) {
                        // no live names request for external persons
                        if (!_callWindow.getHelper().getOtherParticipant().getPerson().isExternal()) {

                            try {
                                // The provider may return a local file at once; the listener
                                // covers a photo that arrives later.
                                String avatarFile = dataProvider.getPhotoUrl(_callWindow.getHelper()
                                        .getOtherParticipant().getPerson(), new PhotoUserDataListener());
                                if (avatarFile != null) {
                                    ImageDescriptor myImgDesc = ImageDescriptor.createFromURL(new URL("file:///" + avatarFile)); //$NON-NLS-1$
                                    if (myImgDesc != null) {
                                        img = myImgDesc.createImage(false);
                                    }
                                }
                            } catch (Exception e) {
                                // Provider and URL failures are printed and leave the image null,
                                // so the placeholder is drawn.
                                e.printStackTrace();
                            }
                        }
                    }
                }// end of if (imagePath != null)
            } catch (Exception e1) {
                // Errors reading the directory entry or loading the file are printed the same way
                // and also give null.
                e1.printStackTrace();
            }

        }// end of if(di!=null)
        return img;
    }

    /**
     * This is for retry - in case need an update
     */
    private class PhotoUserDataListener implements UserDataListener {
        @Override
        public void photoLoaded(Person p, String url) {

            // The provider is asked again without a listener, and the result is stored as the
            // person's "ImagePath" so the next createImage call loads it directly.
            String avatarFile = dataProvider.getPhotoUrl(p, null);
            extendPhotoLoaded = true;
            p.getDirectoryInfo().put("ImagePath", avatarFile);
            // A web address cannot be loaded as a file, so a download is requested from the people
            // service instead.
            if (avatarFile.indexOf("http") == 0) {
                PeopleServiceInternal service = PeopleUtil.getPeopleService();
                if (service != null) {
                    try {
                        service.requestImageDownload(p);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The callback may come off the UI thread, so the repaint is queued on the display,
            // and skipped if the bar was disposed meanwhile.
            Display _currentDisplay = Display.getDefault();
            _currentDisplay.asyncExec(new Runnable() {
                @Override
                public void run() {
                    // check if the callwindow is closed
                    if (!isDisposed()) {
                        redraw();
                        update();
                    }
                }
            });
        }
    }

    private class PersonPropertyChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Image, directory info and display name changes all count as a possible new photo.
            boolean isImageChanged = false;
            String property = evt.getPropertyName();
            if (("PARTICIPANT_IMAGE".equals(property)) || ("directoryInfo".equals(property))) {
                isImageChanged = true;
            }
            // In case we have a blank image for a recognised person then
            // lets try to load image again
            else if ("displayName".equals(property)) {
                isImageChanged = true;
            }
            // A repaint is queued only while the placeholder is shown; a real photo is left alone.
            if (isImageChanged && isBlankImageUsed && !isDisposed()) {
                getDisplay().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        if (!isDisposed()) {
                            redraw();
                            update();
                        }

                    }
                });
            }

        }
    }

    /**
     * Each link of the helper chain is null-checked before the listener is removed, and then the
     * canvas is disposed.
     */
    @Override
    public void dispose() {
        // remove property change listener
        if (_callWindow != null) {
            if (_callWindow.getHelper() != null) {
                if (_callWindow.getHelper().getOtherParticipant() != null) {
                    if (_propChangeListener != null) {
                        _callWindow.getHelper().getOtherParticipant().getPerson()
                                .removePropertyChangeListener(_propChangeListener);
                    }
                }
            }
        }
        super.dispose();
    }

}
