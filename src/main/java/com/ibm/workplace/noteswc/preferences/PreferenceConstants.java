/*
 * Holds preference keys and their default values for how read and unread mail is shown: font
 * style, size, family and color, plus the key that picks an unread-mail indication style.
 */
package com.ibm.workplace.noteswc.preferences;

public class PreferenceConstants 
{
    public static final String P_UNREAD_MAIL_FONT   = "pref.unread.mail.font";
    public static final String P_READ_MAIL_FONT     = "pref.read.mail.font";
    public static final String P_UNREAD_MAIL_FONT_DEF   = "bold";
    public static final String P_READ_MAIL_FONT_DEF     = "normal";
    public static final String P_FONT_SIZE = "pref.font.size";
    public static final String P_FONT_FAMILY = "pref.font.family";
    public static final String P_UNREAD_MAIL_COLOR  = "pref.unread.mail.color";
    public static final String P_READ_MAIL_COLOR    = "pref.read.mail.color";
    /**
     * Color values are comma-separated triples of zero-padded three-digit numbers.
     */
    public static final String P_UNREAD_MAIL_COLOR_DEF   ="000,000,000";
    public static final String P_UNREAD_MAIL_COLOR_RED   ="255,000,000";
    public static final String P_READ_MAIL_COLOR_DEF     ="099,101,099";
    /**
     * Key whose int value is one of the three indication codes below, 0 through 2.
     */
    public static final String UNREAD_MAIL_INDICATION       = "UNREAD_MAIL_INDICATION";   
    public static final int UNREAD_MAIL_INDICATION_BOLD_BLACK = 0;   
    public static final int UNREAD_MAIL_INDICATION_PLAIN_RED  = 1;   
    public static final int UNREAD_MAIL_INDICATION_OTHER      = 2;   
    /**
     * Defaults to 0, the bold black code, matching the bold and default-color entries above.
     */
    public static final int UNREAD_MAIL_INDICATION_DEFAULT    = UNREAD_MAIL_INDICATION_BOLD_BLACK;     

}
