/*
 * AlertInfo is a mutable holder for everything needed to show one alert: its text, icons, sound
 * choice, highlight colour, preview-bubble appearance and geometry, action buttons, an optional
 * checkbox, and window behaviour flags. The constructor and field initializers set the defaults. A
 * few setters check their input and keep the previous value when it is rejected. addAlertButton
 * turns each AlertButton into a MessageEventMenuMap appended to actionButtonsData, so buttons keep
 * the order they were added in. Apart from that, values are stored and handed back unchanged.
 */
package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.ui.alert.AlertButton;
import com.ibm.collaboration.realtime.ui.alert.AlertOptions;

import java.util.Vector;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public class AlertInfo implements AlertOptions
{
	/**
	 * Public key strings for other code to use; nothing in this class reads them.
	 */
	public static final String ALERT_SETTINGS_KEY = "alert_settings_key"; //$NON-NLS-1$
	public static final String ALERT_SETTINGS_ARRAY_KEY = "alert_settings_array_key"; //$NON-NLS-1$
	public static final String ALERT_INFO_KEY = "alert_info_key"; //$NON-NLS-1$
	public static final String ALERT_DATA_KEY = "alert_data_key"; //$NON-NLS-1$
	
	/**
	 * Alert type codes. nAlertType starts at -1, which matches none of them, and setAlertType
	 * stores any int without checking it against this list.
	 */
	public static final int STATUS_CHANGE = 0;
    public static final int LOCATION_AWARENESS = 1;
    public static final int ANNOUNCEMENT = 2;
    public static final int ONE_ON_ONE_VOICE_CHAT = 3;
    public static final int ONE_ON_ONE_VIDEO_CHAT = 4;
    public static final int INSTANT_MEETING = 5;

    /**
     * Preview appearance codes. setPreviewBubbleAppearance accepts only 0, 1 or 2, and the default
     * nPreviewAppearance of 1 is the standard bubble.
     */
    public static final int previewDisableBubble = 0;
    public static final int previewStandardBubble = 1;
    public static final int previewLessIntrusiveBubble = 2;

    int nPreviewAppearance = 1;
    boolean bPreviewFlashTaskbar = false;
    boolean bPreviewBringWindowToFront = false;
    boolean bPreviewSlideEffect = true;
    boolean bPreviewBubble = false;
    boolean bPreviewAutoClose = true;
    /**
     * The preview close delay is kept as text, not as a number; setPreviewCloseDelay keeps this
     * "10" when given null or an empty string.
     */
    String sPreviewCloseDelay = "10"; //$NON-NLS-1$
    /**
     * Size and padding defaults. Their setters ignore values of zero or less, so
     * setPreviewWidth(0) leaves the width at 250.
     */
    int nPreviewWidth = 250;
    int nPreviewHeight = 175;
    int nPreviewEdgePadding = 10;
    /**
     * Always one of SE, NE, SW or NW in any letter case, because setPreviewCorner rejects every
     * other string.
     */
    String sPreviewCorner = "SE"; //$NON-NLS-1$

    String title, message;
    MessageProcessor messageProcessor;
    String subjectBarLabel, subjectBarText, keyWordsRegex, altSoundFile;
    Image icon, diffSizeIcons[];
    MessageEvent subjectBarTextMessageEvent = null;
    RGB rgbHighlight;
    boolean bPlaySound = true;      // play alert sound flag.

    boolean bIsAnnouncement = false; 
    int nAlertType = -1;
    String sender;
    Image messageImage;
    /**
     * Separate from sPreviewCloseDelay. The constructor sets it to 5, and setAlertCloseDelay
     * applies no range check.
     */
    int nAlertCloseDelay;
	AlertController alertController;
	String checkbox;
	boolean defaultChecked, selectDefaultSound;
	String extraMessage;
	
    /**
     * Starts as an empty vector so addAlertButton can append at once. If setActionButtonsData is
     * given null, a later addAlertButton throws NullPointerException.
     */
    Vector<MessageEventMenuMap> actionButtonsData = new Vector<MessageEventMenuMap>();
	private String key;
	private int during;
	private boolean closeAlerts;
	private boolean overrideUserSettings;
	private IToolBarManager toolbarManager;
	private boolean bringToFront;
	private boolean flashWindow;


    // Constructor
    public AlertInfo () {
        // Several of these assignments repeat the field initializers. Fields without initializers,
        // such as nAlertCloseDelay, during and selectDefaultSound, get their real defaults only
        // here. Preview fields keep their initializer values.
        altSoundFile = null;
        rgbHighlight = null;
        bPlaySound = true;
        bIsAnnouncement = false;
        nAlertType = -1;
    	nAlertCloseDelay = 5;
    	alertController = null;
    	during = 10;
    	closeAlerts = false;
    	overrideUserSettings = false;
    	checkbox = null;
    	defaultChecked = false;
    	selectDefaultSound = true;
    	key = null;
    	toolbarManager = null;
    	bringToFront = false;
    	flashWindow = false;
    }
    
    /**
     * Returns the live vector, not a copy, so changes a caller makes to it show up in this alert.
     */
    public Vector<MessageEventMenuMap> getActionButtonsData()
    {
    	return actionButtonsData;
    }
    
    public Image getIcon() {
        return icon;
    }

    /**
     * Returns the same array reference passed to setIcons, or null if none was set.
     */
    public Image[] getIcons() {
		return diffSizeIcons;
	}

    public String getKeyWordsRegex() {
        return keyWordsRegex;
    }

    public String getMessage() {
        return message;
    }
    public String getExtraMessage()
    {
    	return this.extraMessage;
    }

    public String getSubjectBarLabel() {
        return subjectBarLabel;
    }

    public String getSubjectBarText() {
        return subjectBarText;
    }

    public String getTitle() {
        return title;
    }

    public String getAltSoundFile() {
        return altSoundFile;
    }
    
    public boolean getPlaySound () {
        return bPlaySound;
    }

    public int getAlertType() {
        return nAlertType;
    }

    public RGB getHighlightColor () {
        return rgbHighlight;
    }
    
    public int getPreviewBubbleAppearance () {
        return nPreviewAppearance;
    }

    public boolean getPreviewSlideEffect () {
        return bPreviewSlideEffect;
    }

    public boolean getPreviewAutoClose() {
        return bPreviewAutoClose;
    }

    public String getPreviewCloseDelay() {
        return sPreviewCloseDelay;
    }

    public boolean getPreviewFlashTaskbar() {
        return bPreviewFlashTaskbar;
    }

    public boolean getPreviewBringWindowToFront() {
        return bPreviewBringWindowToFront;
    }

    public boolean getSelectDefaultSound() {
    	return selectDefaultSound;
    }

    // Setters

    public void setSelectDefaultSound(boolean b) {
    	selectDefaultSound = b;
    }

    public void setPreviewBringWindowToFront(boolean bPreviewBringWindowToFront) {
		this.bPreviewBringWindowToFront = bPreviewBringWindowToFront;
	}

	public void setPreviewFlashTaskbar(boolean bPreviewFlashTaskbar) {
		this.bPreviewFlashTaskbar = bPreviewFlashTaskbar;
	}

	/**
	 * Accepts any non-empty text without checking that it is numeric. A copy of the string is
	 * stored.
	 */
	public void setPreviewCloseDelay(String s) {
        if (s!=null && s.length()>0)
            sPreviewCloseDelay = new String(s);
    }

    public void setPreviewAutoClose(boolean bFlag) {
        bPreviewAutoClose = bFlag;
    }

    public void setPreviewSlideEffect(boolean bFlag) {
        bPreviewSlideEffect = bFlag;
    }

    /**
     * Out-of-range input is ignored: setPreviewBubbleAppearance(3) or (-1) leaves the current
     * appearance as it was.
     */
    public void setPreviewBubbleAppearance(int nOption) {
        if (nOption>=0 && nOption<3)
            nPreviewAppearance = nOption;
    }

    /**
     * Stores the caller's vector itself, so later addAlertButton calls append into that same
     * vector.
     */
    public void setActionButtonsData(Vector<MessageEventMenuMap> abd)
    {
    	this.actionButtonsData = abd;
    }
    
    public void setIcon(Image alertIcon) {
        icon = alertIcon;
    }

    public void setIcons(Image[] alertIcon) {
		diffSizeIcons = alertIcon;
	}
		
	public void setHighlightColor (RGB bgRGB) {
        rgbHighlight = bgRGB;
    }

    public void setKeyWordsRegex(String keyWordsSearch) {
        keyWordsRegex = keyWordsSearch;
    }

  
    public void setMessage(String text) {
        message = text;
    }
    public void setExtraMessage(String message)
    {
    	this.extraMessage = message;
    }
    public void setMessageProcessor(MessageProcessor messageProc) {
        messageProcessor = messageProc;
    }
    
    public void setSubjectBarLabel(String text) {
        subjectBarLabel = text;
    }

    public void setSubjectBarText(String text) {
        subjectBarText = text;
    }

    public void setTitle(String theTitle) {
        title = theTitle;
    }

    /**
     * Null is ignored, so once a sound file is set, this setter cannot reset it to null.
     */
    public void setAltSoundFile(String newValue) {
        if (newValue != null)
            altSoundFile = newValue;
    }

    public void setPlaySound(boolean newValue) {
        bPlaySound = newValue;
    }

    public void setAlertType(int newValue) {
        nAlertType = newValue;
    }

    /**
     * Reads bPreviewBubble, which is false until setIsPreview(true) is called.
     */
    public boolean isPreview() {
        return bPreviewBubble;
    }

    public void setIsPreview(boolean bIsPreview) {
        bPreviewBubble = bIsPreview;
    }
    
    public MessageEvent getSubjectBarTextMessageEvent() {
        return subjectBarTextMessageEvent;
    }

    public void setSubjectBarTextMessageEvent(MessageEvent newValue) {
        subjectBarTextMessageEvent = newValue;
    }

    public void setSenderId(String senderId) {
        sender = senderId;
    }

    public String getSenderId() {
        return sender;
    }

    public void setMessageImage(Image windowAnnouncementImage) {
    	messageImage = windowAnnouncementImage;
    }

    public Image getMessageImage() {
        return messageImage;
    }

    public int getAlertCloseDelay() {
		return nAlertCloseDelay;
	}

	/**
	 * Stores the value as given, including zero or negative numbers.
	 */
	public void setAlertCloseDelay(int msg) {
		nAlertCloseDelay = msg;
	}
	
	public AlertController getAlertController() {
		return this.alertController;
 	}
	
	public void setAlertController(AlertController controller) {
		this.alertController = controller;
 	}
	
	public int getPreviewWidth() {
		return nPreviewWidth;
	}

	public void setPreviewWidth(int n) {
		if (n > 0)
			nPreviewWidth = n;
	}

	public int getPreviewHeight() {
		return nPreviewHeight;
	}

	public void setPreviewHeight(int n) {
		if (n > 0)
			nPreviewHeight = n;
	}
	
	public int getPreviewEdgePadding() {
		return nPreviewEdgePadding;
	}

	public void setPreviewEdgePadding(int n) {
		if (n > 0)
			nPreviewEdgePadding = n;
	}
	
	public String getPreviewCorner() {
		return sPreviewCorner;
	}

	/**
	 * The comparison calls a method on s, so s must not be null. Letter case is kept as passed:
	 * setPreviewCorner("ne") is accepted and getPreviewCorner then returns "ne", not "NE". Any
	 * other value leaves the corner unchanged.
	 */
	public void setPreviewCorner(String s) {
		if (s.compareToIgnoreCase("SE") == 0 || s.compareToIgnoreCase("NE") == 0
				|| s.compareToIgnoreCase("SW") == 0 || s.compareToIgnoreCase("NW") == 0)
			sPreviewCorner = new String(s);
	}

	/**
	 * Null buttons are skipped. A button with no message still gets an entry, with a null event.
	 * Each entry holds the label, tooltip and event, and is appended after the existing ones.
	 */
	public void addAlertButton(AlertButton button) {
		if (button == null)
			return;
		
		MessageEvent event = null;
		if (button.getMessage() != null)
			event = button.getMessage().getMessageEvent();
		MessageEventMenuMap mapping = new MessageEventMenuMap(button.getLabel(), button.getToolTipText(), event);
		actionButtonsData.add(mapping);
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	public String getKey() {
		return this.key;
	}

	public void setCheckboxText(String text) {
		this.checkbox = text;
	}
	
	public String getCheckboxText() {
		return this.checkbox;
	}

	/**
	 * The checkbox text defaults to null and its selection to false; the two are set
	 * independently.
	 */
	public void setCheckboxSelection(boolean selection) {
		this.defaultChecked = selection;
	}
	
	public boolean getCheckboxSelection() {
		return this.defaultChecked;
	}

	/**
	 * Defaults to 10 from the constructor; no range is enforced.
	 */
	public int getDuring() {
		return during;
	}

	public void setDuring(int during) {
		this.during = during;
	}

	public boolean isCloseAlerts() {
		return closeAlerts;
	}

	public void setCloseAlerts(boolean closeAlerts) {
		this.closeAlerts = closeAlerts;
	}

	/**
	 * False by default; only this flag is stored here, and nothing in this class acts on it.
	 */
	public void setOverrideUserSettings(boolean override) {
		this.overrideUserSettings  = override;
	}
	
	public boolean getOverrideUserSettings() {
		return this.overrideUserSettings ;
	}

	public IToolBarManager getToolBarManager() {
		return toolbarManager;
	}

	public void setToolBarManager(IToolBarManager manager) {
		this.toolbarManager = manager;
	}
	
	/**
	 * Independent of bPreviewBringWindowToFront; both start false and each keeps its own value.
	 */
	public boolean getBringToFront() {
		return this.bringToFront;
	}
	
	public void setBringToFront(boolean bringToFront) {
		this.bringToFront = bringToFront;
	}

	/**
	 * Independent of bPreviewFlashTaskbar; both default to false and are set separately.
	 */
	public boolean getFlashWindow() {
		return this.flashWindow;
	}
	
	public void setFlashWindow(boolean flashWindow) {
		this.flashWindow = flashWindow;
	}
}
