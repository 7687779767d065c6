/*
 * Builds the fonts and colors for the telephony call UI and stores them under string keys in the
 * shared FontCache and ColorCache. Font sizes are taken from the system font, and colors come
 * either from a fixed palette or, in high contrast, from the system widget colors.
 * populateAllCaches is the usual entry point: it runs the font pass, then the color pass, then
 * hooks an SWT.Settings listener on the display. Each pass is guarded by a static flag, so
 * repeated calls do no work, and the listener clears the flags so the next populate call rebuilds.
 * The font pass, and the high-contrast color branch, read Display.getCurrent(), which SWT returns
 * as null off the UI thread, so these calls belong on that thread.
 */
package com.ibm.collaboration.realtime.telephony.ui.utils;

import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Every member is static, so the class keeps no per-instance state and its flags are shared across
 * the whole process.
 */
public class FontColorUtils implements FontColorConstants {
  private final static Logger _logger = 
      Logger.getLogger(FontColorUtils.class.getPackage().getName());
  
  /**
   * Set only by populateAllCaches once both passes have returned; calling the two populate methods
   * directly never sets it.
   */
  private static boolean _loaded;
  /**
   * Guards populateColorCache; it is set at the end of that pass and cleared only by the settings
   * listener.
   */
  private static boolean _loaded_color;
  /**
   * Guards populateFontCache. Because the font pass checks this flag itself, a font pass already
   * done by a direct call is skipped even when populateAllCaches runs with _loaded false.
   */
  private static boolean _loaded_font;
  
  /**
   * Created lazily on the first populateAllCaches call and reused afterwards, so each registration
   * hands the display the same listener instance.
   */
  private static Listener _settingsListener;
  
  /**
   * Fonts are built before colors, and the listener is created only after both passes have been
   * attempted.
   */
  public static void populateAllCaches() {
    if(!_loaded){
      populateFontCache();
      populateColorCache();
      
      _loaded = true;
    }
    
    // The listener only resets the three guard flags and never rebuilds anything itself. After an
    // SWT.Settings event, the cached fonts and colors stay as they were until a later populate
    // call finds the flags false and overwrites the keys.
    if(_settingsListener == null){
      _settingsListener = new Listener(){
  
        @Override
        public void handleEvent(Event event) {
          // on change settings - resources need to load again.
          _loaded = false;          
          _loaded_color = false;          
          _loaded_font = false;          
        }
        
      };
    }
    
    // Registration runs on every call, including calls where the caches were already loaded,
    // always with the one listener instance.
    Display display = SwtUtils.getDisplay();
    
    display.addListener(SWT.Settings, _settingsListener);                      
  }

  /**
   * Takes the family name from the first FontData of the default display's system font and builds
   * thirteen FontData descriptions at fixed point sizes. It then resizes them against the system
   * font height and caches each one under one or more keys. The fonts are only described here; the
   * sizes set on these objects before caching are what the cache receives.
   */
  public static void populateFontCache() {
    if(!_loaded_font){
      String family = Display.getDefault().getSystemFont().getFontData()[0].getName();      
      FontData fontSize14Bold = new FontData(family, 14, SWT.BOLD);
      FontData fontSize10 = new FontData(family, 10, SWT.NORMAL);
      // This font and fontSize10Italics add style bit 64 to SWT.BOLD, while fontSize9Italics uses
      // 64 alone; none of the height rules below look at style.
      FontData boldFont = new FontData(family, 8, SWT.BOLD | 64);
      FontData fontSize8Bold = new FontData(family, 8, SWT.BOLD);
      FontData partNameFontSimple = new FontData(family, 12, SWT.BOLD);
      FontData partNameFontSingle = new FontData(family, 13, SWT.BOLD);
      FontData partNameFontSingleAudiocall = new FontData(family, 9, SWT.BOLD);
      FontData partStatusFontSingleAudiocall = new FontData(family, 9, SWT.NORMAL);
      FontData partNameFontSingleVideo = new FontData(family, 11, SWT.BOLD);
      FontData partStatusFontSimple = new FontData(family, 8, SWT.NORMAL);
      FontData fontSize12Normal = new FontData(family, 12, SWT.NORMAL);
      FontData fontSize10Italics = new FontData(family, 10, SWT.BOLD | 64);
      FontData fontSize9Italics = new FontData(family, 9, 64);

      // The system font height in points drives every adjustment below. It is read through
      // Display.getCurrent(), so calling this off the UI thread fails here with a null display.
      int height = Display.getCurrent().getSystemFont().getFontData()[0].getHeight();

      // In high contrast, every font, including the 14, 13, 12 and 11 point ones, is set to
      // exactly the system height, so the size differences between titles and body text disappear.
      // The three checks below then find nothing below height and change nothing.
      if(SwtUtils.usingHighContrast()){
        //local os font size varies so - adjust to that size here.        
        fontSize14Bold.setHeight(height);
        fontSize10.setHeight(height);
        boldFont.setHeight(height);
        fontSize8Bold.setHeight(height);
        partNameFontSimple.setHeight(height);
        partNameFontSingle.setHeight(height);
        partNameFontSingleAudiocall.setHeight(height);
        partStatusFontSingleAudiocall.setHeight(height);
        partNameFontSingleVideo.setHeight(height);
        partStatusFontSimple.setHeight(height);
        fontSize12Normal.setHeight(height);
        fontSize10Italics.setHeight(height);
        fontSize9Italics.setHeight(height);
      }

      // Outside high contrast, this block sets the listed fonts to height rather than raising each
      // one separately. With a system height of 9, fontSize8Bold is 8, which is below 9, so
      // fontSize8Bold and partStatusFontSimple go from 8 to 9. The two 9-point fonts stay at 9,
      // but fontSize10Italics drops from 10 to 9.
      if (fontSize8Bold.getHeight() < height) {
        //font height too small make it bigger 8 is default.
        fontSize8Bold.setHeight(height);
        partNameFontSingleAudiocall.setHeight(height);
        partStatusFontSingleAudiocall.setHeight(height);
        partStatusFontSimple.setHeight(height);
        fontSize10Italics.setHeight(height);
        fontSize9Italics.setHeight(height);
        
      }

      // This check is separate from the block above. With height 9, fontSize10 stays at 10; with
      // height 12, it becomes 12.
      if (height > fontSize10.getHeight()) {
        // font height too small make it bigger 10 is default
        fontSize10.setHeight(height);
      }

      // boldFont starts at 8 like fontSize8Bold, so whenever the block at 92 ran, this check is
      // also true. Outside high contrast, the fonts at 11 points and above are never resized.
      if (height > boldFont.getHeight()) {
        boldFont.setHeight(height);
      }

      // need fonts for different texts
      FontCache.cacheFont("TITLE_CALLER_NAME_FONT",
          new FontData[] { fontSize14Bold });
      FontCache.cacheFont("TITLE_TOPIC_FONT",
          new FontData[] { fontSize10 });
      FontCache.cacheFont("PARTICIPANT_FONT", 
          new FontData[] {boldFont});
      FontCache.cacheFont("BOLD_FONT", 
          new FontData[]{fontSize8Bold });
      FontCache.cacheFont("PARTICIPANT_NAME_FONT", 
          new FontData[]{partNameFontSimple });
      FontCache.cacheFont("PARTICIPANT_NAME_FONT_SINGLE", 
          new FontData[]{partNameFontSingle });
      FontCache.cacheFont("PARTICIPANT_NAME_FONT_SINGLE_VIDEO", 
          new FontData[]{partNameFontSingleVideo });
      FontCache.cacheFont("PARTICIPANT_STATUS_FONT", 
          new FontData[] { partStatusFontSimple });
      // Several FontData objects back more than one key. partNameFontSingleAudiocall serves this
      // key and CONF_INCOMING_NAME_FONT, partStatusFontSimple serves PARTICIPANT_STATUS_FONT and
      // TABLE_VIEW_MODERATOR_NAME_FONT, and fontSize8Bold serves BOLD_FONT and
      // TABLE_VIEW_PARTICIPANTS_NUMBER_FONT. Any height change made above therefore reaches both
      // keys of each pair.
      FontCache.cacheFont("PARTICIPANT_STATUS_FONT_SINGLE", 
          new FontData[] { partNameFontSingleAudiocall });
      FontCache.cacheFont("CONF_INCOMING_NAME_FONT", 
          new FontData[]{partNameFontSingleAudiocall });
      FontCache.cacheFont("CONF_INCOMING_NUMBER_PARTICIPANTS_FONT", 
          new FontData[] { partStatusFontSingleAudiocall });
      FontCache.cacheFont("TABLE_VIEW_MODERATOR_NAME_FONT", 
          new FontData[] { partStatusFontSimple });
      FontCache.cacheFont("TABLE_VIEW_PARTICIPANTS_NUMBER_FONT", 
          new FontData[] { fontSize8Bold });
      FontCache.cacheFont("PARTICIPANT_CONTROLS_FONT_12_NORMAL", 
          new FontData[] { fontSize12Normal });
      FontCache.cacheFont("MEETINGS_TOOLBAR_TEXT_FONT",
          new FontData[] { fontSize10Italics });
      FontCache.cacheFont("MEETINGS_TOOLBAR_TEXT_FONT_MAC", 
          new FontData[] { fontSize9Italics });

      // Set only after every key has been cached; if a cacheFont call throws first, the flag stays
      // false and the next call redoes the whole pass.
      _loaded_font = true;
    }
  }

  /**
   * Chooses one of two palettes from SwtUtils.usingHighContrast() and caches 58 color keys. Both
   * branches register the same key names, so lookups succeed in either mode. The mode is read only
   * while the pass runs.
   */
  public static void populateColorCache() {
    if(!_loaded_color){
      if(!SwtUtils.usingHighContrast()){
        // Fixed at true, so both ternaries below always take their first value: colorDARK for the
        // video view background and colorWHITE for the video name text.
        boolean bkg4or5 = true;

        
        RGB colorWHITE = new RGB(255, 255, 255);
        // The named RGB values are shared across several keys. For example, colorDARKBLUE colors
        // FONT_COLOR and every participant name and status key.
        RGB colorDARK = new RGB(70, 79, 94);
        RGB colorDARKBLUE = new RGB(57, 87, 122); 
        RGB colorGRAY = new RGB(223, 228, 236);
        RGB colorLTBLUEGRAY = new RGB(230, 233, 240);
        RGB colorBLACK = new RGB(0, 0, 0);
        RGB colorOneCallBackground = new RGB(206, 219, 231);
        RGB colorMediumGrey = new RGB(58, 58, 58);

        ColorCache.cacheColor("CALL_UI_BACKGROUND", colorOneCallBackground);
        ColorCache.cacheColor("PARTICIPANT_VIEW_BACKGROUND", colorWHITE);
        ColorCache.cacheColor("PARTICIPANT_VIDEO_VIEW_BACKGROUND",
            bkg4or5 ? colorDARK : colorWHITE);
        ColorCache.cacheColor("PARTICIPANT_CANVAS_BACKGROUND", colorWHITE);
        ColorCache.cacheColor("TITLE_GRADIENT_TOP", colorLTBLUEGRAY);
        ColorCache.cacheColor("TITLE_GRADIENT_BOTTOM", colorGRAY);
        ColorCache.cacheColor("PARTICIPANT_GRADIENT_BOTTOM", colorGRAY);
        ColorCache.cacheColor("PARTICIPANT_GRADIENT_TOP", colorLTBLUEGRAY);
        ColorCache.cacheColor("BORDER", new RGB(123, 123, 123));
        ColorCache.cacheColor("BORDER2_PARTICIPANT_LIST", new RGB(153, 153, 153));
        ColorCache.cacheColor("BORDER_BOTTOM_PARTICIPANT_LIST", new RGB(129, 129, 129));
        ColorCache.cacheColor("BACKGROUND_STATUS_PARTICIPANT_LIST", new RGB(167, 167, 167));
        ColorCache.cacheColor("HOVER__GRADIENT_TOP", new RGB(248, 224, 168));
        ColorCache.cacheColor("HOVER_GRADIENT_BOTTOM", new RGB(248, 192, 72));
        ColorCache.cacheColor("FONT_COLOR", colorDARKBLUE);
        ColorCache.cacheColor("PARTICIPANT_INCALL_GRADIENT1_TOP", new RGB(72, 72, 72));
        ColorCache.cacheColor("PARTICIPANT_INCALL_GRADIENT_TOP", new RGB(117, 117, 117));
        ColorCache.cacheColor("PARTICIPANT_INCALL_GRADIENT_BOTTOM", new RGB(203, 203, 203));
        ColorCache.cacheColor("PARTICIPANT_INCALL_FONT_COLOR", colorWHITE);
        ColorCache.cacheColor("ACTION_BAR_GRADIENT_TOP", colorLTBLUEGRAY);
        ColorCache.cacheColor("ACTION_BAR_GRADIENT_BOTTOM", colorGRAY);
        ColorCache.cacheColor("ACTION_BAR_BACKGROUND", new RGB(230, 233, 240));
        ColorCache.cacheColor("PARTICIPANT_NAME_FONT_COLOR", colorDARKBLUE);
        ColorCache.cacheColor("PARTICIPANT_VIDEO_NAME_FONT_COLOR",
            bkg4or5 ? colorWHITE : colorBLACK);
        ColorCache.cacheColor("PARTICIPANT_NAME_FONT_COLOR_ACCEPTED", colorDARKBLUE);
        ColorCache.cacheColor("PARTICIPANT_NAME_FONT_COLOR_INVITED", colorDARKBLUE);
        ColorCache.cacheColor("PARTICIPANT_STATUS_FONT_COLOR", colorDARKBLUE);
        ColorCache.cacheColor("IMAGEBORDERFOREGROUNDWHITE", colorWHITE);
        ColorCache.cacheColor("PARTICIPANT_ACTIVE_IMAGE_BORDER", new RGB(196, 196, 196));
        ColorCache.cacheColor("PARTICIPANT_INACTIVE_IMAGE_BORDER", new RGB(228, 228, 228));
        ColorCache.cacheColor("PARTICIPANT_ACTIVE_SPEAKING_IMAGE_BORDER", new RGB(4, 124, 189));
        ColorCache.cacheColor("TABLE_VIEW_MODERATOR_NAME_COLOR", colorMediumGrey);
        ColorCache.cacheColor("TABLE_VIEW_PARTICIPANTS_NUMBER_COLOR", colorMediumGrey);
        ColorCache.cacheColor("TABLE_VIEW_NAME_NUMBER_SEPERATOR_COLOR_TOP", new RGB(172, 185,
            205));
        ColorCache.cacheColor("TABLE_VIEW_NAME_NUMBER_SEPERATOR_COLOR_BOTTOM", new RGB(233,
            236, 242));
        
        ColorCache.cacheColor("BUTTON_BORDER", new RGB(189,131,25));
        ColorCache.cacheColor("BUTTON_HOVER_BORDER", new RGB(183,125,69));
        ColorCache.cacheColor("BUTTON_HOVER_GRADIANT_TOP", new RGB(241,165,46));
        ColorCache.cacheColor("BUTTON_HOVER_GRADIANT_BOTTOM", new RGB(252,224,121));
        ColorCache.cacheColor("BUTTON_FONT_COLOR", new RGB(103,58,25));
        ColorCache.cacheColor("BUTTON_FONT_HOVER_COLOR", new RGB(135,92,60));
        ColorCache.cacheColor("BUTTON_PHONE_BORDER", new RGB(119,187,66));
        ColorCache.cacheColor("BUTTON_PHONE_HOVER_BORDER", new RGB(183,125,69));
        ColorCache.cacheColor("BUTTON_PHONE_FILL", new RGB(222,243,206));
        ColorCache.cacheColor("BUTTON_PHONE_HOVER_FILL", new RGB(252,225,122));
        ColorCache.cacheColor("BUTTON_PHONE_FONT_COLOR", new RGB(80,142,19));
        ColorCache.cacheColor("BUTTON_PHONE_HOVER_FONT_COLOR", new RGB(135,92,60));
        ColorCache.cacheColor("POP_UP_DIALOGS_FOREGROUND_COLOR", new RGB(255,255,255));
        ColorCache.cacheColor("POP_UP_DIALOGS_UPPER_TASKBAR_COLOR", new RGB(0,0,0));
        ColorCache.cacheColor("POP_UP_DIALOGS_LOWER_TASKBAR_COLOR", new RGB(200,200,200));
        ColorCache.cacheColor("MAIN_CANVAS_COLOR", new RGB(102,102,102));
        ColorCache.cacheColor("MEETINGS_TOOLBAR_COLOR", new RGB(47,47,47));
        ColorCache.cacheColor("MEETINGS_TOOLBAR_TOP_BORDER_COLOR", new RGB(43,43,43));
        ColorCache.cacheColor("MEETINGS_TOOLBAR_BOTTOM_BORDER_COLOR", new RGB(83,83,83));
        ColorCache.cacheColor("MEETINGS_AUDIO_CALL_SUB_TOOLBAR_COLOR", new RGB(55,55,55));
        ColorCache.cacheColor("MEETINGS_TOOLBAR_TEXT_COLOR", new RGB(213,213,213));
        ColorCache.cacheColor("INCOMING_CALL_WINDOW_BUTTONBAR_COLOR", new RGB(238,238,238));
        ColorCache.cacheColor("INCOMING_CALL_WINDOW_BUTTON_COLOR", new RGB(220,220,220));
      }
      else {
        // high contrast scheme
        Color foregrd = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
        // Three system widget colors supply most of this palette. The background color fills
        // backgrounds and both ends of each gradient, so gradients draw as one flat color. The
        // foreground color is used for text keys, and the border color for borders and separators.
        Color backgrd = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
        Color borderColor = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BORDER);
        RGB colorWHITE_HC_fore = foregrd.getRGB();
        RGB colorLTGRAY_HC_back = backgrd.getRGB();
        RGB colorDARK_HC_border = borderColor.getRGB();

        // The isLoggable check skips building the three log strings when FINE logging is off.
        if(_logger.isLoggable(Level.FINE)){
          _logger.fine("foreground color - "+colorWHITE_HC_fore.toString());        
          _logger.fine("background color - "+colorLTGRAY_HC_back.toString());        
          _logger.fine("border color - "+colorDARK_HC_border.toString());        
        }

        ColorCache.cacheColor("CALL_UI_BACKGROUND", colorLTGRAY_HC_back);
        ColorCache.cacheColor("PARTICIPANT_VIEW_BACKGROUND", colorLTGRAY_HC_back);
        ColorCache.cacheColor("PARTICIPANT_VIDEO_VIEW_BACKGROUND", colorLTGRAY_HC_back);
        ColorCache.cacheColor("PARTICIPANT_CANVAS_BACKGROUND", colorLTGRAY_HC_back);
        ColorCache.cacheColor("TITLE_GRADIENT_TOP", colorLTGRAY_HC_back);
        ColorCache.cacheColor("TITLE_GRADIENT_BOTTOM", colorLTGRAY_HC_back);
        ColorCache.cacheColor("PARTICIPANT_GRADIENT_BOTTOM", colorLTGRAY_HC_back);
        ColorCache.cacheColor("PARTICIPANT_GRADIENT_TOP", colorLTGRAY_HC_back);
        ColorCache.cacheColor("BORDER", colorDARK_HC_border);
        ColorCache.cacheColor("BORDER2_PARTICIPANT_LIST", colorDARK_HC_border);
        ColorCache.cacheColor("BORDER_BOTTOM_PARTICIPANT_LIST", colorDARK_HC_border);
        ColorCache.cacheColor("BACKGROUND_STATUS_PARTICIPANT_LIST", colorLTGRAY_HC_back);
        ColorCache.cacheColor("HOVER__GRADIENT_TOP", colorLTGRAY_HC_back);
        ColorCache.cacheColor("HOVER_GRADIENT_BOTTOM", colorLTGRAY_HC_back);
        ColorCache.cacheColor("FONT_COLOR", colorWHITE_HC_fore);
        ColorCache.cacheColor("PARTICIPANT_INCALL_GRADIENT1_TOP", colorLTGRAY_HC_back);
        ColorCache.cacheColor("PARTICIPANT_INCALL_GRADIENT_TOP", colorLTGRAY_HC_back);
        ColorCache.cacheColor("PARTICIPANT_INCALL_GRADIENT_BOTTOM", colorLTGRAY_HC_back);
        ColorCache.cacheColor("PARTICIPANT_INCALL_FONT_COLOR", colorWHITE_HC_fore);
        ColorCache.cacheColor("ACTION_BAR_GRADIENT_TOP", colorLTGRAY_HC_back);
        ColorCache.cacheColor("ACTION_BAR_GRADIENT_BOTTOM", colorLTGRAY_HC_back);
        ColorCache.cacheColor("ACTION_BAR_BACKGROUND", colorLTGRAY_HC_back);
        ColorCache.cacheColor("PARTICIPANT_NAME_FONT_COLOR", colorWHITE_HC_fore);
        ColorCache.cacheColor("PARTICIPANT_NAME_FONT_COLOR_ACCEPTED", colorWHITE_HC_fore);
        ColorCache.cacheColor("PARTICIPANT_NAME_FONT_COLOR_INVITED", colorWHITE_HC_fore);
        ColorCache.cacheColor("PARTICIPANT_STATUS_FONT_COLOR", colorWHITE_HC_fore);
        ColorCache.cacheColor("IMAGEBORDERFOREGROUNDWHITE", colorWHITE_HC_fore);
        ColorCache.cacheColor("PARTICIPANT_ACTIVE_IMAGE_BORDER", colorDARK_HC_border);
        ColorCache.cacheColor("PARTICIPANT_INACTIVE_IMAGE_BORDER", colorDARK_HC_border);
        ColorCache.cacheColor("PARTICIPANT_ACTIVE_SPEAKING_IMAGE_BORDER", colorDARK_HC_border);
        ColorCache.cacheColor("TABLE_VIEW_MODERATOR_NAME_COLOR", colorWHITE_HC_fore);
        ColorCache.cacheColor("TABLE_VIEW_PARTICIPANTS_NUMBER_COLOR", colorWHITE_HC_fore);
        ColorCache.cacheColor("TABLE_VIEW_NAME_NUMBER_SEPERATOR_COLOR_TOP", colorDARK_HC_border);
        ColorCache.cacheColor("TABLE_VIEW_NAME_NUMBER_SEPERATOR_COLOR_BOTTOM", colorDARK_HC_border);
        ColorCache.cacheColor("BUTTON_BORDER", colorDARK_HC_border);
        ColorCache.cacheColor("BUTTON_HOVER_BORDER", colorDARK_HC_border);
        ColorCache.cacheColor("BUTTON_HOVER_GRADIANT_TOP", colorLTGRAY_HC_back);
        ColorCache.cacheColor("BUTTON_HOVER_GRADIANT_BOTTOM", colorLTGRAY_HC_back);
        ColorCache.cacheColor("BUTTON_FONT_COLOR", colorWHITE_HC_fore);
        ColorCache.cacheColor("BUTTON_FONT_HOVER_COLOR", colorWHITE_HC_fore);
        ColorCache.cacheColor("BUTTON_PHONE_BORDER", colorDARK_HC_border);
        ColorCache.cacheColor("BUTTON_PHONE_HOVER_BORDER", colorDARK_HC_border);
        ColorCache.cacheColor("BUTTON_PHONE_FILL", colorLTGRAY_HC_back);
        ColorCache.cacheColor("BUTTON_PHONE_HOVER_FILL", colorLTGRAY_HC_back);
        ColorCache.cacheColor("BUTTON_PHONE_FONT_COLOR", colorWHITE_HC_fore);
        ColorCache.cacheColor("BUTTON_PHONE_HOVER_FONT_COLOR", colorWHITE_HC_fore);
        ColorCache.cacheColor("PARTICIPANT_VIDEO_NAME_FONT_COLOR", colorWHITE_HC_fore);
        ColorCache.cacheColor("POP_UP_DIALOGS_FOREGROUND_COLOR", colorLTGRAY_HC_back);
        // From here down to the second-to-last key, the high-contrast branch caches the same fixed
        // RGB values as the normal palette, so these dialog, canvas and toolbar colors do not
        // follow the system scheme. The last key again uses the system background.
        ColorCache.cacheColor("POP_UP_DIALOGS_UPPER_TASKBAR_COLOR", new RGB(0,0,0));
        ColorCache.cacheColor("POP_UP_DIALOGS_LOWER_TASKBAR_COLOR", new RGB(200,200,200));
        ColorCache.cacheColor("MAIN_CANVAS_COLOR", new RGB(102,102,102));
        ColorCache.cacheColor("MEETINGS_TOOLBAR_COLOR", new RGB(47,47,47));
        ColorCache.cacheColor("MEETINGS_TOOLBAR_TOP_BORDER_COLOR", new RGB(43,43,43));
        ColorCache.cacheColor("MEETINGS_TOOLBAR_BOTTOM_BORDER_COLOR", new RGB(83,83,83));
        ColorCache.cacheColor("MEETINGS_AUDIO_CALL_SUB_TOOLBAR_COLOR", new RGB(55,55,55));
        ColorCache.cacheColor("MEETINGS_TOOLBAR_TEXT_COLOR", new RGB(213,213,213));
        ColorCache.cacheColor("INCOMING_CALL_WINDOW_BUTTONBAR_COLOR", new RGB(238,238,238));
        ColorCache.cacheColor("INCOMING_CALL_WINDOW_BUTTON_COLOR", colorLTGRAY_HC_back);

      }
      
      // Switching high contrast on or off shows up here only after the settings listener has
      // cleared this flag and a populate call runs the pass again.
      _loaded_color = true;
    }
}

}
