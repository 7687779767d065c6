package com.ibm.collaboration.realtime.telephony.ui.utils;

import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.ULocale;

public class DateTimeUtils {

	
	public static DateFormat getTimeFormatFromPrefs() {
		DateFormat timeFormat;
		// Any stored time format preference below 24 is treated as 12-hour clock; 24 or more
		// forces the fixed 24-hour pattern below.
		if (ImChatPlugin.getDefault().getPrefAsInt("timeformat") < 24) {
			timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);

			// Just in case the chosen time format doesn't contain AM or PM make sure we have them.
			if (timeFormat instanceof SimpleDateFormat) {
				// A pattern with no "a" letter has no AM/PM marker, so a 12-hour display would be
				// ambiguous without replacing it.
				if (((SimpleDateFormat) timeFormat).toPattern().indexOf("a") == -1) {
					// Japanese puts the AM/PM marker first, Thai uses a two-digit hour
					if (timeFormat.getLocale(ULocale.ACTUAL_LOCALE).getLanguage().equals("ja")) {
						// These replacement patterns use the default locale, not the one the
						// medium instance reported.
						timeFormat = new SimpleDateFormat("a h:mm:ss");
					} else if(timeFormat.getLocale(ULocale.ACTUAL_LOCALE).getLanguage().equals("th")) {
						timeFormat = new SimpleDateFormat("hh:mm:ss a");
					} else {
						timeFormat = new SimpleDateFormat("h:mm:ss a");
					}
				}
			}
		} else {
			// Force a 24-hour time string since the user requested it...
			timeFormat = new SimpleDateFormat("HH:mm:ss");
		}
		return timeFormat;
	}
}
