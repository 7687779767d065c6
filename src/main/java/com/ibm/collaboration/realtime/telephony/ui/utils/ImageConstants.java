/*
 * Maps each telephony image to a path relative to the root of the plug-in that holds it; no image
 * is loaded here. ImageUtils implements this interface, so these names are visible there without
 * qualification. Its getImage uses one such path both as the image registry key and as the file to
 * load, so equal paths share one cached image. Interface fields are implicitly public static
 * final. These String constants are inlined into the classes that read them, so changing a value
 * needs those classes recompiled. Each //$NON-NLS-1$ marker tells Eclipse tooling the literal is
 * not text to translate.
 */
package com.ibm.collaboration.realtime.telephony.ui.utils;

/**
 * Collection of constants storing the image file names
 * used in the Telephony plug-in
 */
public interface ImageConstants
{

	/**
	 * Paths to coach bar toolbar items for telephony
	 */
	public static final String IMAGE_CALL = "images/call/Call.png"; //$NON-NLS-1$
	/**
	 * Disabled variants here add "_d" before the extension. Other groups use "_Dis", "_disabled"
	 * or a different stem, so a disabled path can't be built from its enabled one by rule.
	 */
	public static final String IMAGE_CALL_DISABLED = "images/call/Call_d.png"; //$NON-NLS-1$
	/**
	 * The size suffixes follow the file names: MEDIUM is 18x18, LARGE 32x32, XLARGE 48x48 and
	 * XXLARGE 128x128. The base IMAGE_CALL path carries no size in its name.
	 */
	public static final String IMAGE_CALL_MEDIUM = "images/call/Call_18x18.png"; //$NON-NLS-1$
	public static final String IMAGE_CALL_LARGE = "images/call/Call_32x32.png"; //$NON-NLS-1$
	public static final String IMAGE_CALL_XLARGE = "images/call/Call_48x48.png"; //$NON-NLS-1$
	public static final String IMAGE_CALL_XXLARGE = "images/call/Call_128x128.png"; //$NON-NLS-1$
	/**
	 * The two click-to-call paths differ only by size, 18x18 for the default and 16x16 for SMALL.
	 * Both sit directly under images/ rather than in the call folder.
	 */
	public static final String IMAGE_CLICK_TO_CALL = "images/Click_to_Call_18x18.png"; //$NON-NLS-1$
	public static final String IMAGE_CLICK_TO_CALL_SMALL = "images/Click_to_Call_16x16.png"; //$NON-NLS-1$
	/**
	 * The plain video path is the 16x16 file, and MEDIUM to XXLARGE match the call sizes above.
	 * SMALL is a 14x14 file directly under images/, outside the video folder.
	 */
	public static final String IMAGE_VIDEO_CALL = "images/video/Video_16x16.png"; //$NON-NLS-1$
	public static final String IMAGE_VIDEO_CALL_MEDIUM = "images/video/Video_18x18.png"; //$NON-NLS-1$
	public static final String IMAGE_VIDEO_CALL_LARGE = "images/video/Video_32x32.png"; //$NON-NLS-1$
	public static final String IMAGE_VIDEO_CALL_XLARGE = "images/video/Video_48x48.png"; //$NON-NLS-1$
	public static final String IMAGE_VIDEO_CALL_XXLARGE = "images/video/Video_128x128.png"; //$NON-NLS-1$
	public static final String IMAGE_VIDEO_CALL_SMALL = "images/video_14x14.png"; //$NON-NLS-1$
	
	/**
	 * Computer-call images live under images/oneUI; the disabled one appends "_d" after the size
	 * suffix.
	 */
	public static final String IMAGE_CALL_COMPUTER = "images/oneUI/CallComputer_18x18.png"; //$NON-NLS-1$
	public static final String IMAGE_CALL_COMPUTER_DISABLED = "images/oneUI/CallComputer_18x18_d.png"; //$NON-NLS-1$
	
	// in call window stuff
	public static final String IMAGE_CREATE_INVITE = "images/createInvite.png";//$NON-NLS-1$
	public static final String IMAGE_CALL_OPTIONS = "images/oneUI/ST_call.png";//$NON-NLS-1$
	/**
	 * The enabled options image uses an "ST_" prefix while the disabled one uses "ST9_", so the
	 * pair does not share a stem.
	 */
	public static final String IMAGE_CALL_OPTIONS_DISABLED = "images/oneUI/ST9_call_d.png";//$NON-NLS-1$

	public static final String IMAGE_PHONE_AVAILABLE = "images/oneUI/ST9_on_call.png"; //$NON-NLS-1$
	/**
	 * The two availability images sit in different folders, oneUI and ctc, so moving one folder
	 * affects only one of them.
	 */
	public static final String IMAGE_PHONE_NOT_AVAILABLE = "images/ctc/phone_offline.png"; //$NON-NLS-1$
	public static final String IMAGE_VIDEO_CALL_OPTION = "images/oneUI/ST_video_call.png";//$NON-NLS-1$
	public static final String IMAGE_VIDEO_CALL_OPTION_DISABLED = "images/oneUI/ST_video_call_d.png";//$NON-NLS-1$
	
	/**
	 * One path serves both the mute and the hold state in the taskbar, so the two states can't be
	 * told apart by this image.
	 */
	public static final String IMAGE_TASKBAR_ONMUTE_OR_ONHOLD = "images/Call_On_HoldMute_16x16.png";//$NON-NLS-1$
	/**
	 * Three Mac-named images follow, for active, selected and muted calls; nothing in this
	 * interface chooses among them by platform.
	 */
	public static final String IMAGE_MAC_CALL_ACTIVE = "images/Mac_Call_active.png";//$NON-NLS-1$
	public static final String IMAGE_MAC_CALL_SELECTED = "images/Mac_Call_Selected.png";//$NON-NLS-1$
	public static final String IMAGE_MAC_CALL_ON_MUTE = "images/Mac_callOnMute.png";//$NON-NLS-1$
	
	/**
	 * A 128-pixel image, per its file name, in the oneUI folder.
	 */
	public static final String IMAGE_USER_NO_IMAGE = "images/oneUI/NoPhotoPerson128.png";//$NON-NLS-1$
	
	public static final String IMAGE_END_CALL = "images/EndCall_18x18.png"; //$NON-NLS-1$
	public static final String IMAGE_ADJUST_SETTINGS = "images/oneUI/ST9_volume.png";  //$NON-NLS-1$
	public static final String IMAGE_ADJUST_SETTINGS_DISABLED = "images/oneUI/ST9_volume_d.png";  //$NON-NLS-1$
	public static final String IMAGE_VOLUME_WARNING = "images/Volume_Warning_16x16.png"; //$NON-NLS-1$
	public static final String IMAGE_INFO = "images/Information_16x16.png"; //$NON-NLS-1$
	public static final String IMAGE_INFO_DISABLED = "images/Information_16x16_d.png"; //$NON-NLS-1$
	public static final String IMAGE_CHAT = "images/ST_Chat.png"; //$NON-NLS-1$
	public static final String IMAGE_CHAT_DISABLED = "images/ST_Chat_Dis.png"; //$NON-NLS-1$
	/**
	 * The flashing chat image is the only GIF in this interface; every other path ends in .png.
	 */
	public static final String IMAGE_CHAT_FLASHING = "images/flashing_chat.gif"; //$NON-NLS-1$
	/**
	 * The collapse arrows differ only by the trailing "2" in the second file name.
	 */
	public static final String IMAGE_COLLAPSE_UP = "images/oneUI/ST9_AV_arrow.png"; //$NON-NLS-1$
	public static final String IMAGE_COLLAPSE_DOWN = "images/oneUI/ST9_AV_arrow2.png"; //$NON-NLS-1$
	public static final String IMAGE_MODERATOR_CONTROL = "images/Moderator_16x18.png"; //$NON-NLS-1$
	public static final String IMAGE_MODERATOR_CONTROL_DISABLED = "images/Moderator_16x18_d.png"; //$NON-NLS-1$
	public static final String IMAGE_DIALPAD = "images/oneUI/ST9_dialpad.png"; //$NON-NLS-1$
	public static final String IMAGE_DIALPAD_SMALL = "images/dialpad_14x14.png"; //$NON-NLS-1$
	public static final String IMAGE_VIDEO_RESTORE = "images/video/Full_Screen_Video_back.png"; //$NON-NLS-1$
	public static final String IMAGE_VIDEO_FULL_SCREEN = "images/video/Full_Screen_Video.png"; //$NON-NLS-1$
	public static final String IMAGE_VIDEO_FULL_SCREEN_DISABLED = "images/video/full_screen_disabled.png"; //$NON-NLS-1$
	public static final String IMAGE_INVITE_OTHERS = "images/invite_others.png"; //$NON-NLS-1$
	public static final String IMAGE_INVITE_OTHERS_DISABLED = "images/invite_others_Dis.png"; //$NON-NLS-1$
	public static final String IMAGE_MERGE_CALLS = "images/MergeActiveCall_16x16.png"; //$NON-NLS-1$
	public static final String IMAGE_MERGE_CALLS_DISABLED = "images/MergeActiveCall_d_16x16.png"; //$NON-NLS-1$
	/**
	 * The mute pair points to ST9_mute and ST9_unmute, but the disabled mute image uses a third
	 * stem, ST9_mic_d.
	 */
	public static final String IMAGE_MUTE = "images/oneUI/ST9_mute.png"; //$NON-NLS-1$
	public static final String IMAGE_MUTE_DISABLED = "images/oneUI/ST9_mic_d.png"; //$NON-NLS-1$
	public static final String IMAGE_ON_MUTE = "images/oneUI/ST9_unmute.png"; //$NON-NLS-1$
	/**
	 * The locked-mute disabled file ends "_disabled" instead of "_d". Paths under images/ are
	 * matched by exact name and case, as written.
	 */
	public static final String IMAGE_MUTE_LOCKED = "images/Mute_Locked_16x16.png"; //$NON-NLS-1$
	public static final String IMAGE_MUTE_LOCKED_DISABLED = "images/Mute_Locked_16x16_disabled.png"; //$NON-NLS-1$
	public static final String IMAGE_HOLD = "images/Hold_16x16.png"; //$NON-NLS-1$
	public static final String IMAGE_HOLD_DISABLED = "images/Hold_16x16_d.png"; //$NON-NLS-1$
	public static final String IMAGE_ON_HOLD = "images/On_Hold_16x16.png"; //$NON-NLS-1$
	public static final String IMAGE_PAUSE_VIDEO = "images/Hold_Call_18x18.png"; //$NON-NLS-1$
	/**
	 * The pause and picture-in-picture groups mark disabled files with "_Dis". Resume and no-PIP
	 * have no disabled variant.
	 */
	public static final String IMAGE_PAUSE_VIDEO_DISABLED = "images/Hold_Call_Dis_18x18.png"; //$NON-NLS-1$
	public static final String IMAGE_RESUME_VIDEO = "images/Resume_Call_18x18.png"; //$NON-NLS-1$
	public static final String IMAGE_PIP = "images/Picture_In_Picture_18x18.png"; //$NON-NLS-1$
	public static final String IMAGE_PIP_DISABLED = "images/Picture_In_Picture_18x18_Dis.png"; //$NON-NLS-1$
	public static final String IMAGE_NO_PIP = "images/No_Picture_In_Picture_18x18.png"; //$NON-NLS-1$
	/**
	 * Transfer comes in five variants: plain, _D, _RTL, _RTL_D and FPCC. The RTL files use "_bidi"
	 * in their names rather than "rtl"; the extra spaces only align the columns.
	 */
	public static final String IMAGE_TRANSFER_CALL 	   = "images/oneUI/ST9_call_forward_dd.png"; 		 //$NON-NLS-1$
	public static final String IMAGE_TRANSFER_CALL_D      = "images/oneUI/ST9_call_forward_dd_d.png"; 		 //$NON-NLS-1$
	public static final String IMAGE_TRANSFER_CALL_RTL    = "images/oneUI/ST9_call_forward_dd_bidi.png"; 	 //$NON-NLS-1$
	public static final String IMAGE_TRANSFER_CALL_RTL_D  = "images/oneUI/ST9_call_forward_dd_bidi_d.png"; //$NON-NLS-1$
	public static final String IMAGE_TRANSFER_CALL_FPCC   = "images/oneUI/ST9_call_forward_ddFpcc.png"; 	 //$NON-NLS-1$

	/**
	 * Start and stop video are 24x24, per their file names. Only start has a disabled variant.
	 */
	public static final String IMAGE_START_VIDEO = "images/Start_Video_24x24.png"; //$NON-NLS-1$
	public static final String IMAGE_START_VIDEO_DISABLED = "images/Start_Video_24x24_Dis.png"; //$NON-NLS-1$
	public static final String IMAGE_STOP_VIDEO = "images/Stop_Video_24x24.png"; //$NON-NLS-1$
	/**
	 * IMAGE_VIDEO_ACTIONS_DISABLED and IMAGE_VIDEO_ACTIONS_DROPDOWN_DISABLED hold the same path.
	 * getImage keys its registry by path, so both resolve to one cached image. Editing only one of
	 * them splits that sharing.
	 */
	public static final String IMAGE_VIDEO_ACTIONS_DISABLED = "images/oneUI/ST9_video_d.png"; //$NON-NLS-1$
	public static final String IMAGE_VIDEO_ACTIONS_DROPDOWN = "images/oneUI/ST9_video.png"; //$NON-NLS-1$
	public static final String IMAGE_VIDEO_ACTIONS_DROPDOWN_DISABLED = "images/oneUI/ST9_video_d.png"; //$NON-NLS-1$
	public static final String IMAGE_GEAR_MENU = "images/oneUI/ST_gear_contact.png";//$NON-NLS-1$
	/**
	 * In this block the RTL files end "_rtl" and their disabled forms "_rtl_d". The non-RTL
	 * disabled moderator-hangup and layout files use shorter stems (ST9_hangup_d, ST9_layout_d)
	 * that drop "moderator" and "AV_layout_1x2_dd".
	 */
	public static final String IMAGE_VIDEO_ACTIONS_DROPDOWN_RTL = "images/oneUI/ST9_video_DD_rtl.png"; //$NON-NLS-1$
	public static final String IMAGE_VIDEO_ACTIONS_DROPDOWN_DISABLED_RTL = "images/oneUI/ST9_video_DD_rtl_d.png"; //$NON-NLS-1$
	public static final String IMAGE_MODERATOR_HANGUP_RTL = "images/oneUI/ST9_hangup_moderator_rtl.png"; //$NON-NLS-1$
	public static final String IMAGE_MODERATOR_HANGUP_DISABLED_RTL = "images/oneUI/ST9_hangup_moderator_rtl_d.png"; //$NON-NLS-1$
	public static final String IMAGE_MODERATOR_HANGUP = "images/oneUI/ST9_hangup_moderator.png"; //$NON-NLS-1$
	public static final String IMAGE_MODERATOR_HANGUP_DISABLED = "images/oneUI/ST9_hangup_d.png"; //$NON-NLS-1$
	public static final String IMAGE_SVC_LAYOUT_RTL = "images/oneUI/ST9_AV_layout_1x2_dd_rtl.png"; //$NON-NLS-1$
	public static final String IMAGE_SVC_LAYOUT_DISABLED_RTL = "images/oneUI/ST9_AV_layout_1x2_dd_rtl_d.png"; //$NON-NLS-1$
	public static final String IMAGE_SVC_LAYOUT = "images/oneUI/ST9_AV_layout_1x2_dd.png"; //$NON-NLS-1$
	public static final String IMAGE_SVC_LAYOUT_DISABLED = "images/oneUI/ST9_layout_d.png"; //$NON-NLS-1$
	/**
	 * The quick-find call images come from the ctc folder: STANDARD is 16x16, WIDE is 16x34 per
	 * its file name, and the third has no size in its name.
	 */
	public static final String IMAGE_QUICKFIND_CALL_STANDARD = "images/ctc/Telephony_AllowCall_16x16.png"; //$NON-NLS-1$
	public static final String IMAGE_QUICKFIND_CALL_WIDE = "images/ctc/Telephony_AllowCall_16x34.png"; //$NON-NLS-1$
	public static final String IMAGE_QUICKFIND_CALL = "images/ctc/icon.png"; //$NON-NLS-1$
	

	/**
	 * Paths to dialogs-related pictures
	 */
	public static final String IMAGE_WARNING = "images/Warning_12x12.png"; //$NON-NLS-1$
	/**
	 * The plain arrow sits under images/, while the ONE_UI arrow and the end-call arrow sit under
	 * images/oneUI.
	 */
	public static final String IMAGE_ARROW = "images/arrow.png"; //$NON-NLS-1$
	public static final String IMAGE_ARROW_ONE_UI = "images/oneUI/ST_dropdown_top.png"; //$NON-NLS-1$
	public static final String IMAGE_END_CALL_ARROW_ONE_UI = "images/oneUI/ST9_end_call_arrow.png"; //$NON-NLS-1$
	public static final String IMAGE_WHITE_ARROW = "images/WhiteDropdownArrow.png"; //$NON-NLS-1$
	public static final String IMAGE_HOVER_ARROW = "images/HoverArrow.png"; //$NON-NLS-1$
	public static final String IMAGE_MODERATOR_INDICATOR = "images/Moderator_Controls.png"; //$NON-NLS-1$
	public static final String IMAGE_MODERATOR_INDICATOR_IMAGE_VIEW = "images/oneUI/ST9_moderator.png"; //$NON-NLS-1$
	/**
	 * The computer, home and mobile images share the ctc folder with the offline phone image
	 * above.
	 */
	public static final String IMAGE_COMPUTER = "images/ctc/computer.png"; //$NON-NLS-1$
	public static final String IMAGE_HOME = "images/ctc/home.png"; //$NON-NLS-1$
	public static final String IMAGE_MOBILE = "images/ctc/mobile.png"; //$NON-NLS-1$
	/**
	 * The disconnect pair is 24x24; the hover file adds "_Hvr" before the size.
	 */
	public static final String IMAGE_DISCONNECT = "images/Leave_Call_24x24.png"; //$NON-NLS-1$
	public static final String IMAGE_DISCONNECT_HOVER = "images/Leave_Call_Hvr_24x24.png"; //$NON-NLS-1$
	public static final String IMAGE_VOICEMAIL = "images/voicemail_small.png"; //$NON-NLS-1$	

	/**
	 * Participant status images for computer view
	 */
	public static final String IMAGE_PARTICIPANT_RINGING = "images/oneUI/ST9_av_connecting.png"; //$NON-NLS-1$
	/**
	 * Each participant status has three constants: the plain file, a _MOD file whose name adds
	 * "_dd", and a _MOD_RTL file adding "_dd_rtl". This covers eight statuses, ringing through
	 * disconnected, for 24 constants.
	 */
	public static final String IMAGE_PARTICIPANT_RINGING_MOD = "images/oneUI/ST9_av_connecting_dd.png"; //$NON-NLS-1$
	public static final String IMAGE_PARTICIPANT_RINGING_MOD_RTL = "images/oneUI/ST9_av_connecting_dd_rtl.png"; //$NON-NLS-1$
	public static final String IMAGE_PARTICIPANT_CONNECTED = "images/oneUI/ST9_connected.png"; //$NON-NLS-1$
	public static final String IMAGE_PARTICIPANT_CONNECTED_MOD = "images/oneUI/ST9_connected_dd.png"; //$NON-NLS-1$
	public static final String IMAGE_PARTICIPANT_CONNECTED_MOD_RTL = "images/oneUI/ST9_connected_dd_rtl.png"; //$NON-NLS-1$
	public static final String IMAGE_PARTICIPANT_SPEAKING = "images/oneUI/ST9_speaking.png"; //$NON-NLS-1$
	public static final String IMAGE_PARTICIPANT_SPEAKING_MOD = "images/oneUI/ST9_speaking_dd.png"; //$NON-NLS-1$
	public static final String IMAGE_PARTICIPANT_SPEAKING_MOD_RTL = "images/oneUI/ST9_speaking_dd_rtl.png"; //$NON-NLS-1$
	public static final String IMAGE_PARTICIPANT_UNMUTED = "images/oneUI/ST9_mute_list.png"; //$NON-NLS-1$
	public static final String IMAGE_PARTICIPANT_UNMUTED_MOD = "images/oneUI/ST9_mute_list_dd.png"; //$NON-NLS-1$
	public static final String IMAGE_PARTICIPANT_UNMUTED_MOD_RTL = "images/oneUI/ST9_mute_list_dd_rtl.png"; //$NON-NLS-1$
	public static final String IMAGE_PARTICIPANT_MUTED = "images/oneUI/ST9_unmute_list.png"; //$NON-NLS-1$
	public static final String IMAGE_PARTICIPANT_MUTED_MOD = "images/oneUI/ST9_unmute_list_dd.png"; //$NON-NLS-1$
	public static final String IMAGE_PARTICIPANT_MUTED_MOD_RTL = "images/oneUI/ST9_unmute_list_dd_rtl.png"; //$NON-NLS-1$
	public static final String IMAGE_PARTICIPANT_ONHOLD = "images/oneUI/ST9_on_hold.png"; //$NON-NLS-1$
	public static final String IMAGE_PARTICIPANT_ONHOLD_MOD = "images/oneUI/ST9_on_hold_dd.png"; //$NON-NLS-1$
	public static final String IMAGE_PARTICIPANT_ONHOLD_MOD_RTL = "images/oneUI/ST9_on_hold_dd_rtl.png"; //$NON-NLS-1$
	public static final String IMAGE_PARTICIPANT_DECLINED = "images/oneUI/ST9_declined_call.png"; //$NON-NLS-1$
	public static final String IMAGE_PARTICIPANT_DECLINED_MOD = "images/oneUI/ST9_declined_call_dd.png"; //$NON-NLS-1$
	public static final String IMAGE_PARTICIPANT_DECLINED_MOD_RTL = "images/oneUI/ST9_declined_call_dd_rtl.png"; //$NON-NLS-1$
	public static final String IMAGE_PARTICIPANT_DISCONNECTED = "images/oneUI/ST9_disconnected.png"; //$NON-NLS-1$
	public static final String IMAGE_PARTICIPANT_DISCONNECTED_MOD = "images/oneUI/ST9_disconnected_dd.png"; //$NON-NLS-1$
	public static final String IMAGE_PARTICIPANT_DISCONNECTED_MOD_RTL = "images/oneUI/ST9_disconnected_dd_rtl.png"; //$NON-NLS-1$
	/**
	 * The group expand and collapse images carry no _MOD or RTL variants, unlike the status images
	 * above.
	 */
	public static final String IMAGE_PARTICIPANT_EXPANDED = "images/oneUI/ST9_group_expand.png"; //$NON-NLS-1$
	public static final String IMAGE_PARTICIPANT_COLLAPSED =  "images/oneUI/ST9_group_close.png"; //$NON-NLS-1$
	
	/**
	 * Call shell buttons
	 */
	public static final String IMAGE_ACCEPT_32 = "images/call/accept_32.png"; //$NON-NLS-1$
	/**
	 * Accept and decline come at 32 pixels, and their "more" images at 14. Only accept has a video
	 * form.
	 */
	public static final String IMAGE_ACCEPT_MORE_14 = "images/call/accept_more_14.png"; //$NON-NLS-1$
	public static final String IMAGE_ACCEPT_VIDEO_32 = "images/call/accept_video_32.png"; //$NON-NLS-1$
	public static final String IMAGE_DECLINE_32 = "images/call/decline_32.png"; //$NON-NLS-1$
	public static final String IMAGE_DECLINE_MORE_14 = "images/call/decline_more_14.png"; //$NON-NLS-1$

	/**
	 * Dialpad Phonebook icon
	 */
	public static final String DIALPAD_PHONEBOOK = "images/oneUI/dialPad/ST9_dialpad_phonebook_contacts.png"; //$NON-NLS-1$
	/**
	 * The phonebook pair sits one folder deeper, under oneUI/dialPad; the hover file adds "_hover"
	 * to the same stem.
	 */
	public static final String DIALPAD_PHONEBOOK_HOVER = "images/oneUI/dialPad/ST9_dialpad_phonebook_contacts_hover.png"; //$NON-NLS-1$

	/**
	 * Image used on call shell window
	 */
	public static final String AUDIO_CALL_SHELL_ICON = "images/oneUI/ST9_window_title_audio.png"; //$NON-NLS-1$
	/**
	 * Audio and video shell icons each have a default file and a _32 file whose name ends "_32px".
	 */
	public static final String VIDEO_CALL_SHELL_ICON = "images/oneUI/ST9_window_title_video.png"; //$NON-NLS-1$
	public static final String AUDIO_CALL_SHELL_ICON_32 = "images/oneUI/ST9_window_title_audio_32px.png"; //$NON-NLS-1$
	public static final String VIDEO_CALL_SHELL_ICON_32 = "images/oneUI/ST9_window_title_video_32px.png"; //$NON-NLS-1$
	public static final String IMAGE_IN_MEETINGS_PANEL = "images/oneUI/ST9_av_video_meetings.png"; //$NON-NLS-1$
	public static final String SHELL_ICON = "images/oneUI/ST9_window_title_sametime.png"; //$NON-NLS-1$
	public static final String VIDEO_ICON_IN_MEETING_STREAM = "images/oneUI/ST9_mtg_stream_video.png"; //$NON-NLS-1$
	/**
	 * The end-call button and help icon follow the shell icons in the same oneUI folder.
	 */
	public static final String END_CALL_BUTTON = "images/oneUI/ST9_end-call-icons_03.png"; //$NON-NLS-1$
	public static final String HELP_ICON = "images/oneUI/Help12.png"; //$NON-NLS-1$
	
	/**
	 * Images used on Preferred Device Dropdown
	 */
	public static final String PREFERRED_DEVICE_COMPUTER_DISABLED = "images/oneUI/ST9_prefdevice_computer_d.png"; //$NON-NLS-1$
	/**
	 * Both preferred-device choices, computer and phone, have a "_d" disabled file.
	 */
	public static final String PREFERRED_DEVICE_COMPUTER = "images/oneUI/ST9_prefdevice_computer.png"; //$NON-NLS-1$
	public static final String PREFERRED_DEVICE_PHONE_DISABLED = "images/oneUI/ST9_prefdevice_phone_d.png"; //$NON-NLS-1$
	public static final String PREFERRED_DEVICE_PHONE = "images/oneUI/ST9_prefdevice_phone.png"; //$NON-NLS-1$
	
	/**
	 * Images used on the call tray
	 */
	public static final String CALL_TRAY_AUDIO_CALL = "images/oneUI/ST9_av_oncall.png"; //$NON-NLS-1$
	/**
	 * The call tray uses four oneUI images: audio, video, mute and hold.
	 */
	public static final String CALL_TRAY_VIDEO_CALL = "images/oneUI/ST9_av_onvideo.png"; //$NON-NLS-1$
	public static final String CALL_TRAY_MUTE = "images/oneUI/ST9_av_onmute.png"; //$NON-NLS-1$
	public static final String CALL_TRAY_HOLD = "images/oneUI/ST9_av_onhold.png"; //$NON-NLS-1$
}
