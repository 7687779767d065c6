/*
 * Base for listeners that receive updates for one space. The constructor registers the adapter
 * under "Update" with the controller's notification center, and close unregisters it. Matching
 * updates go to the subclass's update method through a refresh gate.
 */
package com.ibm.rtccore;

import com.ibm.rtccore.event.RtcControllerEvent;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationCenter;
import com.ibm.rtccore.notificationcenter.NotificationListener;

public abstract class UpdateAdapter implements NotificationListener  {

	private final String spaceName;
	private boolean refreshed;
	private final NotificationCenter notificationCenter;
	
	
	
	public UpdateAdapter(String sname, RtcController controller) {
		refreshed = false;
		spaceName = sname;
		notificationCenter = controller.getNotificationCenter();
		notificationCenter.addNotificationListener("Update", this);
	}
	
	public void close() {
		notificationCenter.removeNotificationListener("Update", this);
	}
	
	abstract public void update(Update update);

	
	public void setRefreshed(boolean value) {
		this.refreshed = value;
	}
	
	@Override
	public void notification(Notification notification) {
		// The notification data must be an RtcControllerEvent, or the cast throws
		// ClassCastException.
		Update update = ((RtcControllerEvent) notification.getData()).getUpdate();
		if (update.getSpaceName().equals(spaceName)) {
			// Nothing passes until the first refresh update, which is delivered once and opens the
			// gate. After that only non-refresh updates pass until setRefreshed(false) closes it.
			if (!refreshed && update.isRefresh()) {
				refreshed = true;
				update(update);
			}
			if (refreshed && !update.isRefresh()) {
				update(update);
			}
		}
	}


}
