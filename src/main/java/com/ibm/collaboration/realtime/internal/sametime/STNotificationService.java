/*
 * Bridges Sametime announcement, admin-message and awareness callbacks into the toolkit's
 * notification model. The constructor looks up three Sametime components from the session by name
 * and registers this object as a listener on each. Outgoing notifications have their targets
 * converted to Sametime user objects and are sent as announcements carrying only the
 * notification's message text. Incoming announcements and admin messages are wrapped in toolkit
 * events and delivered to listener lists held by the base class. release undoes the three
 * registrations and drops the references, so it belongs at the end of the service's life.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.internal.notification.NotificationServiceImpl;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.notification.AdminMessageEvent;
import com.ibm.collaboration.realtime.notification.AdminMessageListener;
import com.ibm.collaboration.realtime.notification.Notification;
import com.ibm.collaboration.realtime.notification.NotificationEvent;
import com.ibm.collaboration.realtime.notification.NotificationListener;
import com.lotus.sametime.announcement.AnnouncementEvent;
import com.lotus.sametime.announcement.AnnouncementListener;
import com.lotus.sametime.announcement.AnnouncementService;
import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.awareness.AwarenessServiceEvent;
import com.lotus.sametime.awareness.AwarenessServiceListener;
import com.lotus.sametime.community.AdminMsgEvent;
import com.lotus.sametime.community.AdminMsgListener;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STObject;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class STNotificationService extends NotificationServiceImpl 
									implements 	AnnouncementListener,
												AdminMsgListener,
												AwarenessServiceListener
{
	protected STSession _session;
	protected AnnouncementService _announcementService;
	protected CommunityService _commService;
	protected AwarenessService _awarenessService;
	
	private static final Logger _logger = 
		Logger.getLogger(STNotificationService.class.getName());

    /////////////////////////////// methods ////////////////////////////////////
	
	public STNotificationService(STSession session, RtcSession rtcSession) {
		super(rtcSession);
		_session = session;
		
		// Each component is fetched by its registered name and cast straight to its service
		// interface; a null lookup result would make the following listener call throw
		// NullPointerException, so the constructor would fail before later services are wired.
		_announcementService = (AnnouncementService)session.getCompApi("com.lotus.sametime.announcement.AnnouncementComp");
		_announcementService.addAnnouncementListener(this);

		_commService = (CommunityService)session.getCompApi("com.lotus.sametime.community.STBase");
		_commService.addAdminMsgListener(this);
		
		_awarenessService = (AwarenessService)session.getCompApi("com.lotus.sametime.awareness.AwarenessComp");
		_awarenessService.addAwarenessServiceListener(this);
	}
	
	/** 
	* 	Sends a notification to the given users.
	* 	@param keys array of users to send the notification to.
	* 	@param notification the notification to send.
	* 	@param responseAllowed whether or not a response to the notification is 
	* 	allowed
	*/
	public void sendNotification(PresentityKey[] keys, 
								Notification notification, 
								boolean responseAllowed)
	{
		_logger.entering(	STNotificationService.class.getName(),
							"sendNotification");
		// The target array matches the keys one for one; an empty array sends an announcement with
		// no targets, while a null array throws before anything is sent. This method must not be
		// called after release, which nulls the announcement service.
		STObject[] sttargets = new STObject[keys.length];
		for (int i=0; i<keys.length; i++)
			sttargets[i] = STRtcSession.createSTUser(keys[i]);
		
		_announcementService.sendAnnouncement(	sttargets, 
												responseAllowed, 
												notification.getMessage());
	}
	
	/** 
	* 	Sends a notification to the given participants.
	* 	@param participants array of participants to send the notification to.
	* 	@param notification the notification to send.
	* 	@param responseAllowed whether or not a response to the notification is 
	* 	allowed
	*/
	public void sendNotification(	MeetingParticipant[] participants, 
									Notification notification, 
									boolean responseAllowed)
	{
		_logger.entering(	STNotificationService.class.getName(),
							"sendNotification");
		// Same conversion as the key-based overload, here from meeting participants; only the
		// message text of the notification reaches the announcement.
		STObject[] sttargets = new STObject[participants.length];
		for (int i=0; i<participants.length; i++)
			sttargets[i] = STRtcSession.createSTUser(participants[i]);

		_announcementService.sendAnnouncement(	sttargets, 
												responseAllowed, 
												notification.getMessage());
	}

	public void announcementReceived(AnnouncementEvent e) {
		_logger.entering(	STNotificationService.class.getName(),
							"announcementReceived");

		// The notification is built before the sender check, but when the sender is null the event
		// is only logged at SEVERE and no listener hears about it.
		Notification notification = new Notification(e.getMsgText());
		if (e.getSender() == null) {
			_logger.logp(	Level.SEVERE,
							STNotificationService.class.getName(),
							"announcementReceived", 
							"sender is null");
			return;
		}
		
		MeetingParticipant sender = 
			STMeeting.createMeetingParticipant(e.getSender());
		// The response flag is copied from the incoming announcement so listeners know whether a
		// reply is permitted.
		boolean responseAllowed = e.isResponseAllowed();
		NotificationEvent notificationEvent = 
			new NotificationEvent(notification, sender, responseAllowed);
		// Delivery runs over a shallow copy of the shared listener Vector, so a listener that adds
		// or removes listeners during the callback does not disturb this loop. An exception thrown
		// by one listener stops delivery to those after it.
		Vector<NotificationListener> listeners = 
			(Vector<NotificationListener>)_notificationListeners.clone();

		for (NotificationListener l : listeners)
			l.notificationReceived(notificationEvent);
	}

	public void adminMsgReceived(AdminMsgEvent e) {
		// entering logs at FINER, so the parameter array is only built when that level is enabled.
		if (_logger.isLoggable(Level.FINER)){
			Object[] params = {e.getMsgText()};
			_logger.entering(	STNotificationService.class.getName(),
								"adminMsgReceived",
								params);
		}
		// Admin messages carry only text; no sender is passed on, unlike announcements.
		AdminMessageEvent adminMessageEvent = new AdminMessageEvent(e.getMsgText());
		Vector<AdminMessageListener> listeners = 
			(Vector<AdminMessageListener>)_adminMessageListeners.clone();

		for (AdminMessageListener listener : listeners) {
			listener.adminMessageReceived(adminMessageEvent);
		} 
	}

	/**
	 * Awareness availability changes are only logged here; no state changes and no listener is
	 * told.
	 */
	public void serviceAvailable(AwarenessServiceEvent e)
	{
		_logger.entering(	STNotificationService.class.getName(),
							"serviceAvailable");

	}

	public void serviceUnavailable(AwarenessServiceEvent e)
	{
		_logger.entering(	STNotificationService.class.getName(),
							"serviceUnavailable");
		
	}

	/**
	*	Removes all listeners that the 
	*	class added
	*/
	public void release() {
		// Each reference is checked before use and nulled after removal, so a second call to
		// release does nothing rather than throwing.
		if (_announcementService != null) {
			_announcementService.removeAnnouncementListener(this);
			_announcementService = null;
		}
		
		if (_awarenessService != null) {
			_awarenessService.removeAwarenessServiceListener(this);
			_awarenessService = null;
		}
		
		if (_commService != null) {
			_commService.removeAdminMsgListener(this);
			_commService = null;
		}
		
		_session = null;
	}
}
