package com.ibm.workplace.noteswc.preferences;

import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.widgets.Display;

/**
 * Listens to changes of the mail user styles and the unread mail indication
 * in the Managed Settings Scope and updates the standard RCP user styles
 * preference for the runtime use.
 */
public class FontsAndColorsPreferenceListener {
	private static final String RCP_UI_PLUGIN = "com.ibm.rcp.ui";
	private static final String USER_STYLES = "USER_STYLES";
	
	private static Logger s_logger = NotesWcLogger.get();
	
	private ManagedSettingsScope mss = new ManagedSettingsScope();

	private IEclipsePreferences noteswcPrefs = mss.getNode(NoteswcPlugin.PLUGIN_ID);
	
	/**
	* listen to changes in the Managed Settings Scope
	* load back the font, color etc and update the RCP user preferences
	*/
	private final IEclipsePreferences.IPreferenceChangeListener readunreadPrefListener
	   = new IEclipsePreferences.IPreferenceChangeListener () {
			public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
				boolean isMailIndication = FontsAndColorsHelper.MAIL_USER_STYLES.equals(event.getKey());
				boolean isUnreadIndication = "UNREAD_MAIL_INDICATION".equals(event.getKey());
				if(isMailIndication || isUnreadIndication) {
					if (s_logger.isLoggable(Level.FINE)) {
						boolean isReadOnly = mss.isReadOnly(NoteswcPlugin.PLUGIN_ID, 
								FontsAndColorsHelper.MAIL_USER_STYLES);
						s_logger.log(Level.FINE, "Preference " + event.getKey() +
								(isReadOnly ? " (read only)" : "") +
								" changed from " + event.getOldValue() +
								" to " + event.getNewValue());
					}
					updateMailIndication(isUnreadIndication);
				}
			}
	    };
	    
	public FontsAndColorsPreferenceListener() {
		noteswcPrefs.addPreferenceChangeListener(readunreadPrefListener);
	}
	    
	/**
	 * This methods updates the mail indications. If unreadIndicationChanged
	 * is true, then only the unread mail indication is updated. Otherwise
	 * all the indications are updated.
	 * 
	 * @param unreadIndicationChanged
	 */
	private void updateMailIndication(boolean unreadIndicationChanged) {
		if (null == noteswcPrefs) {
			return;
		}
		
		String mailUserStyles = noteswcPrefs.get(FontsAndColorsHelper.MAIL_USER_STYLES, "");
		final IEclipsePreferences rcpuiPrefs = mss.getNode(RCP_UI_PLUGIN);
		final String mailCSSUserStyles = rcpuiPrefs.get(USER_STYLES, "");
		final String newMailUserStyles;
		boolean updated = false;
		
		if (unreadIndicationChanged) {
				// 1 means unread mail is shown in red, anything else means bold
				int indication = noteswcPrefs.getInt("UNREAD_MAIL_INDICATION", 0);
				// 1. First look for the unread indication selection
				int pos = mailCSSUserStyles.indexOf(FontsAndColorsHelper.CSS_UNREAD_MAIL_HEADER);
				if(pos >= 0) {
					int endPos = mailCSSUserStyles.indexOf("}", pos);
					if(endPos > 0) {
						String unreadCSS = mailCSSUserStyles.substring(pos + FontsAndColorsHelper.CSS_UNREAD_MAIL_HEADER_SIZE, endPos);
						if(indication == 1) {
							// 2. If the display properties are red, then no changes are needed, for
							// the unread properties.
							if((unreadCSS.indexOf(FontsAndColorsHelper.CSS_COLOR_RED) >= 0 ||
								unreadCSS.indexOf(FontsAndColorsHelper.CSS_COLOR_RED_RGB) >= 0 ) &&
								unreadCSS.indexOf(FontsAndColorsHelper.CSS_FONT_WEIGHT) < 0){
								// No changes are needed.
							} else {
								// 3. Change the RCP setting to red indication
								// 3.1 First set the CSS for the red indication
								String[] cssAtts = unreadCSS.split(";");
								StringBuffer newCSSBuff = new StringBuffer();
								for(int i=0;i<cssAtts.length;i++) {
									String[] cssValues = cssAtts[i].split(":");
									if(cssValues.length == 2){
										if(!FontsAndColorsHelper.CSS_COLOR.equalsIgnoreCase(cssValues[0]) &&
										   !FontsAndColorsHelper.CSS_FONT_STYLE.equalsIgnoreCase(cssValues[0]) &&
										   !FontsAndColorsHelper.CSS_FONT_WEIGHT.equalsIgnoreCase(cssValues[0]))
											newCSSBuff.append(cssValues[0] + FontsAndColorsHelper.CSS_COLON + cssValues[1] + FontsAndColorsHelper.CSS_SEMICOLON);
									}
								}
								newCSSBuff.append(FontsAndColorsHelper.CSS_COLOR_RED + FontsAndColorsHelper.CSS_SEMICOLON);
								newCSSBuff.append(FontsAndColorsHelper.FONT_STYLE_NORMAL_CSS + FontsAndColorsHelper.CSS_SEMICOLON);
								// 3.2 Update the user styles string
								mailUserStyles =  mailCSSUserStyles.substring(0, pos + FontsAndColorsHelper.CSS_UNREAD_MAIL_HEADER_SIZE) +
												  newCSSBuff.toString() + mailCSSUserStyles.substring(endPos);
								updated = true;
							}
						} else {
							// Indication set to bold.
							// If the display properties are black or black augmented with font weight, then no changes are needed, for
							// the unread properties.
							if((unreadCSS.indexOf(FontsAndColorsHelper.CSS_COLOR_BLACK) >= 0 ||
								unreadCSS.indexOf(FontsAndColorsHelper.CSS_COLOR_BLACK_RGB) >= 0 ||
								unreadCSS.indexOf(FontsAndColorsHelper.CSS_COLOR) < 0) &&
								   (unreadCSS.indexOf(FontsAndColorsHelper.FONT_WEIGHT_CSS) >= 0)){
								// No changes are needed. Do nothing in this case.
							} else {
								// Change the properties of the UNREAD indication, to reflect bold(font weight).
								// 1. First set the CSS for the bold indication.
								String[] cssAtts = unreadCSS.split(";");
								StringBuffer newCSSBuff = new StringBuffer();
								for(int i=0;i<cssAtts.length;i++) {
									String[] cssValues = cssAtts[i].split(":");
									if(cssValues.length == 2){
										if(!FontsAndColorsHelper.CSS_COLOR.equalsIgnoreCase(cssValues[0]) &&
												   !FontsAndColorsHelper.CSS_FONT_WEIGHT.equalsIgnoreCase(cssValues[0]))
											newCSSBuff.append(cssValues[0] + FontsAndColorsHelper.CSS_COLON + cssValues[1] + FontsAndColorsHelper.CSS_SEMICOLON);
									}
								}
								newCSSBuff.append(FontsAndColorsHelper.CSS_COLOR_BLACK + FontsAndColorsHelper.CSS_SEMICOLON);
								newCSSBuff.append(FontsAndColorsHelper.FONT_WEIGHT_CSS + FontsAndColorsHelper.CSS_SEMICOLON);
								// 2. Update the user styles string
								mailUserStyles =  mailCSSUserStyles.substring(0, pos + FontsAndColorsHelper.CSS_UNREAD_MAIL_HEADER_SIZE) +
												  newCSSBuff.toString() + mailCSSUserStyles.substring(endPos);
								updated = true;
							}
						}
					}					
				} else {
					if(indication == 1) {
						// Set the User preference to red indication
						mailUserStyles = mailCSSUserStyles + FontsAndColorsHelper.CSS_UNREAD_MAIL_PLAIN_RED;
						updated = true;
					}					
				}
		} else {				
			// Compare the two stylings.
			// If they are not equal then write the change in the Managed Settings Scope to the RCP user styles.
			if((mailUserStyles != null) && !"".equals(mailUserStyles)){
				if(!mailUserStyles.equals(mailCSSUserStyles)){
					updated = true;
				}
			}
		}
		newMailUserStyles = mailUserStyles;
		if (updated) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					rcpuiPrefs.put(USER_STYLES, newMailUserStyles);
					if (s_logger.isLoggable(Level.FINE)) {
						s_logger.log(Level.FINE, "Preference " + USER_STYLES +
								" changed to " + newMailUserStyles);
					}
				}
			});					
		}
	}
	
	public void dispose() {
		if (noteswcPrefs != null) {
			noteswcPrefs.removePreferenceChangeListener(readunreadPrefListener);
			noteswcPrefs = null;
		}
	}	
}
