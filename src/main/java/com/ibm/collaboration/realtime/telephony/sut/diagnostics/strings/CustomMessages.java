/*
 * Publishes two strings of the custommessages bundle as static fields that Eclipse NLS fills when
 * the class is initialized.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings;

import org.eclipse.osgi.util.NLS;

public class CustomMessages extends NLS
{
  /**
   * This block reads BUNDLE_NAME before its declaration, which is legal because a static final
   * String literal is a compile-time constant.
   */
  static
  {
    NLS.initializeMessages(CustomMessages.BUNDLE_NAME, CustomMessages.class);
  }

  private static final String BUNDLE_NAME      = "com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings.custommessages";

  // Field names are the property keys of the bundle
  public static String        com_ibm_collaboration_realtime_telephony_core_strings_messages$emergency_phone_number_warning;
  public static String        com_ibm_collaboration_realtime_telephony_core_strings_messages$emergency_phone_numbers;
}
