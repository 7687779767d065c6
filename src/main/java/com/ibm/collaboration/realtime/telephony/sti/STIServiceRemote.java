package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.device.Device;
import com.ibm.collaboration.realtime.telephony.sti.device.DeviceInternal;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceList;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceListInternal;
import com.ibm.collaboration.realtime.telephony.sti.event.DeviceInfoEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.DeviceInfoEventInternal;
import com.ibm.collaboration.realtime.telephony.sti.event.DeviceListEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.DeviceListEventInternal;
import com.ibm.collaboration.realtime.telephony.sti.event.NamedDeviceListsEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.NamedDeviceListsEventInternal;
import com.ibm.collaboration.realtime.telephony.sti.event.PreferredTargetEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.PreferredTargetEventInternal;
import com.ibm.collaboration.realtime.telephony.sti.event.STIEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;
import com.ibm.collaboration.realtime.telephony.sti.rules.Rule;
import com.lotus.sametime.community.Channel;
import com.lotus.sametime.core.comparch.STSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * STIService
 * This class acts as the main entry point to the Telephony Integrator STI Service for the Sametime client side.
 */
public class STIServiceRemote extends STIServiceBase implements STIService {
	/**
	 * Cache lifetime in milliseconds, shared by every instance because it is static. The default
	 * is 5 * 60 * 1000 = 300000 ms, or five minutes. A value of 0 or less turns caching off, since
	 * isCachingEnabled requires a value above zero.
	 */
	private static long CACHE_DURATION = 5 * 60 * 1000;

	private final static Logger logger = Logger.getLogger(STIServiceRemote.class.getName());

	private String _commUserId;
	private static HashMap _instanceMap = new HashMap();
	private CachedList _deviceList;
	private CachedList _namedDeviceLists;
	private CachedTarget _cachedTarget;


	/**
	 * Gets the instance of the STIService object for the specified session, creating it on first use.
	 * @param con The STSession for the communities connection object
	 * @param commUserId The community user ID this service acts for.
	 * @return The STIService object for the specified session
	 */
	public static STIService getInstance(STSession con, String commUserId) {
		// This first lookup is unsynchronized. On a miss, the lookup is repeated under the lock so
		// only one instance is created for each session. Later calls with the same session return
		// the existing instance, and the commUserId passed with those calls is ignored.
		STIService result = (STIService)_instanceMap.get(con);
		if (result == null) {
			synchronized(_instanceMap) {
				result = (STIService)_instanceMap.get(con);
				if (result == null) {
					result = new STIServiceRemote(con, commUserId);
					_instanceMap.put(con, result);
				}

			}
		}

		return result;
	}

	/**
	 * Removes the map entry whose value is this exact instance, compared by identity. Only the
	 * first match is removed.
	 */
	public static void removeInstance(STIService svc) {
		synchronized(_instanceMap) {
			Set map = _instanceMap.entrySet();
			for (Iterator it = map.iterator(); it.hasNext(); ) {
				Map.Entry entry = (Map.Entry)it.next();
				if (entry.getValue() == svc) {
					it.remove();
					break;
				}
			}
		}
	}

	protected STIServiceRemote(STSession con, String commId) {
		super(con);
		_commUserId = commId;
		if (logger.isLoggable(Level.FINE)) logger.fine("STIServiceRemote for " +  commId );
	}

	/**
	 * Terminates the STI Service for the current user
	 */
	public void term() {
		super.term(getCommUserId());
	}

	/**
	 * Deletes the call history for the specified user
	 */
	public void deleteCallHistory() {
		logger.fine("deleteCallHistory");
		super.deleteCallHistory(getCommUserId());
	}

	/**
	 * Tells the STI Service to attach the current comm channel to the current user.  If device caching is enabled,
	 * a discriminator is installed first that requests the device info once the service becomes available.
	 */
	public void attachComm() {
		logger.fine("attachComm");

		if (getConfig() != null && getConfig().containsKey("sti-DeviceCacheDuration")) {
			try {
				// The configured value is in minutes, so "10" becomes 1000 * 60 * 10 = 600000 ms.
				// On a parse failure the previous value stays in place. The static field is
				// shared, so this setting affects every instance.
				CACHE_DURATION = 1000L * 60L * Long.valueOf(getConfig().getProperty("sti-DeviceCacheDuration")).longValue();
			} catch (NumberFormatException e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Unable to parse client-side cache time: " + getConfig().getProperty("sti-DeviceCacheDuration") +
							".  Using default (" + CACHE_DURATION + ")");
				}
			}
		}

		if (logger.isLoggable(Level.FINE)) logger.fine("Client requested cache duration = " + CACHE_DURATION);

		if (isCachingEnabled()) {
			// Install a handler to deal with older version servers which do not send back a deviceInfo
			if (logger.isLoggable(Level.FINE)) logger.fine("Adding event discriminator looking for service available");
			// Until a deviceInfo arrives or the timer fires, this discriminator only lets through
			// a service-unavailable event or a service-available event that finds caching off.
			// Other events stay queued and are replayed by processQueuedEvents.
			this.addEventDiscriminator(new EventDiscriminator() {
				private TimerTask oldServerCheckpoint = null;

				protected EventDiscriminator getSelf() {
					return this;
				}

				public boolean isProcessingAllowed(STIEvent event) {
					boolean result = false;

					if (event instanceof ServiceEvent && ((ServiceEvent)event).isAvailable()) {
						// Received service available=true
						ServiceEvent e = (ServiceEvent)event;
						if (logger.isLoggable(Level.FINE)) logger.fine("Received service available with isAvailable=true");

						// A server-side setting overrides the client value above, using the same
						// minutes-to-milliseconds conversion.
						if (e.getConfiguration().containsKey("sti-DeviceCacheDuration")) {
							try {
								CACHE_DURATION = 1000L * 60L *
									Long.valueOf(e.getConfiguration().getProperty("sti-DeviceCacheDuration")).longValue();
							} catch (NumberFormatException exception) {
								if (logger.isLoggable(Level.WARNING)) {
									logger.warning("Unable to parse cache time: " +
											e.getConfiguration().getProperty("sti-DeviceCacheDuration") +
											".  Using default (" + CACHE_DURATION + ")");
								}
							}
							if (logger.isLoggable(Level.FINE)) logger.fine("Server requested cache duration = " + CACHE_DURATION);
						}

						// The server can turn caching off here even though it was on when the
						// discriminator was installed. In that case the service-available event
						// passes through and nothing is queued from then on.
						if (CACHE_DURATION == 0) {
							if (logger.isLoggable(Level.INFO)) logger.info("Device cache has been disabled.");

							if (logger.isLoggable(Level.FINE)) logger.fine("Cache is not enabled.  Allow this event and " +
							"remove this discriminator.");
							result = true;
							removeEventDiscriminator(this);
						} else {
							if (logger.isLoggable(Level.FINE)) logger.fine("Scheduling timer to deal with no deviceInfo response");
							// If no deviceInfo arrives within 5000 ms, the discriminator is
							// removed and queued events are released anyway, so events are never
							// held forever.
							oldServerCheckpoint = new TimerTask() {
								@Override
								public void run() {
									if (logger.isLoggable(Level.WARNING)) logger.warning("DeviceInfo requested, " +
											"but server did not respond.  Likely an old server.  Proceeding without initial DeviceInfo.");
									if (logger.isLoggable(Level.FINE)) logger.fine("Remove discriminator and process any queued events.");
									removeEventDiscriminator(getSelf());
									processQueuedEvents();
								}
							};
							getTimer().schedule(oldServerCheckpoint, 5000);
							if (logger.isLoggable(Level.FINE)) logger.fine("Requesting device info");
							// This reply is served from the cache when every cache is fresh, or
							// requested from the server otherwise. Either way it produces the
							// DeviceInfoEvent that the branch below waits for.
							getDeviceInfo();

						}
					} else if (event instanceof ServiceEvent && !((ServiceEvent)event).isAvailable()) {
						if (logger.isLoggable(Level.FINE)) logger.fine("Received ServiceAvailable with isAvailable=false.  " +
								"Passing up the event and removing discriminator");
						result = true;
						removeEventDiscriminator(this);
					} else if (event instanceof DeviceInfoEvent) {
						if (logger.isLoggable(Level.FINE)) logger.fine("Received deviceInfo.  Canceling timer");
						// The timer exists only if the service-available branch ran first. A
						// deviceInfo arriving before that point finds oldServerCheckpoint still
						// null and has no timer to cancel.
						if (oldServerCheckpoint != null) {
							oldServerCheckpoint.cancel();
						}
						if (logger.isLoggable(Level.FINE)) logger.fine("Removing discriminator and processing queued events.");
						removeEventDiscriminator(this);
						processQueuedEvents();
					}

					return result;
				}
			});
		}

		// The discriminator must be installed before attaching, so it is already in place when the
		// service-available event arrives.
		super.attachComm(getCommUserId());
	}

	/**
	 * Tells the STI Service to detach the current comm channel from the current user, invalidating all caches.
	 */
	public void detachComm() {
		logger.fine("entry");

		// All three caches are invalidated, so the first requests after reattaching go to the
		// server.
		getDeviceCache().invalidate();
		getNamedDeviceListCache().invalidate();
		getCachedTarget().invalidate();

		super.detachComm(getCommUserId());
	}

	/**
	 * Gets the devices, named device lists and preferred target of the current user.  When all caches are fresh,
	 * a deviceInfo event is dispatched from the cache; otherwise the server is asked and the answer is cached.
	 */
	public void getDeviceInfo() {
		logger.fine("entry");
		// The combined event is served from the cache only when all three caches are fresh. If any
		// one is stale, the whole set is requested again.
		if (getDeviceCache().isFresh() && getNamedDeviceListCache().isFresh() &&
				getCachedTarget().isFresh()) {
			// The event is dispatched on the timer thread with no delay, so callers receive it
			// asynchronously, the same way a server reply arrives.
			getTimer().schedule(new TimerTask() {
				@Override
				public void run() {
					DeviceInfoEventInternal evt =
						(DeviceInfoEventInternal)getEventFactory().createEvent("deviceInfo");
					evt.setDevices((DeviceInternal[])getDeviceCache().toArray(new DeviceInternal[getDeviceCache().size()]));
					evt.setNamedDeviceLists((NamedDeviceListInternal[])getNamedDeviceListCache().toArray(
							new NamedDeviceListInternal[getNamedDeviceListCache().size()]));
					evt.setTargetId(getCachedTarget().getTargetId());
					evt.setTargetType(getCachedTarget().getTargetType());
					dispatchEvent(evt);
				}
			}, 0);
		} else {
			if (isCachingEnabled()) {
				// This is a one-shot handler: it fills the caches from the first DeviceInfoEvent
				// it sees and then removes itself. Each stale call adds one more such handler.
				addEventHandler(new STIServiceAdapter() {
					@Override
					public void onEvent(STIEvent evt) {
						if (evt instanceof DeviceInfoEvent) {
							// The arrays from the event are copied into the cache lists, and the
							// cache timestamps are reset.
							getDeviceCache().cache(Arrays.asList(((DeviceInfoEvent)evt).getDevices()));
							getNamedDeviceListCache().cache(Arrays.asList(((DeviceInfoEvent)evt).getNamedDeviceLists()));
							getCachedTarget().cache(((DeviceInfoEvent)evt).getTargetId(), ((DeviceInfoEvent)evt).getTargetType());
							removeEventHandler(this);
						}
					}
				});
			}
			super.getDeviceInfo(getCommUserId());
		}
	}

	/**
	 * Gets the current user's flattened list of devices.  When the cache is fresh, a deviceList event is
	 * dispatched from the cache; otherwise the server is asked and the answer is cached.
	 */
	public void getDeviceList() {
		logger.fine("entry");
		if (getDeviceCache().isFresh()) {
			getTimer().schedule(new TimerTask() {
				@Override
				public void run() {
					DeviceListEventInternal evt = (DeviceListEventInternal)getEventFactory().createEvent("deviceList");
					evt.setDevices((DeviceInternal[])getDeviceCache().toArray(new DeviceInternal[getDeviceCache().size()]));
					dispatchEvent(evt);
				}
			}, 0);
		} else {
			if (isCachingEnabled()) {
				addEventHandler(new STIServiceAdapter() {
					@Override
					public void onEvent(STIEvent evt) {
						if (evt instanceof DeviceListEvent) {
							getDeviceCache().cache(Arrays.asList(((DeviceListEvent)evt).getDevices()));
							removeEventHandler(this);
						}
					}
				});
			}
			super.getDeviceList(getCommUserId());
		}
	}

	/**
	 * Sets the devices for the current user and invalidates the device cache.
	 * @param devices An array of Device objects to be associated with the user.
	 */
	public Integer setDeviceList(Device[] devices) {
		logger.fine("entry");
		// The cache is invalidated before the update is sent, so the next getDeviceList asks the
		// server and does not return the old list.
		getDeviceCache().invalidate();
		return super.setDeviceList(getCommUserId(), devices);
	}

	/**
	 * Sets the default target for the current user.
	 * @param targetId The target ID of the default target.
	 * @param targetType The type of the default target.
	 * @see #setPreferredTarget
	 */
	public void setDefaultTarget(String targetId, String targetType) {
		logger.fine("entry");
		// The cached target is not invalidated here, unlike in setPreferredTarget.
		super.setDefaultTarget(getCommUserId(), targetId, targetType);
	}

	/**
	 * Sets the preferred target for the current user and invalidates the cached target.
	 * @param targetId The target ID of the preferred target.
	 * @param targetType The type of the preferred target.
	 * @see #setDefaultTarget
	 */
	public void setPreferredTarget(String targetId, String targetType) {
		logger.fine("entry");
		// As with the device list, the cache is invalidated before the request is sent so a later
		// read goes to the server.
		getCachedTarget().invalidate();
		super.setPreferredTarget(getCommUserId(), targetId, targetType);
	}

	/**
	 * Gets the contents of all device lists for all devices for the specified user.
	 */
	public void getNamedDeviceLists() {
		logger.fine("entry");
		if (getNamedDeviceListCache().isFresh()) {
			getTimer().schedule(new TimerTask() {
				@Override
				public void run() {
					NamedDeviceListsEventInternal evt = (NamedDeviceListsEventInternal)getEventFactory().
						createEvent("namedDeviceLists");
					evt.setDeviceLists((NamedDeviceListInternal[])getNamedDeviceListCache().toArray(
						new NamedDeviceListInternal[getNamedDeviceListCache().size()]));
					dispatchEvent(evt);
				}
			}, 0);
		} else {
			if (isCachingEnabled()) {
				addEventHandler(new STIServiceAdapter() {
					@Override
					public void onEvent(STIEvent evt) {
						if (evt instanceof NamedDeviceListsEvent) {
							getNamedDeviceListCache().cache(Arrays.asList(((NamedDeviceListsEvent)evt).getDeviceLists()));
							removeEventHandler(this);
						}
					}
				});
			}
			super.getNamedDeviceLists(getCommUserId());
		}
	}

	/**
	 * Sets the contents of the specified named device list and invalidates the named device list cache.
	 * @param namedDeviceList The NamedDeviceList object containing the specified devices to send the server.
	 */
	public Integer setNamedDeviceList(NamedDeviceList namedDeviceList) {
		logger.fine("entry");
		getNamedDeviceListCache().invalidate();
		return super.setNamedDeviceList(getCommUserId(), namedDeviceList);
	}

	/**
	 * Gets the preferred target for the specified CommUserID.
	 */
	public void getPreferredTarget() {
		logger.fine("entry");
		if (getCachedTarget().isFresh()) {
			getTimer().schedule(new TimerTask() {
				@Override
				public void run() {
					PreferredTargetEventInternal evt = (PreferredTargetEventInternal)getEventFactory().createEvent(
						"preferredTarget");
					evt.setTargetId(getCachedTarget().getTargetId());
					evt.setTargetType(getCachedTarget().getTargetType());
					dispatchEvent(evt);
				}
			}, 0);
		} else {
			if (isCachingEnabled()) {
				addEventHandler(new STIServiceAdapter() {
					@Override
					public void onEvent(STIEvent evt) {
						if (evt instanceof PreferredTargetEvent) {
							getCachedTarget().cache(((PreferredTargetEvent)evt).getTargetId(),
									((PreferredTargetEvent)evt).getTargetType());
							removeEventHandler(this);
						}
					}
				});
			}
			super.getPreferredTarget(getCommUserId());
		}
	}

	/**
	 * Retrieves the contents of the specified users default rule set.
	 */
	public void getRules() {
		logger.fine("entry");
		// The empty string selects the default rule set.
		getRules("");
	}

	/**
	 * Sets the contents of the specified rule to that contained in the specified object.
	 * @param rule The rule object to be set into the user's rule set.
	 */
	public void setRule(Rule rule) {
		logger.fine("entry");
		super.setRule(getCommUserId(), rule);
	}

	/**
	 * Sets the specified Rules into the current user's default rule set.
	 * @param rules A string array containing the rules to be written.
	 */
	public void setRules(String[] rules) {
		logger.fine("entry");
		setRules("", rules);
	}

	/**
	 * Sets the specified Rules into the current user's named rule set.
	 * @param ruleSetName A name to be attached to this set of rules.
	 * @param rules A string array containing the rules to be written.
	 */
	public Integer setRules(String ruleSetName, String[] rules) {
		logger.fine("entry");
		return super.setRules(getCommUserId(), ruleSetName, rules);
	}

	/**
	 * Retrieves the contents of the specified users default rule set in XML format.
	 */
	public void getRulesXml() {
		logger.fine("entry");
		super.getRulesXml(getCommUserId());
	}

	/**
	 * Stores the specified XML formatted rule set for the current user.
	 * @param rulesXml A string containing the set of rules to store.
	 */
	public Integer setRulesXml(String rulesXml) {
		logger.fine("entry");
		return super.setRulesXml(getCommUserId(), rulesXml);
	}

	/**
	 * Sets the currently active rule set to be the specified rule set.
	 * @param ruleSetName A name of the rule set to be activated.
	 */
	@Override
	public void activateRules(String ruleSetName) {
		logger.fine("entry");
		super.activateRules(getCommUserId(), ruleSetName);
	}

	/**
	 * Retrieves a specific rule set.
	 * @param ruleSetName The name of the specific rule set to retrieve.
	 */
	@Override
	public void getRules(String ruleSetName) {
		logger.fine("entry");
		super.getRules(getCommUserId(), ruleSetName);
	}

	/**
	 * Retrieves the rule of the specified name.
	 * @param ruleName The name of the rule to retrieve.
	 */
	public void getRule(String ruleName) {
		logger.fine("entry");
		super.getRule(getCommUserId(), ruleName);
	}

	/**
	 * Sets the currently active rule set to be the default rule set.
	 */
	public void activateRules() {
		logger.fine("entry");
		activateRules("");
	}

	/**
	 * Deactivates all device handler rules for the specified user.
	 */
	public void deactivateRules() {
		logger.fine("entry");
		super.deactivateRules(getCommUserId());
	}

	/**
	 * Retrieves a list of all rule set names for the specified user.
	 */
	public void getRuleSetNames() {
		logger.fine("entry");
		super.getRuleSetNames(getCommUserId());
	}

	/**
	 * Clears all rules for the specified target user.
	 */
	public void clearRules() {
		logger.fine("entry");
		super.clearRules(getCommUserId());
	}

	/**
	 * Resets the STI parameters back to start
	 */
	public void resetComm() {
		logger.fine("entry");
		super.resetComm(getCommUserId());
	}

	public Integer startCall(String address) {
		return this.startCall(address, null);
	}

	@Override
	public Integer startCall(String address, String tone) {
		logger.fine("entry");
		return super.startCall(getCommUserId(), address, tone);
	}

	public void dropCall(String callId) {
		logger.fine("entry");
		super.dropCall(getCommUserId(), callId);
	}

	public void dropAllCalls() {
		logger.fine("entry");
		super.dropAllCalls(getCommUserId());
	}

	public void getCalls() {
		logger.fine("entry");
		super.getCalls(getCommUserId());
	}

	public void deflect(String callId, String number) {
		logger.fine("entry");
		super.deflect(getCommUserId(), callId, number);
	}

	public void deflectONS(String callId, String address) {
		logger.fine("entry");
		super.deflectONS(getCommUserId(), callId, address);
	}

	public void answerCall(String callId) {
		logger.fine("entry");
		super.answerCall(getCommUserId(), callId);
	}

	public void holdCall(String callId) {
		logger.fine("entry");
		super.holdCall(getCommUserId(), callId);
	}

	public void retrieveCall(String callId) {
		logger.fine("entry");
		super.retrieveCall(getCommUserId(), callId);
	}

	public void alternateCall(String heldCallId, String callId) {
		logger.fine("entry");
		super.alternateCall(getCommUserId(), heldCallId, callId);
	}

	private void transferCall(String callId, String address, boolean ons) {
		logger.fine("entry");
		super.transferCall(getCommUserId(), callId, address, ons);
	}

	public void transferCall(String callId, String address) {
		logger.fine("entry");
		transferCall(callId, address, false);
	}

	public void transferONS(String callId, String address) {
		logger.fine("entry");
		transferCall(callId, address, true);
	}

	public void transferConsultation(String heldCallId, String callId) {
		logger.fine("entry");
		// This calls transferConsultation without the super prefix, so an override in this class
		// or a subclass would be the one that runs.
		transferConsultation(getCommUserId(), heldCallId, callId);
	}

	public void pbxConference(String heldCallId, Participant party) {
		logger.fine("entry");
		super.pbxConference(getCommUserId(), heldCallId, party);
	}

	public void mergeCalls(String heldCallId, String callId) {
		logger.fine("entry");
		super.mergeCalls(getCommUserId(), heldCallId, callId);
	}

	public void setConferencingProperties(String conferenceID, Properties properties) {
		logger.fine("entry");
		super.setConferencingProperties(getCommUserId(), conferenceID, properties);
	}

	public Integer startConferenceCall(Participant originator, Participant[] others) {
		logger.fine("entry");
		return super.startConferenceCall(getCommUserId(), originator, others);
	}

	public void dropConferenceCall(String callId) {
		super.dropConferenceCall(getCommUserId(), callId);
	}

	public void muteConferenceCall(String callId) {
		super.muteConferenceCall(getCommUserId(), callId);
	}

	public void unmuteConferenceCall(String callId) {
		super.unmuteConferenceCall(getCommUserId(), callId);
	}

	public void dialConferenceUsers(String callId, Participant[] inviteList) {
		super.dialConferenceUsers(getCommUserId(), callId, inviteList);
	}

	public void hangupConferenceUsers(String callId, Participant[] removeList) {
		super.hangupConferenceUsers(getCommUserId(), callId, removeList);
	}

	public void muteConferenceUsers(String callId, Participant[] muteList) {
		super.muteConferenceUsers(getCommUserId(), callId, muteList);
	}

	public void unmuteConferenceUsers(String callId, Participant[] unmuteList) {
		super.unmuteConferenceUsers(getCommUserId(), callId, unmuteList);
	}

	public void muteUsers(String callId, Participant[] muteList) {
		super.muteUsers(getCommUserId(), callId, muteList);
	}

	public void lockConference(String callId) {
		super.lockConference(getCommUserId(), callId);
	}

	public void unlockConference(String callId) {
		super.unlockConference(getCommUserId(), callId);
	}

	public void createConference(Participant originator) {
		super.createConference(getCommUserId(), originator);
	}

	public void destroyConference(String callId) {
		super.destroyConference(getCommUserId(), callId);
	}

	public void setClientDebugging(boolean state) {
		super.setClientDebugging(getCommUserId(), state);
	}

	public void logUserSession() {
		super.logUserSession(getCommUserId());
	}

	public void findUserByUnifiedNumber(String address) {
		super.findUserByUnifiedNumber(getCommUserId(), address);
	}

	public void findUserBySametimeId(String address) {
		super.findUserBySametimeId(getCommUserId(), address);
	}

	public void clearJoinConference() {
		super.clearJoinConference(getCommUserId());
	}

	public void getConferences() {
		super.getConferences(getCommUserId());

	}



	/**
	 * Gets the communities user id for this service object.
	 */
	public String getCommUserId() {
		return _commUserId;
	}

	@Override
	protected void handleChannelOpened(Channel channel) {
		super.handleChannelOpened(channel);
		// Each time a channel opens, the service reattaches, which reinstalls the caching
		// discriminator when caching is on.
		attachComm();
	}

	// Caches
	private CachedList getDeviceCache() {
		if (_deviceList == null) {
			_deviceList = new CachedList();
		}
		return _deviceList;
	}

	private CachedList getNamedDeviceListCache() {
		if (_namedDeviceLists == null) {
			_namedDeviceLists = new CachedList();
		}
		return _namedDeviceLists;
	}

	private CachedTarget getCachedTarget() {
		if (_cachedTarget == null) {
			_cachedTarget = new CachedTarget();
		}
		return _cachedTarget;
	}

	/**
	 * Holds the preferred target id and type. A timestamp of zero marks the entry stale.
	 */
	private class CachedTarget {
		private long _cachedTime;
		private String _targetId;
		private String _targetType;

		public void invalidate() {
			_cachedTime = 0;
		}

		public void cache(String targetId, String targetType) {
			_targetId = targetId;
			_targetType = targetType;
			_cachedTime = System.currentTimeMillis();
		}

		public boolean isFresh() {
			// The entry is fresh only while caching is enabled and it was stored less than
			// CACHE_DURATION ms ago. For example, with the 300000 ms default, an entry cached at
			// time T stays fresh until T + 300000.
			return (STIServiceRemote.this.isCachingEnabled() &&
					System.currentTimeMillis() - CACHE_DURATION < _cachedTime);
		}

		public String getTargetId() {
			return _targetId;
		}

		public String getTargetType() {
			return _targetType;
		}
	}

	/**
	 * A list of cached items stamped with the time they were stored. Calling invalidate sets the
	 * stamp to zero without clearing the contents.
	 */
	private class CachedList extends ArrayList {
		private long _cachedTime;
		private static final long serialVersionUID = 1L;

		public CachedList() {};

		public void invalidate() {
			_cachedTime = 0;
		}

		public void cache(Collection contents) {
			// The old contents are replaced entirely. If the collection passed in is empty, the
			// cache becomes an empty list that still counts as fresh.
			_cachedTime = System.currentTimeMillis();
			clear();
			addAll(contents);
		}

		public boolean isFresh() {
			return (STIServiceRemote.this.isCachingEnabled() &&
					System.currentTimeMillis() - CACHE_DURATION < _cachedTime);
		}
	}

	private boolean isCachingEnabled() {
		return CACHE_DURATION > 0;
	}
}
