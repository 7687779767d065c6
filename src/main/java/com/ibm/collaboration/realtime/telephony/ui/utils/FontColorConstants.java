/*
 * Collects the symbolic names under which skinnable colors and fonts are registered, so UI code
 * and skins share one spelling of each key. Every member is a String constant, implicitly public
 * static final as in any interface, and the interface holds no state or logic. Callers pass the
 * value to the JFace color or font registry named in the class comment. Nearly every value equals
 * its constant's name, but the registry sees only the value, so it is the value a skin must match.
 */
package com.ibm.collaboration.realtime.telephony.ui.utils;

/**
 * Class that defines the names of colors and fonts that can be overrode
 * by skin. To get the color/font, use the following examples to load the RGB:
 * 
 * 		JFaceResources.getColorRegistry().get("TITLE_GRADIENT_TOP");
 * 	Or
 * 		JFaceResources.getFontRegistry().get("TITLE_CALLER_NAME_FONT");
 * 
 *
 */
public interface FontColorConstants {


    /**
     * Renaming a constant here is harmless to callers that refer to it by name, but changing its
     * value breaks the link to any skin entry defined under the old string.
     */
    public final static String CALL_UI_BACKGROUND = "CALL_UI_BACKGROUND";
    
    public final static String PARTICIPANT_VIEW_BACKGROUND = "PARTICIPANT_VIEW_BACKGROUND";
    
    public final static String PARTICIPANT_VIDEO_VIEW_BACKGROUND = "PARTICIPANT_VIDEO_VIEW_BACKGROUND";
    
    public final static String PARTICIPANT_CANVAS_BACKGROUND = "PARTICIPANT_CANVAS_BACKGROUND";
    
    /**
     * TOP and BOTTOM keys come in pairs with the same stem; each is a separate key, so overriding
     * one does not change the other.
     */
    public final static String TITLE_GRADIENT_TOP = "TITLE_GRADIENT_TOP";
    
    public final static String TITLE_GRADIENT_BOTTOM = "TITLE_GRADIENT_BOTTOM";
    
    public final static String PARTICIPANT_GRADIENT_TOP = "PARTICIPANT_GRADIENT_TOP";

    public final static String PARTICIPANT_GRADIENT_BOTTOM = "PARTICIPANT_GRADIENT_BOTTOM";

    public final static String BORDER = "BORDER";
    
    public final static String FONT_COLOR = "FONT_COLOR";
    
    /**
     * The key string has a doubled underscore after HOVER, unlike the constant name and unlike
     * HOVER_GRADIENT_BOTTOM, so a skin entry must spell it that way to be found.
     */
    public final static String HOVER_GRADIENT_TOP = "HOVER__GRADIENT_TOP";

    public final static String HOVER_GRADIENT_BOTTOM = "HOVER_GRADIENT_BOTTOM";

    public final static String PARTICIPANT_INCALL_GRADIENT_TOP = "PARTICIPANT_INCALL_GRADIENT_TOP";

    public final static String PARTICIPANT_INCALL_GRADIENT_BOTTOM = "PARTICIPANT_INCALL_GRADIENT_BOTTOM";
    
    public final static String PARTICIPANT_INCALL_GRADIENT1_TOP = "PARTICIPANT_INCALL_GRADIENT1_TOP";

    public final static String PARTICIPANT_INCALL_FONT_COLOR = "PARTICIPANT_INCALL_FONT_COLOR";
    
    public final static String ACTION_BAR_GRADIENT_TOP = "ACTION_BAR_GRADIENT_TOP";

    public final static String ACTION_BAR_GRADIENT_BOTTOM = "ACTION_BAR_GRADIENT_BOTTOM";

    public final static String ACTION_BAR_BACKGROUND = "ACTION_BAR_BACKGROUND";

    /**
     * Per the class comment, this key is looked up in the font registry, while gradient keys such
     * as TITLE_GRADIENT_TOP go to the color registry.
     */
    public final static String TITLE_CALLER_NAME_FONT = "TITLE_CALLER_NAME_FONT";

    public final static String TITLE_TOPIC_FONT = "TITLE_TOPIC_FONT";

    public final static String PARTICIPANT_FONT = "PARTICIPANT_FONT";
    
    public final static String BOLD_FONT = "BOLD_FONT";
    
    /**
     * The value is PARTICIPANT_CONTROLS_FONT_12_NORMAL, not the constant's name, so searching
     * skins for CALL_CONTROLS finds nothing; look up the value instead.
     */
    public final static String CALL_CONTROLS_FONT_12_NORMAL = "PARTICIPANT_CONTROLS_FONT_12_NORMAL";

    public final static String PARTICIPANT_NAME_FONT = "PARTICIPANT_NAME_FONT"; 
    
    public final static String PARTICIPANT_STATUS_FONT = "PARTICIPANT_STATUS_FONT";
    
	/**
	 * The SINGLE variants are keys distinct from PARTICIPANT_NAME_FONT and
	 * PARTICIPANT_STATUS_FONT, so a skin can set them independently.
	 */
	public final static String PARTICIPANT_NAME_FONT_SINGLE = "PARTICIPANT_NAME_FONT_SINGLE";
	
	public final static String PARTICIPANT_STATUS_FONT_SINGLE = "PARTICIPANT_STATUS_FONT_SINGLE";
	
	public final static String PARTICIPANT_NAME_FONT_SINGLE_VIDEO = "PARTICIPANT_NAME_FONT_SINGLE_VIDEO";


    /**
     * The FONT_COLOR keys below are distinct from the FONT keys above; a name's font and its color
     * are looked up under different strings.
     */
    public final static String PARTICIPANT_NAME_FONT_COLOR = "PARTICIPANT_NAME_FONT_COLOR";
    
    public final static String PARTICIPANT_VIDEO_NAME_FONT_COLOR = "PARTICIPANT_VIDEO_NAME_FONT_COLOR";
    
    public final static String PARTICIPANT_NAME_FONT_COLOR_ACCEPTED = "PARTICIPANT_NAME_FONT_COLOR_ACCEPTED";
    
    public final static String PARTICIPANT_NAME_FONT_COLOR_INVITED = "PARTICIPANT_NAME_FONT_COLOR_INVITED";
    
    public final static String PARTICIPANT_STATUS_FONT_COLOR = "PARTICIPANT_STATUS_FONT_COLOR";
    
	public final static String CONF_INCOMING_NAME_FONT = "CONF_INCOMING_NAME_FONT";
	public final static String CONF_INCOMING_NUMBER_PARTICIPANTS_FONT = "CONF_INCOMING_NUMBER_PARTICIPANTS_FONT";
	
	public final static String TABLE_VIEW_PARTICIPANTS_NUMBER_FONT = "TABLE_VIEW_PARTICIPANTS_NUMBER_FONT";
    public final static String TABLE_VIEW_MODERATOR_NAME_FONT = "TABLE_VIEW_MODERATOR_NAME_FONT"; 
    
    public final static String TABLE_VIEW_PARTICIPANTS_NUMBER_COLOR = "TABLE_VIEW_PARTICIPANTS_NUMBER_COLOR";
    public final static String TABLE_VIEW_MODERATOR_NAME_COLOR = "TABLE_VIEW_MODERATOR_NAME_COLOR";  
    /**
     * SEPERATOR is spelled that way in both the names and the key strings; a skin must use the
     * same spelling.
     */
    public final static String TABLE_VIEW_NAME_NUMBER_SEPERATOR_COLOR_TOP = "TABLE_VIEW_NAME_NUMBER_SEPERATOR_COLOR_TOP";
    public final static String TABLE_VIEW_NAME_NUMBER_SEPERATOR_COLOR_BOTTOM = "TABLE_VIEW_NAME_NUMBER_SEPERATOR_COLOR_BOTTOM";
	    
    // color for act/inactive participants
	public final static String PARTICIPANT_ACTIVE_IMAGE_BORDER = "PARTICIPANT_ACTIVE_IMAGE_BORDER";
	
	public final static String PARTICIPANT_INACTIVE_IMAGE_BORDER = "PARTICIPANT_INACTIVE_IMAGE_BORDER";
	
	// color for active and speaking participants
	public final static String PARTICIPANT_ACTIVE_SPEAKING_IMAGE_BORDER = "PARTICIPANT_ACTIVE_SPEAKING_IMAGE_BORDER";
	
	// color for buttons
	public final static String BUTTON_BORDER = "BUTTON_BORDER";
	
	public final static String BUTTON_HOVER_BORDER = "BUTTON_HOVER_BORDER";
	
	/**
	 * GRADIANT is spelled that way in these key strings, unlike the GRADIENT keys elsewhere in
	 * this interface, so one search term does not find both families.
	 */
	public final static String BUTTON_HOVER_GRADIANT_TOP = "BUTTON_HOVER_GRADIANT_TOP";
	
	public final static String BUTTON_HOVER_GRADIANT_BOTTOM = "BUTTON_HOVER_GRADIANT_BOTTOM";
	
	public final static String BUTTON_FONT_COLOR = "BUTTON_FONT_COLOR";
	
	public final static String BUTTON_FONT_HOVER_COLOR = "BUTTON_FONT_HOVER_COLOR";
	
	// color for PHONE buttons
	public final static String BUTTON_PHONE_BORDER = "BUTTON_PHONE_BORDER";

	/**
	 * The PHONE button keys mirror the BUTTON keys above under separate strings, so changing a
	 * general button color leaves the PHONE keys unaffected.
	 */
	public final static String BUTTON_PHONE_HOVER_BORDER = "BUTTON_PHONE_HOVER_BORDER";

	public final static String BUTTON_PHONE_FILL = "BUTTON_PHONE_FILL";

	public final static String BUTTON_PHONE_HOVER_FILL = "BUTTON_PHONE_HOVER_FILL";

	public final static String BUTTON_PHONE_FONT_COLOR = "BUTTON_PHONE_FONT_COLOR";

	public final static String BUTTON_PHONE_HOVER_FONT_COLOR = "BUTTON_PHONE_HOVER_FONT_COLOR";
	
	//Begin extended concall UI
	public final static String IMAGEBORDERFOREGROUNDWHITE = "IMAGEBORDERFOREGROUNDWHITE";

	public final static String POP_UP_DIALOGS_FOREGROUND_COLOR = "POP_UP_DIALOGS_FOREGROUND_COLOR";

	public final static String POP_UP_DIALOGS_UPPER_TASKBAR_COLOR = "POP_UP_DIALOGS_UPPER_TASKBAR_COLOR";

	public final static String POP_UP_DIALOGS_LOWER_TASKBAR_COLOR = "POP_UP_DIALOGS_LOWER_TASKBAR_COLOR";

	public final static String MAIN_CANVAS_COLOR = "MAIN_CANVAS_COLOR";
	
	public final static String MEETINGS_TOOLBAR_COLOR = "MEETINGS_TOOLBAR_COLOR";
	
	public final static String MEETINGS_TOOLBAR_TOP_BORDER_COLOR = "MEETINGS_TOOLBAR_TOP_BORDER_COLOR";
	
	public final static String MEETINGS_TOOLBAR_BOTTOM_BORDER_COLOR = "MEETINGS_TOOLBAR_BOTTOM_BORDER_COLOR";
	
	public final static String MEETINGS_AUDIO_CALL_SUB_TOOLBAR_COLOR = "MEETINGS_AUDIO_CALL_SUB_TOOLBAR_COLOR";
	
	public final static String MEETINGS_TOOLBAR_TEXT_COLOR = "MEETINGS_TOOLBAR_TEXT_COLOR";
	
	public final static String MEETINGS_TOOLBAR_TEXT_FONT = "MEETINGS_TOOLBAR_TEXT_FONT";
	
	/**
	 * The MAC variant is a separate key from MEETINGS_TOOLBAR_TEXT_FONT; nothing here selects
	 * between them by platform, so that choice rests with the caller.
	 */
	public final static String MEETINGS_TOOLBAR_TEXT_FONT_MAC = "MEETINGS_TOOLBAR_TEXT_FONT_MAC";
	
	public final static String BORDER2_PARTICIPANT_LIST = "BORDER2_PARTICIPANT_LIST";
	
	public final static String BORDER_BOTTOM_PARTICIPANT_LIST = "BORDER_BOTTOM_PARTICIPANT_LIST";

	public final static String BACKGROUND_STATUS_PARTICIPANT_LIST = "BACKGROUND_STATUS_PARTICIPANT_LIST";
	
	public final static String INCOMING_CALL_WINDOW_BUTTON_COLOR = "INCOMING_CALL_WINDOW_BUTTON_COLOR";
	
	public final static String INCOMING_CALL_WINDOW_BUTTONBAR_COLOR = "INCOMING_CALL_WINDOW_BUTTONBAR_COLOR";


}
