/*
 * Singleton image manager for the real-time UI. Plain icons load lazily through ImageCache and are
 * then held in fields. Composed images (a base icon with a status overlay, optionally with an
 * extension overlay) are built by createImageOverlayAlpha and kept in a reference-counted map
 * keyed by string. getStatusImage is the main path: it maps a StatusImageKey to a status overlay
 * and an extension overlay, then builds or reuses the composite under a lock. Community-icon
 * preferences set the default background transparency, which is converted to an alpha value for
 * each new composite.
 */
package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.ui.strings.LogMessages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Manages images which are reused.
 * 
 * Including overlaying and lazy loading
 *
 */
public class ImageMgr {
    protected static final Logger logger = Logger.getLogger(ImageMgr.class.getName());
	
	/**
	 * Created eagerly when the class loads; the constructor is private, so getInstance is the only
	 * way to reach it.
	 */
	private static ImageMgr imgMgr = new ImageMgr();

	/**
	 * Maps a composite-image key to its image plus a reference count; an image is disposed only
	 * when its count drops to zero in disposeOverlaidImage, or by clearOverlayCache.
	 */
	private final HashMap<String,OverlayCacheImage> overlayCache = new HashMap<String,OverlayCacheImage>();
	/**
	 * Lock held by getStatusImage so that two threads cannot look up, dispose and rebuild the same
	 * status composite at once.
	 */
	private Object disposeSyncObj = new Object();

	public static final String KEY_GROUP = "baseGroup";
	public static final String KEY_DYNAMIC_GROUP = "dynamicGroup";
	public static final String KEY_INVALID_GROUP = "invalidGroup";
	public static final String KEY_PUBLIC_GROUP = "publicGroup";
	public static final String KEY_PUBLIC_GROUP_OFFLINE = "publicGroupOffline";
	public static final String KEY_PUBLIC_GROUP_SUBSCRIPTION_PENDING = "publicGroupSubscriptionPending";
	
	public static final int BASE_IMG_TRANSPARENCY_PERCENT_DEFAULT = 100;
	/**
	 * Sentinel percent meaning "use defBaseImgTransparencyPercent"; with alphaOverride set it is
	 * passed through unchanged as the alpha value.
	 */
	public static final int BASE_IMG_TRANSPARENCY_UNSPECIFIED = -1;

	public static final String IMHUB_PLUGIN = "com.ibm.collaboration.realtime.imhub";
	
	public static final String IMHUB_PROP_STATUS_IMG_BKGRD_TRANSPARENCY = "statusImgBackgroundTransparency";
	public static final String IMHUB_PROP_SHOW_COMMUNITY_ICON_BACKGROUND = "showCommunityIconBackground";

	/**
	 * Set once getCommunityIconBackgroundPrefs has run, so getDefaultBaseImgTransparencyPercent
	 * reads the preference store only on its first call.
	 */
	private boolean readCommunityIconPrefs = false;
	private int iconOffset = 1;
	private boolean showChatSystemIcon = true;
	private boolean showStatusOverlay = true;
	/**
	 * Read directly by createImageOverlayAlpha, so until the preferences are loaded or a value is
	 * set, composites use 100.
	 */
	private int defBaseImgTransparencyPercent = BASE_IMG_TRANSPARENCY_PERCENT_DEFAULT;
	
	private Image directoryLookupImage;
	private Image onlineOverlay;
	private Image awayOverlay;
	private Image notUsingOverlay;
	private Image dndOverlay;
	private Image inaMeetingOverlay;
	private Image connectingOverlay;
	private Image offlineOverlay;
	private Image blankOverlay;
	private Image alertOverlay;
	private Image questionOverlay;
	private Image onlineMobileOverlay;
	private Image awayMobileOverlay;
	private Image inMtgMobileOverlay;
	private Image dndMobileOverlay;
	private Image externalOverlay;
	private Image externalOfflineOverlay;
	private Image voicejamOverlay;
	private Image voicejamawayOverlay;
	private Image voicejamdndOverlay;
	private Image invalidOverlay;
	private Image groupImage;
	private Image dynamicGroupImage;
	private Image publicGroupImage;
	private Image publicGroupOfflineImage;
	private Image imOnlineOverlay;
	private Image imPartialOverlay;
	private Image imOfflineOverlay;
    private Image typingOverlay;
	
	private ImageMgr() {
	}

	public static ImageMgr getInstance() {
		return imgMgr;
	}
	
	public Image getImage(Plugin plugin, String imagePath) {
		return ImageCache.getImage(plugin, imagePath);
	}
	
	/**
	 * Same as the two-argument form, resolved against UiPlugin.getDefault().
	 */
	public Image getImage(String imagePath)	{
		return ImageCache.getImage(UiPlugin.getDefault(), imagePath);
	}
	
	public ImageDescriptor getImageDescriptor(Plugin plugin, String imagePath){
		return ImageCache.getImageDescriptor(plugin, imagePath);
	}


	/**
	 * @return the showChatSystemIcon
	 */
	public boolean showChatSystemIcon() {
		return showChatSystemIcon;
	}

	/**
	 * @param showChatSystemIcon the showChatSystemIcon to set
	 */
	public void setShowChatSystemIcon(boolean showChatSystemIcon) {
		this.showChatSystemIcon = showChatSystemIcon;
	}
	
	public boolean showStatusOverlay() {
		return showStatusOverlay;
	}
	
	public void setShowStatusOverlay(boolean showStatusOverlay) {
		this.showStatusOverlay = showStatusOverlay;
	}
	
	public int getIconOffset() {
		return iconOffset;
	}
	
	public void setIconOffset(int iconOffset) {
		this.iconOffset = iconOffset;
	}
	
	/*
	 * What is the default transparency percentage of the background of a community icon
	 */
	public int getDefaultBaseImgTransparencyPercent(){
		// Lazily loads the preference before the first read; later preference changes are not seen
		// unless getCommunityIconBackgroundPrefs is called again.
		if (readCommunityIconPrefs == false){
			getCommunityIconBackgroundPrefs();
		}
		return defBaseImgTransparencyPercent;
	}
	
	/**
	 * The transparency preference is honoured only when the show-background boolean is true;
	 * otherwise, or if either key is absent, the default of 100 is stored. Both keys are read from
	 * the imhub plugin's scope, not this plugin's.
	 */
	public void getCommunityIconBackgroundPrefs(){
		int transPerc = BASE_IMG_TRANSPARENCY_PERCENT_DEFAULT;
		// the Preferences Service and the plugin whose preferences are read
		IPreferencesService prefs = Platform.getPreferencesService();
		String pluginId = ImageMgr.IMHUB_PLUGIN;
		String getKey;	

		// get the preference
		if(prefs.getBoolean(pluginId, ImageMgr.IMHUB_PROP_SHOW_COMMUNITY_ICON_BACKGROUND, false, null) == true){
			getKey = ImageMgr.IMHUB_PROP_STATUS_IMG_BKGRD_TRANSPARENCY;
			transPerc = prefs.getInt(pluginId, getKey, ImageMgr.BASE_IMG_TRANSPARENCY_PERCENT_DEFAULT, null);
		} 
		// else transparency percentage == BASE_IMG_TRANSPARENCY_PERCENT_DEFAULT

		setDefaultBaseImgTransparencyPercent(transPerc);
		readCommunityIconPrefs = true;
		
	}
	
	/**
	 * @param defBaseImgTransparencyPercent the defBaseImgTransparencyPercent to set
	 */
	public void setDefaultBaseImgTransparencyPercent(int defBaseImgTransparencyPercent) {
		this.defBaseImgTransparencyPercent = defBaseImgTransparencyPercent;
	}
	
	/**
	 * Loads the same file as getAwayOverlay but caches it in a separate field.
	 */
	public Image getNotUsingOverlay() {
		if (notUsingOverlay == null)
			notUsingOverlay = getImage("images/status/ST_Awns_Away.png");
		return notUsingOverlay;
	}
	
	public Image getExternalOverlay() {
		if (externalOverlay == null)
			externalOverlay = getImage("images" + File.separator + 
			                           "external_overlay.png");
		return externalOverlay;
	}
	
	public Image getExternalOfflineOverlay() {
		if (externalOfflineOverlay == null)
			externalOfflineOverlay = getImage("images" + File.separator + 
			                           "external_overlay_offline.png");
		return externalOfflineOverlay;
	}
	  
	public Image getVoiceJamOverlay() {
		if (voicejamOverlay == null)
        	voicejamOverlay = getImage("images" + File.separator + "voicejam_overlay.gif");
		return voicejamOverlay;
	}
	
    public Image getTypingOverlay(){
        if (typingOverlay == null){
            typingOverlay = getImage("images" + File.separator + "ST_Typing_Message.png");            
        }                
        return typingOverlay;
    }
	
	public Image getVoiceJamAwayOverlay() {
		if (voicejamawayOverlay == null)
        	voicejamawayOverlay = getImage("images" + File.separator + "voicejamaway_overlay.gif");
		return voicejamawayOverlay;
	}
	
	public Image getVoiceJamDndOverlay() {
		if (voicejamdndOverlay == null)
        	voicejamdndOverlay = getImage("images" + File.separator + "voicejamdnd_overlay.gif");
		return voicejamdndOverlay;
	}
	
    public Image getOnlineOverlayMobile(){
    	if (onlineMobileOverlay == null) {
	        onlineMobileOverlay = getImage("images" + File.separator + "status" + File.separator + "ST_Awns_Active_Mobile.png");
    	}
        return onlineMobileOverlay;
    }

    public Image getAwayOverlayMobile(){
    	if (awayMobileOverlay == null) {
	        awayMobileOverlay = getImage("images" + File.separator + "status" + File.separator + "ST_Awns_Away_Mobile.png");
    	}
        return awayMobileOverlay;
    }

    public Image getInMtgOverlayMobile(){
    	if (inMtgMobileOverlay == null) {
    		inMtgMobileOverlay = getImage("images" + File.separator + "status" + File.separator + "ST_Awns_InAMtg_Mobile.png");
    	}
        return inMtgMobileOverlay;
    }

    public Image getDndOverlayMobile(){
    	if (dndMobileOverlay == null) {
	        dndMobileOverlay = getImage("images" + File.separator + "status" + File.separator + "ST_Awns_DND_Mobile.png");
    	}
        return dndMobileOverlay;
    }
    
	/**
	 * Shares the onlineMobileOverlay field with getOnlineOverlayMobile, so whichever of the two
	 * runs first decides which file that field holds.
	 */
	public Image getMobileOverlay() {
		if (onlineMobileOverlay == null)
			onlineMobileOverlay = getImage("images" + File.separator + "mobile_overlay.gif");
		return onlineMobileOverlay;
	}
	
	public Image getOfflineOverlay() {
		if (offlineOverlay == null)
			offlineOverlay = getImage("images/status/ST_Awns_Offline.png");
		return offlineOverlay;
	}

	public Image getBlankOverlay() {
		if (blankOverlay == null)
			blankOverlay = getImage("images/blank_overlay.gif");
		return blankOverlay;
	}

	public Image getOnlineOverlay() {
		if (onlineOverlay == null)
			onlineOverlay = getImage("images/status/ST_Awns_Active.png");
		return onlineOverlay;
	}

	public Image getAwayOverlay() {
		if (awayOverlay == null)
			awayOverlay = getImage("images/status/ST_Awns_Away.png");
		return awayOverlay;
	}

	public Image getDndOverlay() {
		if (dndOverlay == null)
			dndOverlay = getImage("images/status/ST_Awns_DND.png");
		return dndOverlay;
	}
	public Image getInAMeetingOverlay() {
		if (inaMeetingOverlay == null)
			inaMeetingOverlay = getImage("images/status/ST_Awns_InAMtng.png");
		return inaMeetingOverlay;
	}

	public Image getConnectingOverlay() {
		if (connectingOverlay == null)
			connectingOverlay = getImage("images/status/ST_Awns_Connecting.png");
		return connectingOverlay;
	}
	
	public Image getAlertOverlay() {
		if (alertOverlay == null)
			alertOverlay = getImage("images/alert_overlay.png");
		return alertOverlay;
	}
	
	public Image getDirectoryLookupImage() {
		if (directoryLookupImage == null)
			directoryLookupImage = getImage("images/directory.gif");
		return directoryLookupImage;
	}
	
	public Image getImOfflineOverlay() {
		if (imOfflineOverlay == null)
			imOfflineOverlay = getImage("images/im_off_overlay.gif");
		return imOfflineOverlay;
	}

	public Image getImPartialOverlay() {
		if (imPartialOverlay == null)
			imPartialOverlay = getImage("images/im_partial_overlay.gif");
		return imPartialOverlay;
	}

	public Image getImOnlineOverlay() {
		if (imOnlineOverlay == null)
			imOnlineOverlay = getImage("images/im_on_overlay.gif");
		return imOnlineOverlay;
	}
	
	public Image getQuestionOverlay() {
		if (questionOverlay == null)
			questionOverlay = getImage("images/question_overlay.png");
		return questionOverlay;
	}

	public Image getInvalidOverlay() {
		if (invalidOverlay == null)
			invalidOverlay = getImage("images/invalid_overlay.gif");
		return invalidOverlay;
	}
	
	/**
	 * Group images load the base once, then return the composite cached under a fixed key; each
	 * call goes through getOverlaidImage, which raises that entry's reference count.
	 */
	public Image getGroupImage() {
		if (groupImage == null) {
			groupImage = getImage("images/ST_Personal_Group.png");
		}
		return getOverlaidImage(KEY_GROUP, groupImage, null);
	}

	public Image getPublicGroupImage() {
		if (publicGroupImage == null) {
			publicGroupImage = getImage("images/ST_Public_Group.png");
		}
		return getOverlaidImage(KEY_PUBLIC_GROUP, publicGroupImage, null);
	}
	
	public Image getPublicGroupOfflineImage() {
		if (publicGroupOfflineImage == null) {
			publicGroupOfflineImage = getImage("images/ST_Public_Group_Disabled.png");
		}
		return getOverlaidImage(KEY_PUBLIC_GROUP_OFFLINE, publicGroupOfflineImage, offlineOverlay);
	}
	public Image getPublicGroupSubscriptionPendingImage() {
		if (publicGroupOfflineImage == null) {
			publicGroupOfflineImage = getImage("images/ST_Public_Group_Disabled.png");
		}
		return getOverlaidImage(KEY_PUBLIC_GROUP_SUBSCRIPTION_PENDING, publicGroupOfflineImage, null);
	}

	
	/**
	 * Uses the same base file as the public group image, but caches the composite under its own
	 * key, so the two are built and disposed separately.
	 */
	public Image getDynamicGroupImage()
	{
		if (dynamicGroupImage == null)
		{
			dynamicGroupImage = getImage("images/ST_Public_Group.png");
		}
		return getOverlaidImage(KEY_DYNAMIC_GROUP, dynamicGroupImage, null);
	}
	
	/**
	 * Reuses the personal-group base image with a different key and overlay, so it does not
	 * collide with getGroupImage's composite.
	 */
	public Image getInvalidGroupImage() {
		if (groupImage == null) {
			groupImage = getImage("images/ST_Personal_Group.png");
		}
		return getOverlaidImage(KEY_INVALID_GROUP, groupImage, offlineOverlay);
	}

	// packaged for reuse rather than creating copies
	private Image getOverlaidImage(String key, Image baseImage, Image overlay) {
		// Build-once helper. On the first call the lookup finds nothing, the composite is stored
		// with count 1, and the second lookup returns it and raises the count to 2; later calls
		// only raise the count.
		if (getOverlaidImage(key) == null) {
			putOverlaidImage(key, createImageOverlay(baseImage, overlay));
		}
		return getOverlaidImage(key);
	}

	/**
	 * Rebuilds when there is no entry, the image is disposed, or forceUpdate is set. The initial
	 * lookup itself raises the count, so a single decrement in disposeOverlaidImage frees the old
	 * image only when no other holder remains. Example: count 1 → lookup 2 → dispose 1 (kept) →
	 * putOverlaidImage disposes again → 0, freed and replaced.
	 */
	private Image overlayImg(String key, Image baseImage, Image extOverlay, int percent, boolean forceUpdate, boolean registerOverlaidImg) {
		Image overlaidImg = getOverlaidImage(key);
		// check image exists, not disposed and not flagged to force update
		if ((overlaidImg == null) || (overlaidImg.isDisposed()) || (forceUpdate)) {
			if (overlaidImg != null)
				disposeOverlaidImage(key);
			// When registerOverlaidImg is false the new image is not stored, so the cache never
			// disposes it and the caller must.
			overlaidImg = createImageOverlayAlpha(baseImage, extOverlay, percent);
			if (registerOverlaidImg)
				putOverlaidImage(key, overlaidImg);
		}
		return overlaidImg;
	}

	/**
	 * Same rebuild rule as the five-argument form, but composes a second overlay; otherExtOnTop is
	 * forwarded to decide the layering of that second overlay.
	 */
	private Image overlayImg(String key, Image baseImage, Image extOverlay, Image otherExtOverlay, int percent, boolean forceUpdate, boolean otherExtOnTop, boolean registerOverlaidImg) {
		Image overlaidImg = getOverlaidImage(key);
		// check image exists, not disposed and not flagged to force update
		if ((overlaidImg == null) || (overlaidImg.isDisposed()) || (forceUpdate)) {
			if (overlaidImg != null)
				disposeOverlaidImage(key);
			overlaidImg = createImageOverlayAlpha(baseImage, extOverlay, false, percent, null, otherExtOverlay, otherExtOnTop);
			if (registerOverlaidImg)
				putOverlaidImage(key, overlaidImg);
		}
		return overlaidImg;
	}
	
	/**
	 * Creates the overlay using the specified images. This should only be called for dynamic images, 
	 * since this does no checking to see if the image exists already.
	 */
	public Image createImageOverlay(Image baseImage, Image overlay) {
		// Passes the unspecified sentinel with alphaOverride true, so the -1 goes through as the
		// alpha value rather than being replaced by the default percent.
		return createImageOverlayAlpha(baseImage, overlay, true, BASE_IMG_TRANSPARENCY_UNSPECIFIED, null);
	}

	/**
	 * Creates the overlay using the specified images. This should only be called for dynamic images, 
	 * since this does no checking to see if the image exists already.
	 */
	public Image createImageOverlayAlpha(Image baseImage, Image overlay, int percent) {
		// Percent form: alphaOverride false, so transparency is converted to alpha and -1 falls
		// back to the default.
		return createImageOverlayAlpha(baseImage, overlay, false, percent, null);
	}

	/**
	 * Creates the overlay using the specified images. This should only be called for dynamic images, 
	 * since this does no checking to see if the image exists already.
	 */
	public Image createImageOverlayAlpha(Image baseImage, Image overlay, boolean alphaOverride, int transparency, Color iconColor) {
		return createImageOverlayAlpha(baseImage, overlay, alphaOverride, transparency, iconColor, null);
	}
	
	public Image createImageOverlayAlpha(Image baseImage, Image overlay, boolean alphaOverride,
			                             int transparencyPercent, Color iconColor, Image otherOverlay) {
		return createImageOverlayAlpha(baseImage, overlay, alphaOverride, transparencyPercent, iconColor, otherOverlay, false);
	}
	
	// Unless alphaOverride is set, the transparency percentage is converted to an alpha value
	public Image createImageOverlayAlpha(Image baseImage, Image overlay, boolean alphaOverride,
			                             int transparencyPercent, Color iconColor, Image otherOverlay, boolean otherOnTop) {
		// With alphaOverride false, percent p becomes alpha 255 - (p*255)/100 using integer
		// division. Examples: 100 → 0, 0 → 255, 25 → 255 - 63 = 192.
		int alphaValue;
		// check transparency percentage
		if (!alphaOverride){
			if (transparencyPercent == BASE_IMG_TRANSPARENCY_UNSPECIFIED)
				transparencyPercent = defBaseImgTransparencyPercent;
			// convert the transparency percentage to an alpha value between 0 and 255
			alphaValue = (255 - ((transparencyPercent * 255)/100));
		}
		else {
			// With alphaOverride true the argument is already an alpha value and is not
			// range-checked.
			alphaValue = transparencyPercent;
		}
		// drawBase follows showChatSystemIcon at creation time, so toggling that flag affects only
		// composites built afterwards, not cached ones.
		final OverlayImageDescriptorWithBase c = new OverlayImageDescriptorWithBase(baseImage, overlay, 
				alphaOverride, alphaValue, iconColor, otherOverlay, otherOnTop);
		c.drawBase = showChatSystemIcon;
		c.alphaOverride = alphaOverride;
		// Width is the icon width plus offset, and height comes from the base image; a null
		// baseImage fails here with NullPointerException.
		c.setSize(getIconWidth(), baseImage.getBounds().height);
		return c.createImage();
	}
	
	protected int getIconWidth() {
		// With the default offset of 1 the composite is 17 pixels wide.
		return 16 + iconOffset;
	}
	
	/**
	 * Returns null when the key has no base image. A forced update skips the cache lookup, so the
	 * null check below always rebuilds. Cached and uncached results both come from overlayImg,
	 * whose registration flag is the key's cacheImg().
	 */
	public Image getStatusImage(StatusImageKey statusImageKey) {
		Image ret = null;
		String overlaidImgKey = statusImageKey.getKey();
						
		synchronized (disposeSyncObj) {
			// Make sure that other threads can not enter this area until things are done. 
			
			// get the value stored against the key
			if (!statusImageKey.forceUpdate()) {	
				ret = getOverlaidImage(overlaidImgKey);
			}
			// A disposed cached image is treated like a miss, so it is rebuilt instead of being
			// returned.
			if ((ret == null)|| (ret.isDisposed())) {
				if (statusImageKey.getBaseImage() != null) {
					Image baseImg = statusImageKey.getBaseImage();
					Image extOverlay = getStatusOverlay(statusImageKey);				
					Image other = getExtensionOverlay(statusImageKey);
					int transparentPercent = statusImageKey.getBaseImgTransparencyPercent();
					boolean registerImage = statusImageKey.cacheImg();

					// other is null when the key has no extension, or when the extension has no
					// image and matches none of getExtensionImage's constants; then only the
					// status overlay is applied.
					if (other != null) {
						boolean otherOnTop = statusImageKey.getStatusExtension().isOnTop();
						// This branch runs when the main extension goes underneath but the
						// secondary extension must be on top. The status overlay and the secondary
						// overlay are first merged into a temporary image, which then serves as
						// the overlay beneath the main extension.
						if ((!otherOnTop)&&(statusImageKey.getOtherStatusExtension() != null)&&(statusImageKey.getOtherStatusExtension().isOnTop())) {
							// temporary image
							Image tmpExtOverlay = getOtherExtensionOverlay(statusImageKey);
							// Built at 100 percent, forced and not registered, so the cache gets
							// no entry for the intermediate; it is disposed right after use.
							tmpExtOverlay = overlayImg(overlaidImgKey, baseImg, extOverlay, tmpExtOverlay, 100, true, true, false);
							ret = overlayImg(overlaidImgKey, baseImg, tmpExtOverlay, other, transparentPercent, true, otherOnTop, registerImage);
							tmpExtOverlay.dispose();
						} else {
							// Only path where the key's own forceUpdate flag decides whether to
							// rebuild; the branch above always forces.
							ret = overlayImg(overlaidImgKey, baseImg, extOverlay, other, transparentPercent, statusImageKey.forceUpdate(), otherOnTop, registerImage);
						}
					} else {
						ret = overlayImg(overlaidImgKey, baseImg, extOverlay, transparentPercent, statusImageKey.forceUpdate(), registerImage);
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Builds a fresh composite on every call without touching the cache, ignoring any status
	 * extension; the cache never disposes the result, so the caller owns it.
	 */
	public Image getStatusImageNoExtention(StatusImageKey statusImageKey) {
		Image ret = null;
		Image extOverlay = getStatusOverlay(statusImageKey);
		// create a temporary image
		ret = createImageOverlayAlpha(statusImageKey.getBaseImage(), extOverlay,
				                      statusImageKey.getBaseImgTransparencyPercent());
		return ret;
		
	}
	

	private Image getStatusOverlay(StatusImageKey statusImageKey) {
		// Codes -1 and -2 share the question overlay, and code 0 picks offline or blank according
		// to showOfflineOverlay. Any code not listed yields null, which is passed on as the
		// overlay.
		int status = statusImageKey.getStatus();
		Image ret = null;

		if (-1 ==  status) {
			ret = getQuestionOverlay();
		} else if (-2 ==  status) {
			ret = getQuestionOverlay();
		} else if (-3 ==  status) {
			ret = getInvalidOverlay();
		} else if (0 == status) {
			if (statusImageKey.showOfflineOverlay()) {
				ret = getOfflineOverlay();
			} else {
				ret = getBlankOverlay();
			}
		} else if (1 ==  status) {
			ret = getOnlineOverlay();
		} else if (3 ==  status) {
			ret = getDndOverlay();
		} else if (2 ==  status) {
			ret = getAwayOverlay();
		} else if (4 ==  status) {
			ret = getNotUsingOverlay();
		} else if (5 ==  status) {
			ret = getInAMeetingOverlay();
		} else if (9 ==  status) {
			ret = getConnectingOverlay();
		} else if (6 ==  status) {
			ret = getOnlineOverlayMobile();
		} else if (7 ==  status) {
			ret = getAwayOverlayMobile();
		} else if (10 ==  status) {
			ret = getInMtgOverlayMobile();
		} else if (8 ==  status) {
			ret = getDndOverlayMobile();
		}
		return ret;
	}

	private Image getExtensionOverlay(StatusImageKey statusImageKey) {
		Image img = null;
		// An image set on the extension itself takes precedence; only when it is null is one
		// chosen from the extension's identity.
		StatusExtension statusExt = statusImageKey.getStatusExtension();
		// determine the overall Status Extension of the key to return the image
		if (statusExt != null) {
			// if the overlay has been set then return that but if not get
			// the extension from the statusExtension
			img = statusExt.getImage();
			if (img == null)
				img = getExtensionImage(statusExt);
		}
		return img;
	}

	/**
	 * Same lookup as getExtensionOverlay, but for the secondary extension, which getStatusImage
	 * uses only when that extension is on top.
	 */
	private Image getOtherExtensionOverlay(StatusImageKey statusImageKey) {
		Image img = null;
		StatusExtension statusExt = statusImageKey.getOtherStatusExtension();
		// determine the Other Status Extension, only getting the image if the extension is available
		if (statusExt != null) {
			// if the overlay has been set and is not null then return that but if not get
			// the extension from the statusExtension
			img = statusExt.getImage();
			if (img == null)
				img = getExtensionImage(statusExt);
		}
		return img;
	}	

	/**
	 * Matching uses equals against each constant in turn; an extension matching none of them
	 * yields null.
	 */
	private Image getExtensionImage(StatusExtension statusExt) {
		Image img = null;
		// default the image to return to null  
		// From the statusExtension determine and return the image associated with it
		if (StatusExtension.EXT_ALERT_ME_WHEN.equals(statusExt)) {
			img = getAlertOverlay();
		} else if (StatusExtension.EXT_MOBILE.equals(statusExt)) {
			img = getMobileOverlay();
		} else if (StatusExtension.EXT_EXTERNAL.equals(statusExt)) {
			img = getExternalOverlay();
		} else if (StatusExtension.EXT_EXTERNAL_OFFLINE.equals(statusExt)) {
			img = getExternalOfflineOverlay();
		} else if (StatusExtension.EXT_VOICEJAM.equals(statusExt)) {
			img = getVoiceJamOverlay();
		} else if (StatusExtension.EXT_TYPING.equals(statusExt)) {
			img = getTypingOverlay();
		}
		return img;
	}
	
	/**
	 * Every hit raises the entry's reference count, even when the caller only checks for presence;
	 * a miss leaves the map unchanged.
	 */
	public Image getOverlaidImage(String key) {
		Image ret = null;
		OverlayCacheImage value = overlayCache.get(key);

		if (value != null) {
			value.incrementCount();
			ret = value.getImage();
		}
		return ret;
	}

	public void putOverlaidImage(String key, Image image) {
		// Replacing an existing key first decrements the old entry (freeing its image only if the
		// count reaches zero); the new entry then takes the key with count 1.
		if (overlayCache.containsKey(key)) {
			synchronized (overlayCache) {
				disposeOverlaidImage(key);
				overlayCache.put(key, new OverlayCacheImage(key, image));
			}
		} else {
			overlayCache.put(key, new OverlayCacheImage(key, image));
		}
	}
	
	/**
	 * Decrements only; the image is disposed and the key removed only when the count reaches zero.
	 */
	public void removeOverlaidImage(String key) {
		if (overlayCache.containsKey(key)) {
			synchronized (overlayCache) {
				disposeOverlaidImage(key);
			}
		}
	}
	
	public void clearOverlayCache() {
		// Disposes every cached image regardless of its count, then empties the map, so any
		// outside holder of a composite is left with a disposed image.
		synchronized (overlayCache) {
			for ( String k : overlayCache.keySet() )
			{
				Image value = getOverlaidImage(k);
				value.dispose();
			}
			overlayCache.clear();
		}
	}
	
	/**
	 * Compares by identity, not equals; every entry holding that exact Image instance has its
	 * count raised.
	 */
	public void tagOverlaidImage(Image image) {
		synchronized (overlayCache) {
			for (Map.Entry<String, OverlayCacheImage> entry : overlayCache.entrySet()) {
				if (entry.getValue().getImage() == image) { 
					entry.getValue().incrementCount();
					if(logger.isLoggable(Level.FINEST))
						logger.log(Level.FINEST, NLS.bind(LogMessages.tagOverlaidImage, entry.getValue()));
				}
			}
		}
	}
	
	public void tagOverlaidImage(String key) {
		// Key form of tagging: raises the count only when the key is present, and does nothing on
		// a miss.
		OverlayCacheImage value = overlayCache.get(key);
		if (value != null) {
			value.incrementCount();
			if(logger.isLoggable(Level.FINEST))
				logger.log(Level.FINEST, NLS.bind(LogMessages.tagOverlaidImage, value));
		}
	}

	/**
	 * Returns true only when this call dropped the count to zero, disposed the image and removed
	 * the key. A missing key returns false without logging.
	 */
	private boolean disposeOverlaidImage(String key) {
		Image ret = null;
		Boolean disposed = false;
		OverlayCacheImage value = overlayCache.get(key);
		String desc = null;
		
		if (value != null) {
			value.decrementCount();
			desc = value.toString();
			if (!value.isReferenced()) {
				ret = value.getImage();
				ret.dispose();
				overlayCache.remove(key);
				disposed = true;
			}
			if(logger.isLoggable(Level.FINEST))
				logger.log(Level.FINEST, NLS.bind(LogMessages.disposeOverlaidImage, disposed, desc));
		}
		return disposed;
	}
	
	/**
	 * Pairs one cached composite with the number of outstanding users; the key is kept only for
	 * the log text built by toString.
	 */
	private class OverlayCacheImage {
		private String imgKey;
		private Image img;
		private int referenceCount;
		
		OverlayCacheImage(String key, Image image) {
			imgKey = key;
			img = image;
			// Starts at 1 for the caller that stored it; getOverlaidImage and tagOverlaidImage add
			// to this.
			referenceCount = 1;
		}

	    public void incrementCount() {
	    	referenceCount++;
	    }
	    
	    public void decrementCount() {
	    	// Clamped at zero, so surplus decrements cannot make the count negative or make
	    	// isReferenced true again.
	    	if (referenceCount > 0)
	    		referenceCount--;
	    }
	    
	    public boolean isReferenced() {
	    	if (referenceCount == 0)
	    		return false;
	    	return true;
	    }
	    
	    public Image getImage() {
	    	return img;
	    }
	    
	    @Override
	    public String toString() {
	    	// Used in the FINEST log messages, so the log shows the image, its count and its key
	    	// together.
	    	return new StringBuilder("[")
	        .append(img)
	        .append("] Reference Count [")
	        .append(referenceCount)
	        .append("] Key [")
	        .append(imgKey)
	        .append("]")
	        .toString();
	    }
	}
}
