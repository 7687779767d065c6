/*
 * Provides user-facing text as public static String fields, which the inherited initializeMessages
 * call fills from the messages resource bundle when the class first loads. Each field reads the
 * bundle entry whose key matches its name, so renaming a field or a key on its own breaks the link
 * between them.
 */
package com.ibm.collaboration.realtime.telephony.sti.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

public final class Messages extends RtcMessages
{
	/**
	 * Bundle base name passed to initializeMessages; the fields are looked up in the bundle found
	 * under this name.
	 */
	private static final String BUNDLE_NAME =  "com.ibm.collaboration.realtime.telephony.sti.strings.messages";
	
	public static String failedEventDetails;
	
	public static String anyone;
	public static String a_person;
	public static String anytime;
	public static String timeframe;
	
	public static String person_rule_label;
	public static String type_to_find_name;
	public static String name;
	public static String phone_number;
	public static String person_rule_tip;
	
	public static String Mon;
	public static String Tue;
	public static String Wed;
	public static String Thu;
	public static String Fri;
	public static String Sat;
	public static String Sun;
	public static String time_frame_label;
	public static String date_group;
	public static String day_of_week;
	
	public static String Monday;
	public static String Tuesday;
	public static String Wednesday;
	public static String Thursday;
	public static String Friday;
	public static String Saturday;
	public static String Sunday;
	public static String by_date;
	public static String date_format;
	
	public static String separator_range;
	public static String separator_time;
	
	public static String start_date;
	public static String end_date;
	
	public static String time_group;
	public static String all_time;
	public static String time_range;
	public static String start_hour;
	public static String start_minute;
	public static String end_hour;
	public static String end_mintue;
	
	public static String auto_delelte_rule;
	public static String restore_default;
	
	public static String timezone_note;
	
	public static String dup_device_in_rule;
	
	public static String time_format;
	
	public static String start_time;
	public static String end_time;
	
	public static String morning;
	public static String afternoon;
	
	public static String time_range_for_weekdays;
	public static String time_range_for_dates;
	
	public static String adjust_settings_title;	
	public static String time_range2;
	
	public static String incorrect_days;
	public static String incorrect_date_format;
	public static String incorrect_time_format;
	public static String incorrect_date_ordering;
	public static String incorrect_time_ordering;
	
	public static String spanning_midnight_tip_title;
	public static String spanning_midnight_tip_text;

	public static String unknown_number;

	/**
	 * Static initializer runs once before any field is read, so the fields are populated before
	 * any caller uses them.
	 */
	static
	{
		initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	/**
	 * Private constructor keeps the class from being instantiated; all access goes through its
	 * static fields.
	 */
	private Messages()
	{
		
	}
}
