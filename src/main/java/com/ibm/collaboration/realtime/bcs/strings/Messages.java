/*
 * Holds the plug-in's displayable strings as public static String fields, filled from the messages
 * bundle named by BUNDLE_NAME. The static block at the end passes that name and this class to
 * initializeMessages, which assigns every field whose name matches a key in the bundle. Other code
 * reads the fields directly after class initialization. The private constructor leaves no way to
 * create an instance from outside, so all use goes through the static fields.
 */
package com.ibm.collaboration.realtime.bcs.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * Extends RtcMessages rather than NLS directly; the unqualified initializeMessages call in the
 * static block is resolved through this superclass.
 */
public class Messages extends RtcMessages {

    /**
     * Bundle base name inside the strings package; the NON-NLS marker tells Eclipse's string
     * externalization check that this literal is not itself a message.
     */
    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.bcs.strings.messages"; //$NON-NLS-1$

    /**
     * Every field stays null until the static block has run, and must stay public, static and
     * non-final so that initializeMessages can assign it by name.
     */
    public static String chooseApp;

    public static String chooseComm;

    public static String chooseComms;

    public static String community;

    public static String communities;

    public static String description;

    public static String senderColumnTitle;

    public static String modCommunities;

    public static String newComms;

    public static String onlineRecipients;

    public static String members;

    public static String leader;

    public static String openCommunities;

    public static String privateCommunities;

    public static String show_members;

    public static String alert_options;

    public static String showMore;

    public static String showMoreToolTip;

    public static String showMoreLikeThis;

    public static String alert_options1;

    public static String broadcast_community_members;

    public static String refreshFromServer;

    public static String tipRefreshList;

    public static String discard;

    public static String discardToolTip;

    public static String discardLikeThis;

    public static String options;

    public static String open;

    public static String send;

    public static String sendBroadcast;

    public static String next;

    public static String finish;

    /**
     * Key lookup is exact and case-sensitive, so subcription must match its properties key
     * character for character; changing the field name alone breaks the lookup.
     */
    public static String subcription;

    public static String event;

    public static String time;

    public static String broadcast;

    public static String broadcast_community1;

    public static String options1;

    public static String newCommsFound;

    public static String cancel;

    public static String create_community;

    public static String create_community2;

    public static String new_community;

    public static String delete;

    public static String edit_filter_rule;

    public static String delete_filter_rule;

    public static String delete_filter_msgtitle;

    public static String are_you_sure_delete_filter_rule;

    public static String settings;

    public static String theseSettingsAffect;

    public static String recent_broadcast_action;

    public static String join_broadcast_community_action;

    public static String other_actions;

    public static String back;

    public static String open_broadcast_suite;

    public static String search_faqs_title;

    public static String search_faqs;

    public static String searchComms;

    public static String searchCommsTip;

    public static String type_to_find_community;

    public static String access_options_for_community;

    public static String edit_notification_rules;

    public static String join_broadcast_community;

    public static String recent_broadcast;

    /**
     * leave_community, leave_communityTitle and leave_communityMsg are three unrelated keys to the
     * loader; a shared prefix does not link them, so each needs its own entry.
     */
    public static String leave_community;
    
       public static String leave_communityTitle;
       public static String leave_communityMsg;

    public static String settingAlertOptions;

    public static String set_alerting_options;

    public static String block_incoming;

    public static String disable_incoming_broadcast;

    public static String allow_incoming;

    public static String applicationColon;

    public static String applications;

    public static String only_members_recipient_can_publish;

    public static String fill_appro_info;

    public static String applicationTitle;

    public static String block_chatroom_dnd;

    public static String block_chatroom_in_meeting;

    public static String block_broadcast_dnd;

    public static String block_broadcast_in_meeting;

    public static String show_icon_legend;

    public static String show_community_icon_lengend;

    public static String broadcast_icon_legend;

    public static String all;

    public static String incoming_broadcast;

    public static String all_incoming_broadcast;


	/**
	 * Field order carries no meaning because keys are matched by name, so a new string can be
	 * declared anywhere as long as the properties file gains the same key.
	 */
	public static String communityColon;


public static String alertingOptionsDot;


public static String join;


/**
 * community_type_modpub_desc and community_type_mod_pub_desc differ only by an underscore and are
 * distinct keys, so each must have its own properties entry.
 */
public static String community_type_modpub_desc;


public static String community_type_modsub_desc;


public static String community_type_mod_pub_desc;


public static String community_type_mod_sub_desc;


public static String community_type_open;


public static String community_type_open_desc;


/**
 * The 2 suffix makes this a separate key from community_type_open_desc; the two are filled
 * independently.
 */
public static String community_type_open_desc2;


public static String community_type_private_desc;


public static String community_type_private_desc2;


public static String community_type1;


public static String community_type_modpub;


public static String community_type_modsub;


public static String community_type_private;


public static String click_next_to_specify_rule;


public static String filterIncludeWords;


public static String filterList;


public static String filterShowMeAlertsIf;


public static String filterEditRules;


public static String filterCreateNewRule;


public static String filterUpdateFilter;


public static String filterSelectTypeOptions;


public static String filterSelectScope;


public static String filterRuleOneAppAll;


public static String filterRuleOneAppOneComm;


public static String filterRuleAllOneComm;


public static String filterRuleAllAnyComm;


public static String filterCreateNewRuleInstruct;


public static String filterSelectRuleType;


public static String filterMatchRegex;


public static String filterClickToCreate;


public static String filterClickToUpdate;


public static String filterNone;


public static String incorrectAuth;


public static String all_communities;


public static String all_applications;


public static String appsBroadcasts;


public static String broadcast_communities;


public static String broadcastSuite;


public static String broadcastError;


public static String connectedToBroker;


public static String tryingToConnect;


public static String couldNotConnect;


public static String thereWasError;


public static String youAreUnauth;


public static String select_a_community;


public static String button_ok;


public static String button_close;

public static String alertingOptions;


public static String chooseItemForSettings;


public static String clearList;

public static String areYouSureClearList;

public static String ellipses;


public static String notParticipatingMsg;
public static String joinBroadcastComms;

public static String infoCompleteTitle;
public static String infoCompleteMsg;

public static String viewMenu;
public static String sortMenu;
public static String resizeColumnsMenuString;
public static String sortByEventMenuItem;
public static String sortByTimeMenuItem;
public static String sortByBroadcastMenuItem;
public static String sortByCommunityMenuItem;
public static String sortBySenderMenuItem;


public static String clearListTitle;


public static String filterCreatedTitle;


public static String filterCreatedMsg;


public static String deleteEntryTitle;


public static String deleteEntryMsg;


public static String tryCommunity;


public static String showChatsSeparateWindow;


public static String enableTabbedChats;


/**
 * Fields with the svr prefix, and the svrAlt ones from svrAltTitle on, are separate keys even
 * where names look alike, such as svrConnSettings and svrConnSett.
 */
public static String svrUserIdentity;


public static String svrSelCommunity;


public static String svrSelCommPrmpt;


public static String svrConnSettings;


public static String svrConDirHTTP;


public static String svrConSSL;


public static String svrConProxy;


public static String svrConDirect;


public static String svrConRev;


public static String svrConHTTP;


public static String svrConHTTPS;


public static String svrSvrHost;


public static String svrSvrPort;


public static String svrProxyType;


public static String svrProxyTypeHTTP;


public static String svrProxyTypeRev;


public static String svrProxySvr;


public static String svrProxyHost;


public static String svrProxyPort;


public static String svrProxyURL;


public static String svrProxyAuth;


public static String svrProxyUser;


public static String svrProxyPswrd;


public static String advServerSection;


public static String advSvrMsg;

public static String brdServerSection;

public static String brdSvrMsg;


public static String notLicensed;


public static String notLicensedTitle;


/**
 * Names with an uppercase first letter, like LoginWithComm, BadHost and NoHost, must be spelled
 * with the same case in the properties file.
 */
public static String LoginWithComm;


public static String BadHost;


public static String NoHost;


public static String BadHostLink;


public static String NoHostLink;


public static String ConnectingToServer;


public static String prefMainNote;

public static String svrAltTitle;

public static String svrAltDirConn;

public static String svrConnSett;

public static String svrAltHost;

public static String svrAltPort;

public static String svrAltProtocol;

public static String svrAltHTTP;

public static String svrAltHTTPS;

public static String svrAltReverse;

public static String svrAltURL;

public static String svrAltHTTPProxy;

public static String svrAltHTTPProxyHost;

public static String svrAltHTTPProxyPort;

public static String svrAltHTTPProxyUser;

public static String svrAltHTTPProxyPswrd;

public static String changeNeedRestart;

public static String recentBCSTableAccString;


public static String chatRoomWindow;


public static String chatRoomWindowLbl;


public static String chatRoomWindowST;


public static String chatRoomWindowWeb;


public static String broadcasting;


public static String moreButton;

public static String moreButtonToolTip;

public static String filterWizard;

public static String filterWizardTitle1;

public static String filterWizardTitle2;

public static String openDesc;

public static String moderatedpublishDesc;

public static String moderatedsubscribeDesc;

public static String privateDesc;

    public static String filterNoIncludeWords;

    public static String filterNoRules;

    public static String filterIsLearning;

    /**
     * These Pref-prefixed fields and the lowercase pref-prefixed ones further down, such as
     * prefsNotifyMeOf, are distinct keys because matching is case-sensitive.
     */
    public static String PrefChatRooms;
    public static String PrefServerCommunity;
    public static String PrefCommPrompt;
    public static String PrefCommIntro;
    public static String PrefDefComm;
    public static String PrefCRIntro;
    public static String PrefCRHost;
    public static String PrefCRPort;
    public static String PrefEventBroker;
    public static String PrefEBIntro;
    public static String PrefEBHost;
    public static String PrefEBPort;
    public static String filterHelp;
    public static String filterAdaptiveDescript;
    public static String filterAdaptive;
    public static String filterManual;
    public static String filterManualToolTip;
    public static String prefsNotifyMeOf;
    public static String prefBroadcastGroup;
    public static String prefChatRoomNotifications;
    public static String prefAlertMember;
    public static String learnMore;
    public static String learnMoreHelpWindowTitle;
    public static String prefBlockChatRoomStatus;
    public static String prefNotifyStyle;

    /**
     * deleteButton and leaveButton are separate keys from delete and leave_community above, so
     * changing one of those texts does not change these.
     */
    public static String deleteButton;
    public static String leaveButton;
    public static String prefNotifyStyleLabel;
    public static String productName;
    /**
     * MenuItemWithEllipses and ellipses are separate keys; each is filled from its own entry.
     */
    public static String MenuItemWithEllipses;

    static {
		// initialize resource bundles
		initializeMessages( BUNDLE_NAME, Messages.class );
	}



	/**
	 * With the only constructor private, code outside this class cannot instantiate it and works
	 * through the static fields alone.
	 */
	private Messages() {
	}

}
