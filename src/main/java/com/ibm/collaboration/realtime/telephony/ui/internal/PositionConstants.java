/*
 * Shared pixel values for margins and spacing when participants are positioned; a class reaches
 * them by implementing the interface, as the one-to-one layouts do.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

/**
 * This class holds position constants used to align participants
 */
public interface PositionConstants {

    /**
     * The one-to-one layouts subtract MARGIN_LEFT plus MARGIN_RIGHT, 2 pixels in all, from the
     * client area width.
     */
    public static final int MARGIN_LEFT         = 1;
    public static final int MARGIN_TOP          = 1;
    public static final int MARGIN_RIGHT        = 1;
    public static final int MARGIN_BOTTOM       = 0;
    
    public static final int MARGIN_LEFT_0T0     = 6;
    public static final int MARGIN_TOP_0T0      = 10;
    public static final int MARGIN_RIGHT_0T0    = 0;
    public static final int MARGIN_BOTTOM_0T0   = 12;
    
    public static final int SPACING_PARTICIPANT     = 42;
    
    public static final int SPACING_HORIZONTAL      = 8;
    public static final int SPACING_VERTICAL        = 8;
    public static final int SPACING_VERTICAL_6      = 6;
    public static final int SPACING_VERTICAL_3      = 3;
    public static final int NAME_AND_STATUS_OFFSET  = 15;
    
    public static final int SPACING_HORIZONTAL_OTO  = 8;
    
    public static final int SPACING_ICON_TEXT       = 4;
    
    public static final int MARGIN_AFTER_NAME  = 12;
}
