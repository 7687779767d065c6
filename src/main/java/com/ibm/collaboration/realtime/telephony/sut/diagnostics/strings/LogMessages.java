package com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * Messages for the log file, Diagnostics plugin.
 */
public final class LogMessages extends RtcMessages
{
  /**
   * The base name of the properties file that holds the log message texts.
   */
  private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings.logmessages";

  /**
   * Fills the public static String fields of this class from the bundle when the class is first
   * loaded.
   */
  static
  {
    // Initialize resource bundle
    initializeMessages(BUNDLE_NAME, LogMessages.class);
  }

  private LogMessages()
  {

  }
}
