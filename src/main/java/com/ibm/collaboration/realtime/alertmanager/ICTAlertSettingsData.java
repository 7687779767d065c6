/*
 * Holds the alert settings for one key. Values are kept as strings in a per-instance Properties
 * table that sits over a Properties table of defaults shared by all instances. Each getter looks
 * in the instance's own data first, then in the shared defaults, then uses a fixed fallback value.
 * Setters write only to the instance's own data. The settings are also used to place the alert
 * window on a monitor and are written out as an XML fragment. The boolean flag fields are plain
 * fields and are not part of that XML.
 */
package com.ibm.collaboration.realtime.alertmanager;

import com.ibm.collaboration.realtime.alert.effects.FadeEffect;
import com.ibm.collaboration.realtime.alert.effects.NullEffect;
import com.ibm.collaboration.realtime.alert.effects.SlideEffect;
import com.ibm.collaboration.realtime.alert.effects.TransitionEffect;
import com.ibm.collaboration.realtime.ui.util.HTMLUtils;

import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Encapsulates all of alert settings data in one object.
 *
 */
public class ICTAlertSettingsData {

	/* Alert settings held as properties */
	Properties data = new Properties();
	
	/* These are the defaults, done as a static so that if 
	 * the defaults change the data object will hold the updated values but any
	 * settings that haven't been changed will pick up the updated default
	 */
	static Properties defaults = new Properties();
	
	/* The plugin this data belongs to */
	String pluginKey = null;

	/* Window type option */
	protected int nWindowTypeOption = 1;
	
	/* Do we want to show the alert bubble? */
	protected boolean bBubbleAlert = true;
	
	/* Do we want to flash the taskbar? */
	protected boolean bFlashTaskbar = false;
	
	/* Do we want to bring the window to the front */
	protected boolean bBringWindowToFront = true;
	
	/* Are these previews settings? */
	protected boolean bIsPreview = false;
	
	/* Preview settings */
	protected boolean bPreviewFlashTaskbar = false;
	protected boolean bPreviewBringWindowToFront = false;
	
	/* Creates settings for the given plugin key */
	protected ICTAlertSettingsData(String strPluginKey)
	{
		pluginKey = strPluginKey;
	}
	
	protected ICTAlertSettingsData()
	{
		
	}
	
	/**
	 * Copies the given entries into a new table. Later changes to the caller's object therefore do
	 * not affect the defaults, and every instance sees the new defaults at once for any key it has
	 * not set itself.
	 */
	protected static void loadDefaultProperties(Properties defaultProperties)
	{
		defaults = new Properties();
		defaults.putAll(defaultProperties);
	}

	/**
	 * Replaces all of this instance's own values; any key not in the given table falls back to the
	 * defaults again.
	 */
	protected void loadProperties(Properties loadProperties)
	{
		data = new Properties();
		data.putAll(loadProperties);
	}

	/**
	 * Returns the live table, so changes the caller makes to it change these settings.
	 */
	protected Properties getProperties()
	{
		return data;
	}

	protected String getPluginKey()
	{
		return pluginKey;
	}
		
	protected int getWindowTypeOption()
	{
		return nWindowTypeOption;
	}

	protected boolean getShowAlertBubble()
	{
		return bBubbleAlert;
	}

	protected boolean getFlashTaskbar()
	{
		return bFlashTaskbar;
	}
	
	protected boolean getIsPreview()
	{
		return bIsPreview;
	}

	protected boolean getBringWindowToFront()
	{
		return bBringWindowToFront;
	}
	
	protected void setIsPreview(boolean bNewValue)
	{
		bIsPreview = bNewValue;
	}
		
	protected void setShowAlertBubble(boolean bNewValue)
	{
		bBubbleAlert = bNewValue;
	}

	protected void setFlashTaskbar(boolean bNewValue)
	{
		bFlashTaskbar = bNewValue;
	}
	
	protected void setBringWindowToFront(boolean bNewValue)
	{
		bBringWindowToFront = bNewValue;
	}

	protected void setWindowTypeOption(int newValue)
	{
		nWindowTypeOption = newValue;
	}
	
	/**
	 * Reads only this instance's own data, never the defaults; a value that is not a String gives
	 * null through the ClassCastException catch.
	 */
	protected String getData(String key)
	{
		try
		{
			return (String) data.get(key);
		}
		catch (ClassCastException e)
		{
			return null;
		}
		
	}
	
	/**
	 * The width is stored under the key "height" and read back from it by getAlertWidth. The
	 * height uses the key "width". toXML writes them under the same keys, so the values
	 * round-trip.
	 */
	protected void setAlertWidth(int height)
	{
		data.setProperty("height", Integer.toString(height));
	}

	/**
	 * The text is stored unchecked. A non-numeric value makes getAlertWidth return 250, because
	 * getIntegerValue's catch skips the defaults as well.
	 */
	protected void setAlertWidth(String height)
	{
		data.setProperty("height", height);
	}
	
	protected int getAlertWidth()
	{
		return getIntegerValue("height", 250);
	}

	protected void setAlertHeight(int width)
	{
		data.setProperty("width", Integer.toString(width));
	}

	protected void setAlertHeight(String width)
	{
		data.setProperty("width", width);
	}
	
	protected int getAlertHeight()
	{
		return getIntegerValue("width", 175);
	}

	protected void setAlertEdgePadding(int edgePadding)
	{
		data.setProperty("edgePadding", Integer.toString(edgePadding));
	}

	protected void setAlertEdgePadding(String edgePadding)
	{
		data.setProperty("edgePadding", edgePadding);
	}
	
	protected int getAlertEdgePadding()
	{
		return getIntegerValue("edgePadding", 10);
	}

	protected void setAlertDuration(int duration)
	{
		data.setProperty("duration", Integer.toString(duration));
	}

	protected void setAlertDuration(String duration)
	{
		data.setProperty("duration", duration);
	}
	
	protected int getAlertDuration()
	{
		return getIntegerValue("duration", 10);
	}

	protected boolean getAlertPlaySound()
	{
		return getBooleanValue("playSound", true);
	}
	
	protected void setAlertPlaySound(boolean playSound)
	{
		data.setProperty("playSound", Boolean.toString(playSound));		
	}

	/**
	 * The instance's own "animate" value takes priority over the default one. "slide" and "fade"
	 * pick those effects, and any other value gives NullEffect. If neither table has the key, or a
	 * lookup throws, SlideEffect is used. Every effect is given the alert duration.
	 */
	protected TransitionEffect getAlertTransitionEffect()
	{
		try
		{			
			if (data.get("animate") != null)
			{
				if (data.get("animate").equals("slide"))
				{
					return new SlideEffect(getAlertDuration());
				}
				else
				if (data.get("animate").equals("fade"))
				{
					return new FadeEffect(getAlertDuration());
				}
				else
				{
					return new NullEffect(getAlertDuration());
				}
			}
			else
			{
				if (defaults.get("animate") != null)
				{
					if (defaults.get("animate").equals("slide"))
					{
						return new SlideEffect(getAlertDuration());
					}
					else
					if (defaults.get("animate").equals("fade"))
					{
						return new FadeEffect(getAlertDuration());
					}
					else
					{
						return new NullEffect(getAlertDuration());
					}
				}
			}
		}
		catch (Exception ex)
		{
			// fall back to the slide effect
		}

		return (new SlideEffect(getAlertDuration()));
	}
	
	protected void setAlertTransitionEffect(String transitionEffect)
	{
		data.setProperty("animate", transitionEffect);
	}
	
	/**
	 * Stored as "r:g:b"; for example, RGB(255, 128, 0) becomes "255:128:0".
	 */
	protected void setAlertHighlightColor(RGB highlightColor)
	{
		String colorData = highlightColor.red + ":" + highlightColor.green + ":" + highlightColor.blue;
		data.setProperty("highlight", colorData);
	}

	/**
	 * Uses the same "r:g:b" form as the stored value, and gives an empty string when there is no
	 * colour.
	 */
	protected String getAlertHighlightColorString(RGB rgb)
	{
		if (rgb == null)
			return "";
		
		return rgb.red + ":" + rgb.green + ":" + rgb.blue;
	}
	
	/**
	 * Parses "r:g:b" and returns null in several cases. A missing key passes null to
	 * StringTokenizer, which throws. Fewer than three tokens throw NoSuchElementException. A
	 * component outside 0-255 makes the RGB constructor throw. All of these are caught and give
	 * null. Tokens beyond the third are ignored.
	 */
	protected RGB getAlertHighlightColor()
	{
		try
		{
			String highlightColor = getStringValue("highlight", null);
			StringTokenizer st = new StringTokenizer(highlightColor, ":");
			
			return new RGB(Integer.valueOf(st.nextToken(":")), 
					Integer.valueOf(st.nextToken(":")), 
					Integer.valueOf(st.nextToken(":")));
		}
		catch (Exception ex)
		{
			// no or malformed highlight color
		}

		return null;
	}
		
	public String getSoundFile()
	{
		return getStringValue("soundFile", "alert.wav");
	}
	
	protected void setSoundFile(String fileName)
	{
		data.setProperty("soundFile", fileName);
	}

	protected String getAlertCorner()
	{
		return getStringValue("corner", "SE");
	}

	protected void setAlertCorner(String corner)
	{
		data.setProperty("corner", corner);
	}
	
	public String getAlertWindowType()
	{
		return getStringValue("windowType", "lessObtrusive");
	}

	public void setAlertWindowType(String alertWindowType)
	{
		data.setProperty("windowType", alertWindowType);
	}

	public boolean getAlertAutoClose()
	{
		return getBooleanValue("closeAutomatically", true);
	}

	public void setAlertAutoClose(boolean autoClose)
	{
		data.setProperty("closeAutomatically", Boolean.toString(autoClose));		
	}

	public void setAlertSnoozeEnabled(boolean snooze)
	{
		data.setProperty("snooze", Boolean.toString(snooze));
	}

	public boolean getAlertSnoozeEnabled()
	{
		return getBooleanValue("snooze", false);
	}
	
	public void setAlertSnoozeDuration(int snoozeDuration)
	{
		data.setProperty("snoozeDuration", Integer.toString(snoozeDuration));
	}

	public int getAlertSnoozeDuration()
	{
		return getIntegerValue("snoozeDuration", 10);
	}

	public void setAlertSnoozeStarted(long snoozeStarted)
	{
		data.setProperty("snoozeStarted", Long.toString(snoozeStarted));
	}

	/**
	 * Reads only this instance's own data and returns -1 when unset. A non-numeric value throws
	 * NumberFormatException to the caller.
	 */
	protected long getAlertSnoozeStarted()
	{
		String snoozeStartedString = data.getProperty("snoozeStarted");
		
		if (snoozeStartedString == null)
			return -1;
		else
			return Long.parseLong(snoozeStartedString);
	}
	
	/**
	 * Boolean.valueOf gives true only for "true" in any letter case. Any other stored string gives
	 * false, not defaultValue. A value that is not a String gives defaultValue through the catch.
	 */
	private boolean getBooleanValue(String key, boolean defaultValue)
	{
		try
		{			
			if (data.get(key) != null)
			{
				return (Boolean.valueOf((String) data.get(key)));
			}
			else if (defaults.get(key) != null)
			{
				return (Boolean.valueOf((String) defaults.get(key)));				
			}
			else
			{				
				return defaultValue;
			}
		}
		catch (Exception ex)
		{
			return defaultValue;
		}
	}

	private String getStringValue(String key, String defaultValue)
	{
		try
		{			
			if (data.get(key) != null)
			{
				return (String) data.get(key);
			}
			else if (defaults.get(key) != null)
			{
				return (String) defaults.get(key);				
			}
			else
			{				
				return defaultValue;
			}
		}
		catch (Exception ex)
		{
			return defaultValue;
		}
	}

	/**
	 * A non-numeric value in the instance's own data returns defaultValue directly, without
	 * falling back to the defaults table.
	 */
	private int getIntegerValue(String key, int defaultValue)
	{
		try
		{		
			if (data.get(key) != null)
			{
				return Integer.valueOf((String) data.get(key));
			}
			else if (defaults.get(key) != null)
			{
				return Integer.valueOf((String) defaults.get(key));				
			}
			else
			{				
				return defaultValue;
			}			
		}
		catch (Exception ex)
		{
			return defaultValue;
		}
	}

	/**
	 * maxX and maxY hold the left and top edges, and minX and minY hold the right and bottom
	 * edges. The edge padding is applied only vertically, and any corner that is not listed falls
	 * through to SE. For a monitor at (0,0,1920,1080) with the default size 250x175 and padding
	 * 10, SE gives x = 1920 - 250 = 1670 and y = 1080 - 175 - 10 = 895.
	 */
	public Rectangle calcluateAlertBounds(Rectangle monitorBounds)
	{
		int maxX = monitorBounds.x;
		int maxY = monitorBounds.y;		
		int minX = monitorBounds.x + monitorBounds.width;
		int minY = monitorBounds.y + monitorBounds.height;
		
		// Calculate bounds based on corner that alert should be anchored to
		if ("NE".equals(this.getAlertCorner()))
		{
			return new Rectangle(minX - getAlertWidth(), maxY + getAlertEdgePadding(), 
					getAlertWidth(), getAlertHeight());
		}
		else
		if ("NW".equals(this.getAlertCorner()))
		{
			return new Rectangle(maxX, maxY + getAlertEdgePadding(), 
					getAlertWidth(), getAlertHeight());			
		}
		else
		if ("SW".equals(this.getAlertCorner()))
		{
			return new Rectangle(maxX, minY - getAlertHeight() - getAlertEdgePadding(), 
					getAlertWidth(), getAlertHeight());
		}
		else 
		{
			return new Rectangle(minX - getAlertWidth(), minY - getAlertHeight() - getAlertEdgePadding(), 
					getAlertWidth(), getAlertHeight());
		}
	}
	
	protected void dumpData()
	{
		// Prints only this instance's own values, not the defaults.
		data.list(System.out);
	}

	private static String escapeXml(String value)
	{
		// String.valueOf turns null into the text "null" before escaping.
		return HTMLUtils.convertPlainTextToHTML(String.valueOf(value));
	}

	/**
	 * Writes the effective value of each setting, whether it comes from the instance, the defaults
	 * or the fixed fallback, so the output is complete even when little has been set. An absent or
	 * unparsable highlight colour is written as an empty element. animate is written as its stored
	 * text with "slide" as the fallback.
	 */
	protected String toXML()
	{
		String alertSettings = "";
		
		// Text values are XML escaped before they are concatenated. A null pluginKey is written
		// as "null".
		alertSettings += "<settings key=\"" + escapeXml(pluginKey) + "\">";		
		
		alertSettings += "<property name=\"corner\">" + escapeXml(getAlertCorner()) + "</property>";		
		alertSettings += "<property name=\"closeAutomatically\">" + getAlertAutoClose() + "</property>";		
		alertSettings += "<property name=\"duration\">" + getAlertDuration() + "</property>";		
		alertSettings += "<property name=\"edgePadding\">" + getAlertEdgePadding() + "</property>";		
		// The "width" element takes getAlertHeight, which reads the "width" key, so the element
		// names match the storage keys.
		alertSettings += "<property name=\"width\">" + getAlertHeight() + "</property>";		
		alertSettings += "<property name=\"height\">" + getAlertWidth() + "</property>";		
		alertSettings += "<property name=\"highlight\">" + getAlertHighlightColorString(getAlertHighlightColor()) + "</property>";		
		alertSettings += "<property name=\"playSound\">" + getAlertPlaySound() + "</property>";		
		alertSettings += "<property name=\"soundFile\">" + escapeXml(getSoundFile()) + "</property>";		
		alertSettings += "<property name=\"animate\">" + escapeXml(getStringValue("animate", "slide")) + "</property>";		
		alertSettings += "<property name=\"windowType\">" + escapeXml(getAlertWindowType()) + "</property>";		
		alertSettings += "<property name=\"snooze\">" + getAlertSnoozeEnabled() + "</property>";		
		alertSettings += "<property name=\"snoozeDuration\">" + getAlertSnoozeDuration() + "</property>";		
		
		alertSettings += "</settings>";
		
		return alertSettings;
	}
	
}
