/*
 * Base class for a BCS application plug-in that sends and receives broadcasts through message
 * events on its own queue, "/app/com.ibm.bcs/<lowercased display name>/...". initialize registers
 * the listener once the ServiceHub and MessageProcessor are ready, and guiHandleMessageEvent then
 * sends each matching event to a handler. An outgoing request either publishes a broadcast carried
 * in the event or opens a wizard that publishes on finish. An incoming broadcast is handled on a
 * background job, which raises an alert or a confirmation popup and posts a recent-broadcast
 * entry. setApplicationObject must be called before any of this, because queue names, titles and
 * icons all read applicationObject.
 */
package com.ibm.collaboration.realtime.bcs.util;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.BroadcastSuiteUIView;
import com.ibm.collaboration.realtime.bcs.CommunityAdapter;
import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.model.Community;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.ui.BroadcastWizard;
import com.ibm.collaboration.realtime.bcs.ui.BroadcastWizardPage;
import com.ibm.collaboration.realtime.bcs.wizard.BaseWizardFinishListener;
import com.ibm.collaboration.realtime.magiccarpet.MagicCarpet;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventGuiAdapter;
import com.ibm.collaboration.realtime.magiccarpet.SearchEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.StandardMessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.servicehub.ServiceHubEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceHubListener;
import com.ibm.collaboration.realtime.ui.AlertInfo;
import com.ibm.collaboration.realtime.ui.MessageEventMenuMap;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.rcp.realtime.livenames.LiveName;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public abstract class BCSApplicationPlugIn extends MessageEventGuiAdapter implements ServiceHubListener {
	
	private static Logger logger = Logger.getLogger(BCSApplicationPlugIn.class.getName());
	protected static final String HANDLE_ACTION_STRING = "Handle";
	/**
	 * Set only by setApplicationObject; getIctQueue, alerts and recent entries dereference it, so
	 * it must be set before listeners are registered or events arrive.
	 */
	Application applicationObject;
	/**
	 * Copy of the application's display name taken in setApplicationObject, used in alert titles
	 * and recent-broadcast entries.
	 */
	String alias = null;
	/**
	 * Source ID of a plug-in that advertised person search; stays null until such a plug-in info
	 * event arrives, which disables directory lookups.
	 */
	private String directoryServerUID;
	
	public abstract RtcUIPlugin getPlugIn();
	
	public String getDescription() {
		return null;
	}
	
	/**
	 * Middle segment of every event code this plug-in builds or matches, e.g. display name "Polls"
	 * gives "/app/com.ibm.bcs/polls/handle".
	 */
	protected String getIctQueue() {
		return applicationObject.getDisplayName().toLowerCase();
	}
	
	public boolean applicationHasOptionsWindow() {
		return false;
	}

	public String getHandleActionString(BCSBroadcast broadcast) {
		return HANDLE_ACTION_STRING;
	}
	
	public abstract BroadcastWizardPage getBroadcastWizardPage();
	
	protected MessageEventMenuMap getMessageEventMenuMap(BCSBroadcast broadcast) {
		// The menu action posts this event back to this plug-in's HANDLE_QUEUE branch in
		// guiHandleMessageEvent, carrying the broadcast so handleBroadcastHandle receives it.
		MessageEventCode mec = new MessageEventCode("/app/com.ibm.bcs/" + getIctQueue() + "/" + BCSConstants.HANDLE_QUEUE);
		MessageEvent messageEvent = new MessageEvent(mec);
		messageEvent.setProperty(BCSConstants.MEK_BROADCAST, broadcast);
		return new MessageEventMenuMap(getHandleActionString(broadcast), "", messageEvent);
	}
	
	/**
	 * If the hub is not ready yet, registration is deferred until handleServiceHubEvent sees the
	 * hub event.
	 */
	public void initialize() {
		if(ServiceHub.isInitialized()) {
			registerEventListener();
		} else {
			ServiceHub.addServiceHubListener(this);
		}
		
	}
	
	public void postMessageEventToMagicCarpet(MessageEvent messageEvent) {
		BroadcastSuitePlugIn.getDefault().getEventHandler().postMessageEvent(messageEvent);
	}
	
	public void guiHandleMessageEvent(MessageEvent event) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("guiHandleMessageEvent: event.getMessageEventCode: " + event.getMessageEventCode());
		}
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("guiHandleMessageEvent: event.getMessageEventCodeString: " + event.getMessageEventCodeString());
		}
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("guiHandleMessageEvent: this.getIctQueue: " + this.getIctQueue());
		}
		
		
		// Fixed codes are tested first, then the plug-in info pattern, then exact, case-sensitive
		// string comparisons against this plug-in's own sub-queues; any other event is only
		// logged.
		if(event.getMessageEventCode().equals(MessageEventConstants.InitializeGuiCommand)){
			handleInitializeGui();
		} else if(event.getMessageEventCode().equals(StandardMessageEventConstants.InitializeCommand)){
			handleInitializeCommand();
		} else if(event.getMessageEventCode().equals(StandardMessageEventConstants.PlugInInitializedAll)){
			handleAllInitializedCommand();
		} else if (event.matches(StandardMessageEventConstants.PlugInBroadcastInfo)) {
			handlePlugInInfo(event);
		} else if (event.getMessageEventCodeString().equals("/app/com.ibm.bcs/" + this.getIctQueue() + "/" + BCSConstants.SHOW_OPTIONS_WINDOW_QUEUE)){
			showOptionsWindow();
		} else if (event.getMessageEventCodeString().equals("/app/com.ibm.bcs/" + this.getIctQueue() + "/" + BCSConstants.HANDLE_QUEUE)){
			// The broadcast comes from the property set in getMessageEventMenuMap.
			BCSBroadcast broadcast = (BCSBroadcast) event.getProperty(BCSConstants.MEK_BROADCAST);
			handleBroadcastHandle(broadcast);
		} else if (event.getMessageEventCodeString().equals("/app/com.ibm.bcs/" + this.getIctQueue() + "/" + BCSConstants.BROADCAST_REQUEST_QUEUE)){
			handleBroadcastRequest(event);
		} else if (event.getMessageEventCodeString().equals("/app/com.ibm.bcs/" + this.getIctQueue() + "/" + BCSConstants.AFTER_BROADCAST_QUEUE)){
			// Lets another component trigger the post-broadcast hook directly for a given
			// broadcast.
			doAfterHandleBroadcastRequest((BCSBroadcast) event.getProperty(BCSConstants.MEK_BROADCAST));
		} else if (event.getMessageEventCodeString().equals("/app/com.ibm.bcs/" + this.getIctQueue() + "/" + BCSConstants.BROADCAST_QUEUE)){
			BCSBroadcast broadcast = (BCSBroadcast) event.getProperty(BCSConstants.MEK_BROADCAST);
			MessageEventMenuMap filterMap = (MessageEventMenuMap) event.getProperty(BCSConstants.MEK_FILTER_MENUMAP);
			handleBCSBroadcast(broadcast, filterMap);
		} else {
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("guiHandleMessageEvent: empty else clause");
			}
		}
	}
	
	public void setApplicationObject(Application app) {
		this.applicationObject = app;
		alias = applicationObject.getDisplayName();
	}
	
	private void handleInitializeGui() {
	
	}
	
	private void handleInitializeCommand() {
		
	}
	
	private void handleAllInitializedCommand() {

	}

	/**
	 * Reached through the SHOW_OPTIONS_WINDOW_QUEUE event; does nothing unless a subclass
	 * overrides it.
	 */
	protected void showOptionsWindow() {
		
	}
	
	
	protected abstract void handleBroadcastHandle(BCSBroadcast broadcast);
	
	

	/**
	 * Publishes at once when the event already carries a broadcast; otherwise it opens a wizard
	 * preset with the event's application and community, and publishes only when the wizard
	 * finishes.
	 */
	public void handleBroadcastRequest(MessageEvent event) {
		BCSBroadcast broadcast = (BCSBroadcast) event.getProperty(BCSConstants.MEK_BROADCAST);

		if (broadcast == null) {
			Application application = (Application) event.getProperty(BCSConstants.KEY_APPLICATION);
			Community community = (Community) event.getProperty(BCSConstants.KEY_COMMUNITY);

			// A moderated-publish community the user may not publish to stops here with a message
			// box and no wizard; a null community skips this check.
			if (community != null && community.getCommunityType().equals("moderatedpublish") && !community.canPublish()) {
				BCSActionUtil.displayOkMsgBox(Messages.broadcasting, Messages.only_members_recipient_can_publish);
				return;
			}

			BroadcastWizard wizard = new BroadcastWizard(BroadcastSuitePlugIn.getDefault().getView().getMainShell(), application, community);
			// The subclass supplies the page on each request, so each wizard gets the page
			// returned at that time.
			wizard.addPage(getBroadcastWizardPage());
			
			wizard.addFinishListener(new BaseWizardFinishListener() {

				@Override
				public void wizardFinished(Object objectFromWizard) {
					doBroadcast((BCSBroadcast) objectFromWizard);
				}
				
			});
			
			wizard.open();
		} else {
			doBroadcast(broadcast);
		}
	}

	/**
	 * A null broadcast, such as a wizard finishing with no result, is ignored;
	 * checkEveryoneBroadcast returns true, so every non-null broadcast is published and then the
	 * after-hook runs.
	 */
	private void doBroadcast(BCSBroadcast broadcast) {
		if (broadcast != null) {
			if (checkEveryoneBroadcast(broadcast)) {
				publishBroadcast(broadcast);
				doAfterHandleBroadcastRequest(broadcast);
			}
		}
	}

	private boolean checkEveryoneBroadcast(BCSBroadcast broadcast) {
		return true;
	}
	
	
	/**
	 * Posts to the shared "/app/com.ibm.bcs/broadcast/request" code, which has no application
	 * segment, not to this plug-in's own request queue.
	 */
	protected void publishBroadcast(BCSBroadcast broadcast){
			MessageEvent messageEvent = new MessageEvent(BCSConstants.BCSBroadcastRequest);
			messageEvent.setProperty(BCSConstants.MEK_BROADCAST, broadcast);
			postMessageEventToMagicCarpet(messageEvent);
	}
		
	
	protected void doAfterHandleBroadcastRequest(BCSBroadcast broadcast){
		//nothing in the base class
	}
	
	/**
	 * Sender name resolution and alert dispatch run in a system Job rather than in the caller; any
	 * exception in the job is logged at WARNING and the job still returns OK.
	 */
	protected void handleBCSBroadcast(final BCSBroadcast broadcast, final MessageEventMenuMap filterMap){
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("handleBCSBroadcast: broadcast.getCommunityQueue()" + broadcast.getCommunityQueue());
		}
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("handleBCSBroadcast: broadcast.getXML()" + broadcast.getXML());
		}
		
		Job handleBroadcastJob = new Job("handleBroadcastJob")
		{

			@Override
			protected IStatus run(IProgressMonitor arg0)
			{
				
				try{
				
				final String sender = broadcast.getSender();
				// A resolved live name supplies separate display and contact ids; without one, the
				// raw sender string is used for both.
				LiveName liveName = UserNameResolver.getLiveName(sender,CommunityAdapter.getCommunity());
				final String user;
				String senderId;
				if (liveName != null) {
					user = liveName.getId();
					senderId = liveName.getContactId();
				} else {
					user = sender;
					senderId = sender;
				}
				// Three cases: a broadcast whose community queue is the pubsub user
				// (case-insensitive) alerts; a sender that is not the pubsub user by contact id or
				// raw name alerts; otherwise the pubsub user sent to another queue and a
				// confirmation popup is shown instead.
				if (broadcast.getCommunityQueue().equalsIgnoreCase(BCSConstants.PUBSUB_USERID)) {
					final Vector<MessageEventMenuMap> vector = displayAlertWindow(broadcast, filterMap, user);
					postRecentBroadcast(broadcast, vector);
				} else if (!senderId.equals(BCSConstants.PUBSUB_USERID) && !sender.equals(BCSConstants.PUBSUB_USERID)){
					final Vector<MessageEventMenuMap> vector = displayAlertWindow(broadcast, filterMap, user);
					postRecentBroadcast(broadcast, vector);
				} else {
					// Broadcast from the pubsub user: ask for confirmation in a popup
					// This line allows to run SWT command from an asynchronous thread
					Display.getDefault().asyncExec(new Runnable() {
				        public void run() {
				            displayConfirmationPopUp(broadcast, filterMap, sender, user);
				        }
				    });
					// Builds the same menu list that displayAlertWindow would, so the recent entry
					// offers the same actions.
					Vector<MessageEventMenuMap> vector = new Vector<MessageEventMenuMap>();
					if (getMessageEventMenuMap(broadcast) != null) {
						vector.add(getMessageEventMenuMap(broadcast));
					}
					if (filterMap != null) {
						vector.add(filterMap);
					}
					postRecentBroadcast(broadcast, vector);
				}
				} catch (Exception e) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, "", e);
					}			
				}
			
				return Status.OK_STATUS;
			}
			
		};
		
		// A system job is not shown in the progress views.
		handleBroadcastJob.setSystem(true);;
		handleBroadcastJob.schedule();
	}
	
	/**
	 * Builds the action list, with the handle action first and the filter second if present, and
	 * posts an AlertUser event; the list is returned so callers reuse it for the recent-broadcast
	 * entry.
	 */
	public Vector<MessageEventMenuMap> displayAlertWindow(final BCSBroadcast broadcast, final MessageEventMenuMap filterMap, String author) {
		final String sender = broadcast.getSender();
		String senderText = author;
		// The sender id falls back to the raw sender when no resolved name is given; the title
		// below always uses the raw sender.
		if (author == null) {
			senderText = sender;
		}
		
		//create menu items
		Vector<MessageEventMenuMap> vector = new Vector<MessageEventMenuMap>();
		// The base getMessageEventMenuMap never returns null; the check covers overriding
		// versions.
		if (getMessageEventMenuMap(broadcast) != null) {
			vector.add(getMessageEventMenuMap(broadcast));
		}
		if (filterMap != null) {
			vector.add(filterMap);
		}
		
		String communityQueue = broadcast.getCommunityQueue();
		//Display the alert window.
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("run: BCS msg received: sender: '" + broadcast.getSender() + "' community: '" + communityQueue + "' message: '"
					+ broadcast.getBlast() + "'");
		}
		// Alert setting keys run from most to least specific, e.g. application queue "polls" and
		// community "team" give "com.ibm.bcs/polls/team", "com.ibm.bcs/polls/(all)",
		// "com.ibm.bcs/(all)/team", "com.ibm.bcs/(all)/(all)".
		String[] alertSettings = {
				"com.ibm.bcs/" + broadcast.getApplicationQueue() + "/" + communityQueue,
				"com.ibm.bcs/" + broadcast.getApplicationQueue() + "/(all)",
				"com.ibm.bcs/(all)/" + communityQueue,
				"com.ibm.bcs/(all)/(all)"
		};
		
		AlertInfo alertInfo = new AlertInfo();
		alertInfo.setTitle(alias + " - " + communityQueue + " - " + sender);
		alertInfo.setMessage(broadcast.getBlast());
		alertInfo.setSenderId(senderText);
		alertInfo.setAlertType(1);
		alertInfo.setActionButtonsData(vector);
		alertInfo.setIcon(applicationObject.getIcon());
		alertInfo.setIcons(new Image[] {applicationObject.getIcon16(), applicationObject.getIcon32()});
		
		MessageEvent alertEvent = new MessageEvent(MessageEventConstants.AlertUser);
		alertEvent.setProperty("alert_settings_array_key", alertSettings);
		alertEvent.setProperty("alert_info_key", alertInfo);
		postMessageEventToMagicCarpet(alertEvent);
		return vector;
	}
	
	public Vector<MessageEventMenuMap> displayAlertWindow(final BCSBroadcast broadcast, final MessageEventMenuMap filterMap) {
		return displayAlertWindow(broadcast, filterMap, null);
	}
	
	/**
	 * Sends the broadcast, its action list, the application icon, the community icon (possibly
	 * null) and the alias to the view's recent-broadcast list.
	 */
	private void postRecentBroadcast(final BCSBroadcast broadcast, final Vector<MessageEventMenuMap> vector) {
		MessageEvent event = new MessageEvent(BroadcastSuiteUIView.AddRecentBroadcastEntry);
		event.setProperty("MEK_MEMMAP_VECTOR", vector);
		event.setProperty(BCSConstants.MEK_BROADCAST, broadcast);
		event.setProperty("icon", applicationObject.getIcon());
		event.setProperty("iconCommunity", getCommunityIcon(broadcast));
		event.setProperty("queueDisplayName", alias);
		
		postMessageEventToMagicCarpet(event);
	}

	public abstract void displayConfirmationPopUp(final BCSBroadcast broadcast, final MessageEventMenuMap filterMap, String senderName, String senderFullName);
	
	/**
	 * Linear scan of the subscribed communities; the first one whose display name equals the
	 * broadcast's community queue, ignoring case, supplies the icon, and no match gives null.
	 */
	private Image getCommunityIcon(final BCSBroadcast broadcast){
		Iterator it = BroadcastSuitePlugIn.getDefault().getSubscribedCommunitiesList().iterator();
		BCSCommunity comm;
		
		while(it.hasNext()){
			comm = (BCSCommunity) it.next();
			if (comm.getDisplayName().equalsIgnoreCase(broadcast.getCommunityQueue())){
				return comm.getIcon();
			}
		}
		
		return null;	
	}
	
	public Application getApplicationObject()
	{
		return applicationObject;
	}
	
	private void handlePlugInInfo(MessageEvent event) {
		getSearchPlugInUID(event);	
	}
	
	/**
	 * If any advertised service has searchType "/search/person" (any case), the event's source
	 * becomes the directory server, and a later such event overwrites it; any exception, such as a
	 * missing searchType, is swallowed and keeps the previous value.
	 */
	private void getSearchPlugInUID(MessageEvent event) {
		if (event.getProperty("searchService") != null) {
			try {
				Vector searchServices = (Vector) event.getProperty("searchService");
				for (Iterator search = searchServices.iterator(); search.hasNext(); ) {
					Map service = (Map) search.next();
					if (((String) service.get("searchType")).equalsIgnoreCase("/search/person")) {
						this.directoryServerUID = event.getSourceID();
					}
				}
			} catch (Exception e) { /* do nothing */ }
		}
	}
	
	public abstract Image getIcon48();
	public abstract Image getIcon32();
	
	public Image getIcon() {
		return null;
	}
	
	public abstract Image getIcon16();
	public abstract Image getIconDis();
	public abstract String getMenuItemText();
	
	/**
	 * True once a person-search plug-in has been seen through a plug-in info event.
	 */
	public boolean canDoDirectoryLookup() {
		if (this.directoryServerUID != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns null when no directory plug-in is known, so callers must check the result; otherwise
	 * it builds a person search by email attribute addressed to that plug-in.
	 */
	protected MessageEvent getUserNameLookupMessageEvent(String lookupValue) {
		MessageEvent messageEvent = null;
		if (this.directoryServerUID != null) {
			MagicCarpet.debugTrace("BCSAppPlugin: using directory plugin: " + this.directoryServerUID);
			messageEvent = new MessageEvent(SearchEventConstants.PersonSearchRequest);
			messageEvent.setSourceID(applicationObject.getUID());
			messageEvent.setDestinationID(this.directoryServerUID);
			messageEvent.setProperty("searchAttr", "/searchattr/person/email");
			messageEvent.setProperty("returnType", "long");
			messageEvent.setProperty("searchValue", lookupValue);
			messageEvent.setProperty("guiShow", "true");
		} else {
			MagicCarpet.debugTrace("BCS: no directory plugins defined");
		}
		
		return messageEvent;
	}
	
	/**
	 * Until the MessageProcessor has started, the job reschedules itself every 4000 ms; then it
	 * registers the wildcard for all of this plug-in's sub-queues, which guiHandleMessageEvent
	 * dispatches, plus ImWindowOpened.
	 */
	private void registerEventListener() {
		Job registerEventListenerJob = new Job("registerEventListener Job") {

			@Override
			protected IStatus run(IProgressMonitor arg0) {
				if (!MessageProcessor.isStarted()) {
					schedule(4000);
				} else {
					BCSApplicationPlugIn.this.registerEventListener(new MessageEventCode(BCSConstants.BCS_ICT_QUEUE_PREFIX + "/" + BCSApplicationPlugIn.this.getIctQueue() + "/*"));
					BCSApplicationPlugIn.this.registerEventListener(MessageEventConstants.ImWindowOpened);
				}
				return Status.OK_STATUS;
			}
			
		};
		registerEventListenerJob.setSystem(true);
		registerEventListenerJob.schedule();
	}

	public void handleServiceHubEvent(ServiceHubEvent event)
	{
		// The listener removes itself before registering, so registration happens only once
		// through this path.
		if(1 == event.getType()) {
			ServiceHub.removeServiceHubListener(this);
			registerEventListener();
		}
	}
}
