package com.ibm.collaboration.realtime.bcs.recentbroadcast;

import com.ibm.collaboration.realtime.bcs.util.BCSListable;

import java.util.GregorianCalendar;
import java.util.Vector;

import org.eclipse.swt.graphics.Image;

/*
 * Items destined to populate table should be wrapped as listable.
 */

public interface RecentBroadcastListable extends BCSListable {
	
	// application
	String getApplication();
	// full name
	String getApplicationName();
	// sender
	String getSender();
	// community
	String getCommunity();
	// message
	String getMessage();
	// icons	
	Image getCommunityIcon();
	/**
	 * Shown before the application label, followed by the action arrow.
	 */
	Image getApplicationIcon();
	// menu maps for the item's actions
	Vector getMenuMapVector();
	// time / calendar
	GregorianCalendar getCalendar();
}
