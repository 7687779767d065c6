package com.ibm.workplace.noteswc.preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.themes.ITheme;

public class FontsAndColorsHelper {
	static final String MAIL_USER_STYLES = "MAIL_USER_STYLES";
	
	static final String NORMAL = "normal";
	static final String BOLD = "bold";
	static final String ITALIC = "italic";
	static final String UNDERLINE = "underline";
	static final String SEPARATOR = "##";
	
	static final String MAIL_READ_COLOR = "mailReadColor";
	static final String MAIL_UNREAD_COLOR = "mailUnreadColor";

	public static final String READ_UNREAD_CSS_HEADER = "mailtable>row>";
	public static final String READ = "read{";
	public static final String UNREAD = "unread{";
    public static final String CSS_END_MARK  = "}";
	public static final String FONT_SIZE_CSS = "font-size: ";
	public static final String FONT_SIZE_CSS_TAG = "pt;";
	public static final String FONT_WEIGHT_CSS = "font-weight: bold";
	public static final String FONT_STYLE_NORMAL_CSS   = "font-style: normal";
	public static final String FONT_STYLE_ITALIC_CSS = "font-style: italic";
	public static final String FONT_FAMILY_CSS_HEADER = "font-family: ";
	public static final String FONT_FAMILY_CSS_TAILER = ",Arial,Sans Serif;";
	public static final String CSS_COLON = ":";
	public static final String CSS_SEMICOLON = ";";
	
	public static final String CSS_COLOR = "color";
	public static final String CSS_COLOR_RED = "color:red";
	public static final String CSS_COLOR_RED_RGB = "color: rgb(255,0,0)";
	public static final String CSS_COLOR_BLACK = "color:black";
	public static final String CSS_COLOR_BLACK_RGB = "color: rgb(0,0,0)";
	public static final String CSS_FONT_STYLE = "font-style";
	public static final String CSS_FONT_WEIGHT = "font-weight";
	public static final String CSS_UNREAD_MAIL_PLAIN_RED = "mailtable>row>unread{color:red;font-style:normal;}";
	public static final String CSS_UNREAD_MAIL_HEADER = READ_UNREAD_CSS_HEADER + UNREAD;
	public static final int CSS_UNREAD_MAIL_HEADER_SIZE = (READ_UNREAD_CSS_HEADER + UNREAD).length();
	
	private static final String FONT_STYLE_BOLD_ITALIC_CSS = "font-style: italic; font-weight: bold;";
	private static final String FONT_COLOR = "color: rgb(";

	private static final float FONT_SIZE_SCALING_FACTOR_LARGE = 1.25f;
	private static final float FONT_SIZE_SCALING_FACTOR_EXTRA_LARGE = 1.5f;
	
	static String createReadUnreadFontFamily(boolean read, String fontname) {
		StringBuffer sb = new StringBuffer(READ_UNREAD_CSS_HEADER);
		
		// base attribute
    	if (read)
    		sb.append(READ);
    	else
    		sb.append(UNREAD);
    	sb.append(completeFontFamily(fontname));
    	sb.append(CSS_END_MARK);
    	
    	return sb.toString();
	}
	
	static String createReadUnreadCSS(boolean read, String fontstyle, RGB color, int fontsize) {
		
		StringBuffer sb = new StringBuffer(READ_UNREAD_CSS_HEADER);
		
		// set color in RGB CSS format
		StringBuffer rgbBuffer = new StringBuffer(FONT_COLOR);
		rgbBuffer.append(color.red + "," + color.green + "," + color.blue + ");");
   	
    	// base attribute
    	if (read)
    		sb.append(READ);
    	else
    		sb.append(UNREAD);
    	
    	// set color
    	sb.append(rgbBuffer.toString());
    	
    	if(fontstyle == null) {
    		sb.append(FONT_STYLE_NORMAL_CSS + CSS_SEMICOLON + CSS_END_MARK);
    		return sb.toString();
    	}
    	
    	// Only for Bold, Italic or Normal
    	if(fontstyle.contains(NORMAL))
    		sb.append(FONT_STYLE_NORMAL_CSS + CSS_SEMICOLON);
    	
    	if (fontstyle.contains(ITALIC) && fontstyle.contains(BOLD)) {
    		sb.append(FONT_STYLE_BOLD_ITALIC_CSS);
    	} else {
	    	if(fontstyle.contains(ITALIC))
	    		sb.append(FONT_STYLE_ITALIC_CSS + CSS_SEMICOLON);
	    	if(fontstyle.contains(BOLD))
	    		sb.append(FONT_WEIGHT_CSS + CSS_SEMICOLON);
    	}

    	// set font-size
    	sb.append(FONT_SIZE_CSS + fontsize + FONT_SIZE_CSS_TAG );

    	sb.append(CSS_END_MARK);

    	return sb.toString();
	}
	
	private static String completeFontFamily(String fontname) {
		StringBuffer sb = new StringBuffer(FONT_FAMILY_CSS_HEADER);
		sb.append(fontname);
		sb.append(FONT_FAMILY_CSS_TAILER);
		
		return sb.toString();
	}
	
	
	/**
	 * Integrate the CSS string values together.
	 * 
	 * Format:
	 * readValue##readFontFamily##unreadValue##unreadFontFamily
	 * 
	 * return null if both input strings are null
	 */

	static String integrateCSS(String readValue, String unreadValue, String readFontFamily, String unreadFontFamily) {
		if(readValue == null && unreadValue == null)
			return null;
		
		StringBuffer sb = new StringBuffer();
		if(readValue != null)  {
			sb.append(readValue);
			sb.append(SEPARATOR);
			sb.append(readFontFamily);
			sb.append(SEPARATOR);
		}

		if(unreadValue != null) {
			sb.append(unreadValue);
			sb.append(SEPARATOR);
			sb.append(unreadFontFamily);
		}
			
  		return sb.toString();

	}
	
	/**
	 * Get System Default Font Size
	 * @return the height of the system font
	 */
	static int getSystemFontSize() {
		Display display = PlatformUI.getWorkbench().getDisplay();
		Font osFont = display.getSystemFont();
		
		FontData[] fds = osFont.getFontData();
		int fontSize = fds[0].getHeight();  // get the first FontData's Font Height
		
		return fontSize;
	}
	
	/**
	 * Get the other 3 levels of Font Sizes
	 * @param index It could be 0, 1 and 2 which represents
	 * default, large and extra large. 
	 * e.g. if the system default font hight is 12 ,
	 *  then large and extra large font height will be 15 and 18
	 * @return 
	 */
	static int getFontSize(int index) {
		int osFontSize = getSystemFontSize();
		float scalingFactor = 1f;
		if (index == 1) {
			scalingFactor = FONT_SIZE_SCALING_FACTOR_LARGE;
		} else if (index == 2) {
			scalingFactor = FONT_SIZE_SCALING_FACTOR_EXTRA_LARGE;
		}
		int fontSize = (int)(scalingFactor * osFontSize);
		
		return fontSize;
	}
	
	/**
	 * Retrieve the font family from the theme file
	 * @return the default font family
	 */
	static String getDefaultFontFamily() {

		ITheme currentTheme = PlatformUI.getWorkbench()
								.getThemeManager().getCurrentTheme();

		FontRegistry fontRegistry = currentTheme.getFontRegistry();

		Font theFont = fontRegistry.get("com.ibm.notes.client.READ_UNREAD_DEF_FONT");

		// compare the font family with system font family list 
		// to see if it is in the list. If not, then the default font has been
		// removed from system
		String fName = theFont.getFontData()[0].getName();
		if(!getFontFamily().contains(fName)) {
			Display display = PlatformUI.getWorkbench().getDisplay();
			theFont = display.getSystemFont();
		}

		return theFont.getFontData()[0].getName();
	}
	
	/**
	 * Lists the font families available on the system
	 * @return the sorted font family names, without duplicates
	 */
	static List<String> getFontFamily() {
		Display display = PlatformUI.getWorkbench().getDisplay();
		Font osFont = display.getSystemFont();
		FontData[] fds = osFont.getDevice().getFontList(null ,true);
		
		// need to remove duplicates in the font family list
		Map<String, String> ffMap = new HashMap<String, String>();
		for(int i=0; i < fds.length; i++) {
			ffMap.put(fds[i].getName(), fds[i].getName());
		}
		List<String> aList = new ArrayList<String>();
		for(Iterator<String> it = ffMap.keySet().iterator(); it.hasNext();) {
			aList.add(it.next());
		}
		// sort the Font-family list in ALPHA order
		Collections.sort(aList);
		return aList;
	}

}
