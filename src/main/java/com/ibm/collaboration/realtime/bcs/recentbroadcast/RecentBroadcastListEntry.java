package com.ibm.collaboration.realtime.bcs.recentbroadcast;

import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.model.BCSListModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.eclipse.swt.graphics.Image;

/**
 * This class holds the data associated with an item in the list.
 * 
 * @see com.ibm.collaboration.realtime.bcs.recentbroadcast.RecentBroadcastListItem
 * @see com.ibm.collaboration.realtime.bcs.recentbroadcast.RecentBroadcastList
 */
public class RecentBroadcastListEntry implements RecentBroadcastListable {
	String application; // Application Queue
	String applicationName;
	String sender;
	String community; // Community Queue
	String message;
	Image communityIcon;
	Image applicationIcon;
	Vector menuMapVector;

	GregorianCalendar cal;
	/**
	 * 12-hour clock with AM/PM marker, for example 03:07:09 PM.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss aa");

	public RecentBroadcastListEntry(String application, String sender, String community,
			String message, Image applicationIcon, Image communityIcon, Vector menuMapVector) {
		this.application = application;
		this.sender = sender;
		this.community = community;
		this.message = message;
		this.applicationIcon = applicationIcon;
		this.communityIcon = communityIcon;
		this.menuMapVector = menuMapVector;

		// The time is taken when the entry is built, not when the broadcast was sent; it drives
		// both the display time and the sort order.
		cal = (GregorianCalendar) Calendar.getInstance();
	}

	public RecentBroadcastListEntry(BCSBroadcast broadcast, Image applicationIcon,
			String applicationName, Image communityIcon, Vector menuMapVector)

	{
		this.application = broadcast.getApplicationQueue();
		this.applicationName = applicationName;
		this.sender = broadcast.getSender();
		this.community = broadcast.getCommunityQueue();
		this.message = broadcast.getBlast();
		this.applicationIcon = applicationIcon;
		this.communityIcon = communityIcon;
		this.menuMapVector = menuMapVector;

		cal = (GregorianCalendar) Calendar.getInstance();
	}

	/**
	 * Orders entries from newest to oldest by their calendar. Never returns zero, so entries
	 * with the same time are all kept in a sorted set.
	 * 
	 * @param o
	 *            the Object to be compared.
	 * @return -1 if this entry is newer than the specified object, 1 otherwise.
	 */
	public int compareTo(Object o) {
		// The argument must be a RecentBroadcastListable; any other type throws
		// ClassCastException.
		RecentBroadcastListable compare = (RecentBroadcastListable) o;
		if (compare.getCalendar().before(getCalendar()))
			return -1;

		if (compare.getCalendar().after(getCalendar()))
			return 1;

		// Equal times return 1, so the ordering is not symmetric: for two entries with the same
		// time each compares greater than the other.
		return 1;
	}

	/**
	 * Return the application associated with this item entry.
	 */
	public String getApplication() {
		return application;
	}

	/**
	 * Return the application name associated with this item entry.
	 */
	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * Return the application icon associated with this item entry.
	 */
	public Image getApplicationIcon() {
		return applicationIcon;
	}

	/**
	 * Return the community associated with this item entry.
	 */
	public String getCommunity() {
		return community;
	}

	/**
	 * Return the community icon associated with this item entry.
	 */
	public Image getCommunityIcon() {
		return communityIcon;
	}

	/**
	 * Return the broadcast message associated with this item entry.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Return the sender of the associated broadcast.
	 */
	public String getSender() {
		return sender;
	}

	/**
	 * Return the menu map vector associated with this item entry.
	 */
	public Vector getMenuMapVector() {
		return menuMapVector;
	}

	public GregorianCalendar getCalendar() {
		return cal;
	}

	public String getTimeString() {
		return dateFormat.format(cal.getTime());
	}

	/**
	 * Always returns null rather than a copy.
	 */
	public Object clone() {
		return null;
	}

	/**
	 * Does nothing; the model passed in is ignored.
	 */
	public void setList(BCSListModel listModel) {
	}
}
