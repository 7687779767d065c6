/*
 * Holds the Diagnostics plugin's strings as public static String fields, one per message, in
 * blank-line groups that share a name prefix. No field has an initializer, so each stays null
 * until the static block at the end passes BUNDLE_NAME and this class to the inherited
 * initializeMessages. Callers read Messages.name directly. The first such read initializes the
 * class and runs that block before the value is returned, so no setup call is needed.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * Messages for the Diagnostics plugin.
 */
public final class Messages extends RtcMessages
{

  /**
   * The package part of this name equals this class's own package, with messages as the last
   * segment. LogMessages and CustomMessages follow the same pattern with their own last segment.
   */
  private static final String BUNDLE_NAME                   = "com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings.messages";

  /**
   * Every field is public so outside code can read it, static so it lives on the class, and
   * non-final so initializeMessages can assign it after declaration.
   */
  public static String        cancelButtonLabel;

  /**
   * These are parallel title, button label and message triples, so the disable and enable
   * directions each have the same three parts.
   */
  public static String        disableSUTDialogTitle;
  public static String        disableSUTButtonLabel;
  public static String        disableSUTMessage;
  public static String        enableSUTDialogTitle;
  public static String        enableSUTButtonLabel;
  public static String        enableSUTMessage;

  /**
   * The title and button label are shared, while the message has separate Disable and Enable
   * variants.
   */
  public static String        restartDialogTitle;
  public static String        restartDialogMessageDisable;
  public static String        restartDialogMessageEnable;
  public static String        restartDialogButtonLabel;

  /**
   * Many of these come in opposite forms, such as StuckOffHook and StuckOnHook or the Set and
   * NotSet device strings, each kept as its own key rather than one string with a flag.
   */
  public static String        htmlSutNotEnabled;
  public static String        htmlSutNotAvailable;
  public static String        htmlSutReqestAccess;
  public static String        htmlSutSystemStatus;
  public static String        htmlSutAdminMessage;
  public static String        htmlSutHostNotLoggedIn;
  public static String        htmlSutNotLoggedIn;
  public static String        htmlSutInitialisationFailed;
  public static String        htmlSutSettings;
  public static String        htmlSutCreateTicket;
  public static String        htmlSutCheckProvisioned;
  public static String        htmlSutAvailable;
  public static String        htmlSutMultipleCommunities;
  public static String        htmlSutVersion;
  public static String        htmlDirectoryNumberInvalid;
  public static String        htmlUnifiedNumber;
  public static String        htmlDirectoryNumber;
  public static String        htmlStuckOffHook;
  public static String        htmlStuckOnHook;
  public static String        htmlOffHook;
  public static String        htmlOnHook;
  public static String        htmlNoPhoneRegistrations;
  public static String        htmlPhoneRegistrations;
  public static String        htmlPhoneRegistered;
  public static String        htmlPhoneNotRegistered;
  public static String        htmlPhoneLastRegister;
  public static String        htmlPhoneExcessiveRegistrations;
  public static String        htmlCallCount;
  public static String        htmlCallErrorsDetected;
  public static String        htmlSoftphoneErrorsDetected;
  public static String        htmlDeviceInNotSet;
  public static String        htmlDeviceOutNotSet;
  public static String        htmlDeviceRingNotSet;
  public static String        htmlDeviceInSet;
  public static String        htmlDeviceOutSet;
  public static String        htmlDeviceRingSet;
  public static String        htmlVoiceVideoPrefs;
  public static String        htmlMicrophoneLevelWarning;
  /**
   * The trace entries are one general switch and one per telephony area, followed by two
   * diagnostic switches.
   */
  public static String        enableTrace;
  public static String        enableTelephonyTrace;
  public static String        enableTelephonySTITrace;
  public static String        enableTelephonySIPTrace;
  public static String        enableTelephonyGIPSTrace;
  public static String        enableTelephonyMeetingsTrace;
  public static String        enableTelephonyTASTrace;
  public static String        enableCallFailureDiagnostic;
  public static String        enableSoftphoneDiagnostic;

  /**
   * Titles and messages form title and msg pairs, such as titleSendEmail with msgSendEmail.
   */
  public static String        titleResetStatus;
  public static String        titleRestart;
  public static String        titleSoftphone;
  public static String        titleMailProblemReport;
  public static String        titleSendEmail;
  public static String        msgResetStatusFailed;
  public static String        msgForceResetStatus;
  public static String        msgFatalSoftphoneError;
  public static String        msgSoftphoneUnavailable;
  public static String        msgMailProblemReport;
  public static String        msgSendEmail;

  public static String        labelDump;
  public static String        labelCreateTicket;
  public static String        labelMailProblem;
  public static String        labelReset;
  public static String        labelUpdatePrefs;
  public static String        labelHelp;
  public static String        labelRefresh;
  public static String        labelSoftphoneSUT;
  public static String        labelSoftphoneSUTLite;
  public static String        labelSoftphoneAV;
  /**
   * GIPSChannels is the only field here that starts with a capital, and it must be referenced with
   * that exact case because Java names are case sensitive.
   */
  public static String        GIPSChannels;
  public static String        titleCodec;
  public static String        titleID;
  public static String        titleLastSent;
  public static String        titlePlayOut;
  public static String        titleReceived;
  public static String        titleSent;

  /**
   * The menu entries come first, then the title-prefixed headings that belong to the same group.
   */
  public static String        menuRefresh;
  public static String        menuRemoveSelected;
  public static String        menuRemoveUserDefined;
  public static String        menuEditAddress;
  public static String        titleLabel;
  public static String        titleAddressUri;
  public static String        titleAvailable;
  public static String        titleComputer;
  public static String        titleTelephone;
  public static String        titleUserDefined;
  public static String        titleVoicemail;
  public static String        titleVideoDevice;

  public static String        titleDescription;
  public static String        titleKey;
  public static String        titleDumpResult;

  public static String        htmlDumpResult;

  /**
   * The settings strings are nested: one dialog title, then for each group a GroupLabel entry
   * followed by the labels inside that group.
   */
  public static String        settingsDialogTitle;

  public static String        settingsSUTStatusGroupLabel;
  public static String        settingsSUTFeaturesEnabled;
  public static String        settingsSUTFeaturesDisabled;
  public static String        settingsSUTServiceCommunity;
  public static String        settingsSUTServiceUnavailable;

  public static String        settingsPreferredCommunityGroupLabel;
  public static String        settingsPreferredCommunityLabel;
  public static String        settingsPreferredCommmunityAny;
  public static String        settingsExcludedCommunityLabel;

  public static String        settingsCallWindowGroupLabel;
  public static String        settingsAcceptFocusLabel;

  public static String        settingsTelephonyStatusGroupLabel;
  public static String        settingsIgnoreOfflineTelephonyStatusLabel;

  public static String        doNotShowMessageDialog;
  public static String        okButton;
  public static String        closeButton;
  public static String        copyButton;
  
  /**
   * These are messages for restoring backups, along with the one button label in this group.
   */
  public static String        restartAfterRestoreMsg;
  public static String        multipleBackupsMsg;
  public static String        continueRestoreButton;
  public static String        noAvailableBakups;
  
  public static String        restorationFinished;
  
  public static String        contactsLabel;
  public static String        endpointsAndRulesLabel;
  public static String        callHistoryLabel;
  
  /**
   * This block stays after every field declaration because static initializers run in source
   * order. A field initializer written below it would run later and replace the value the block
   * assigned.
   */
  static
  {
    // Initialize resource bundle
    initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * The constructor is private and empty, so together with the final class no instance or subclass
   * can exist, and the strings are reached only through the static fields.
   */
  private Messages()
  {

  }
}
