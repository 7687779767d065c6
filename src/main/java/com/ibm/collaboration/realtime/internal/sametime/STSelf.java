/*
 * Links the signed-in user's own presence between the RTC layer and a Sametime session. Status,
 * location and capabilities set here go out to Sametime services, and Sametime callbacks about the
 * same user come back as the base class's notifications. The constructor gets the community,
 * awareness, location and capability components from the session and registers itself as listener
 * on all but awareness. Capabilities go through the awareness attributes and, once the capability
 * service reports availability, through the capability service too; non-standard keys are bundled
 * into one encoded Custom value held in a shared map. Location and custom location attributes sent
 * before their service is up are held and sent again from the availability callbacks.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.SelfLocationEvent;
import com.ibm.collaboration.realtime.SelfStatusEvent;
import com.ibm.collaboration.realtime.internal.SelfImpl;
import com.lotus.sametime.awareness.AttributeEvent;
import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.awareness.MyAttributeListener;
import com.lotus.sametime.capability.CapabilitiesServiceListener;
import com.lotus.sametime.capability.Capability;
import com.lotus.sametime.capability.CapabilityEvent;
import com.lotus.sametime.capability.CapabilityService;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.community.MyStatusEvent;
import com.lotus.sametime.community.MyStatusListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STUserStatus;
import com.lotus.sametime.location.LocationEvent;
import com.lotus.sametime.location.LocationService;
import com.lotus.sametime.location.LocationServiceListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class STSelf extends SelfImpl implements MyStatusListener, MyAttributeListener, LoginListener, LocationServiceListener, CapabilitiesServiceListener {

	protected STSession _session = null;
	protected CommunityService _communityService = null;
        private AwarenessService _awarenessService = null; 
	private LocationService _locationService = null;
	private CapabilityService _capabilityService = null;
	/**
	 * Set and cleared only by the location service callbacks and release; setLocation and
	 * removeLocation use the service only while this is true.
	 */
	private boolean _locationServiceAvailable = false;
	/**
	 * A location waiting for the location service. It starts as the sign-in info's initial
	 * location and is replaced by setLocation while the service is down; serviceAvailable applies
	 * it once and clears it.
	 */
	private Location _locationToSet = null;
	/**
	 * Turned on by capabilityServiceAvailable and off by capabilityServiceUnavailable or release.
	 * It decides whether the capability-service path runs and whether 7.5 capabilities skip the
	 * awareness path.
	 */
	private boolean _capabilityServiceAvailable = false;
	/**
	 * Capability IDs already passed to subscribeToMyCapability, so each ID is subscribed once;
	 * release removes every one of them.
	 */
	private Vector<Integer> _mySubscribedCapabilities = null;
	/**
	 * Shared by the awareness and capability-service paths: every non-standard key and its value,
	 * encoded together as one Custom value. Example: keys a=1 and b=2 are published as a=1;b=2, in
	 * map order.
	 */
	private HashMap<String, String> customCapabilitiesList = new HashMap<String, String>();  // List of custom capabilities.
	/**
	 * Custom location attributes kept by setLocation when the server is 7.5 or later but the
	 * capability service is not yet available. capabilityServiceAvailable publishes them and sets
	 * this back to null.
	 */
	private HashMap<String, String> customLocationAttrs = null; // If we set these and capability service is NOT available.

	private final static Logger _logger = Logger.getLogger(STSelf.class.getName());

    /**
     * Compared with the packed server version in isServer_7_5: the high 16 bits against the major
     * value, the low 16 bits against the minor value.
     */
    private static final short MAJOR_VERSION_75 = 30;
    private static final short MINOR_VERSION_75 = 7501;

	public STSelf(STSession session, RtcSession rtcSession) {

		super(rtcSession);

		_session = session;

		// The initial location cannot be published yet because the location service has not
		// reported availability; it waits here for serviceAvailable.
		_locationToSet  = _rtcSession.getSigninInfo().getInitialLocation();

		_mySubscribedCapabilities = new Vector<Integer>();

		_communityService = (CommunityService)_session.getCompApi("com.lotus.sametime.community.STBase");
		_communityService.addLoginListener(this);
		_awarenessService = (AwarenessService)_session.getCompApi("com.lotus.sametime.awareness.AwarenessComp");
		_locationService = (LocationService)_session.getCompApi("com.lotus.sametime.location.LocationComp");
		_locationService.addLocationServiceListener(this);
		_capabilityService = (CapabilityService)_session.getCompApi("com.lotus.sametime.capability.CapabilityComp");
		_capabilityService.addCapabilitiesServiceListener(this);
	}

	/**
	 * Tell Sametime what status we transition to.
	 */
	public synchronized void changeStatus(String status, String statusDescription)
	{
		// Converts the RTC status string to the Sametime status type; the current time, cast to
		// int, serves as the status timestamp.
		int statusType = STPersonDocument.toSametimeStatus(status);
		// Change to Sametime notion of status.
		STUserStatus statusE = new STUserStatus(statusType, (int)System.currentTimeMillis(), statusDescription);

		// Changing status needs an active login. Without one the request is logged as severe and
		// dropped, and no listener is told.
		if (!_communityService.isLoggedIn())
		{
			_logger.logp(Level.SEVERE, STSelf.class.getName(), "changeStatus", "community service is not logged in");
			return;
		}

		if (_logger.isLoggable(Level.FINE))
		{
			_logger.fine("Using Login service to change my status to [" + status + "::" + statusE.getStatusType() + "]");
		}
		// Login service expects Sametime notion of "status", not the RTC notion.
		_communityService.getLogin().changeMyStatus(statusE);
	}

	/**
	 * Notification from the Sametime region of myself changing status.
	 * @param evt contains the new status specification.
	 */
	public void myStatusChanged(MyStatusEvent evt) {
		
		// The log reads _key, so this callback expects loggedIn to have set it.
		if (_logger.isLoggable(Level.FINER))
		{
			Object[] parms = new Object[]{_key.getId(),evt.getStatus().getStatusType(),evt.getStatus().getStatusDescription()};
			_logger.entering(STSelf.class.getName(), "myStatusChanged", parms);
		}

		// The cached status and description change on every event, but the base class's listeners
		// are told only while the awareness service is available.
		_status = STPersonDocument.toRtcStatus(evt.getStatus().getStatusType());
		_statusDescription = evt.getStatus().getStatusDescription();

		if (_awarenessService.isServiceAvailable())
		{
			notifyMyStatusChanged();
		}
	}

	protected void notifyMyStatusChanged() {
		if (_logger.isLoggable(Level.FINER))
		{
			Object[] parms = new Object[]{_key.getId()};
			_logger.entering(STSelf.class.getName(), "sendMyStatusChanged", parms);
		}
		// Hands the cached status to the base class, which sends the SelfStatusEvent.
		super.myStatusChanged(new SelfStatusEvent(this, this, _status, _statusDescription));		
	}

	/**
	 * Publish the values for our capabilities to the Sametime region of the world.
	 */
	public synchronized void setCapabilities(CapabilitiesList cl) {

		// Walks the new list. A key is sent when it is new or its value changed; an unchanged
		// value is sent again only in the custom case below.
		Set keys = cl.getKeys();
		Iterator iter = keys.iterator();

		// Add or set each key/capability in the list we've received.
		//
		while (iter.hasNext())
		{
			String key = (String)iter.next();
			String capability = cl.getCapabilityByKey(key);
			if (_capabilities.exists(key))
			{
				if (!_capabilities.getCapabilityByKey(key).equals(capability))
				{
					setCapability(key, capability);
				}
				else
				{	// If our new values are the same, normally we skip setting the capability.
					// A custom capability that is in the master list but missing from the
					// custom capabilities list is set again anyway.

				
					if (CapabilityUtil.s_capabilityToInt.get(key) == null // If we don't find it, it has to be a custom capability
					&& !customCapabilitiesList.containsKey(key)           // and not in this list.
					)
					{
						if (_logger.isLoggable(Level.FINE))
						{
							_logger.fine("Custom capability [" + key + "] found in master capabilities list but not custom capabilities list. Setting capability.");
						}
						// Example: after myAttrRemoved empties customCapabilitiesList, an
						// unchanged custom key is still in _capabilities, so sending it again here
						// rebuilds the Custom bundle.
						setCapability(key, capability);
						
					}
					else
					{
						// The capability has not changed. Do nothing.
					}
				}
			}
			else
			{
				// We don't have this capability.
				setCapability(key, capability);
			}
		}

		// Keys in the current list but absent from the new one get removed. The comparison is
		// against the old list, so _capabilities may only be replaced after this loop.
		Set currentKeys = _capabilities.getKeys();
		currentKeys.removeAll(cl.getKeys());

		//The set keys now contains any keys that have been removed from the new list we're passed in
		Iterator keysIterator = currentKeys.iterator();
		while(keysIterator.hasNext()) {
			String key = (String) keysIterator.next();

		
			if (_logger.isLoggable(Level.FINER))
			{
				Object[] parms = new Object[]{key};
				_logger.entering(STSelf.class.getName(), "removeCapability", parms); 
			}
			
			//a 7.5 capability skips the old awareness service when the capability service or a 7.5 server is there
			boolean callOld = true;
			// Example: a key in s_75_capabilities, with the capability service available, skips
			// removeCapabilityOld and is removed only through removeCapabilityNew; all other keys
			// go through both.
			if((CapabilityUtil.s_75_capabilities.contains(key)) && (_capabilityServiceAvailable || isServer_7_5()))
			{
				callOld = false;
			}
			if (callOld)
			{
				if (_logger.isLoggable(Level.FINE))
				{
					_logger.fine("STSelf calling removeCapabilityOld for [" + key + "]");
				}
				removeCapabilityOld(key);
			}
			if (_logger.isLoggable(Level.FINE))
			{
				_logger.fine("STSelf calling removeCapabilityNew for [" + key + "]");
			}
			// Runs for every removed key, but reaches the capability service only while that
			// service is available.
			removeCapabilityNew(key);

		}
		

		// The new list replaces the old one only after every add and remove has been sent.
		_capabilities = cl;
	}

	/**
	 * Sends every current capability again through setCapability, changed or not; each custom key
	 * is added back to the bundle along the way.
	 */
	public synchronized void rebroadcastCurrentCapabilities()
	{
		_logger.fine("Rebroadcasting current capabilities.");
		Set keys = _capabilities.getKeys();
		Iterator iter = keys.iterator();

		// Our strategy here : because setCapability will in any case
		// always set the capability, if it exists, and if we don't have a custom cap,
		// just do that.
		//
		while (iter.hasNext())
		{
			String key = (String)iter.next();
			String capability = _capabilities.getCapabilityByKey(key);
			setCapability(key, capability);
		}
	}

    private boolean isServer_7_5() 
    {
        // Example: (30 << 16) | 7501 gives major 30 and minor 7501, so true; (30 << 16) | 7500
        // gives false; (31 << 16) is true from the major value alone.
        int version = _communityService.getLogin().getServerVersion();
        short major = (short)(version >> 16);
            
        // Major version is in the high 16 bits, minor version in the low 16 bits
        return ((major > MAJOR_VERSION_75) || 
            (major == MAJOR_VERSION_75 && (short) version >= MINOR_VERSION_75));
    }

	private void setCapabilityOld(String key, String value)
	{
		// Looks up the awareness attribute ID for the key. Keys without one share the Custom
		// attribute, whose value is the whole encoded custom map, not just this key's value.
		Integer attribIntegerType = CapabilityUtil.s_stOldCapabilities.get(key);
		String attribType = null;
		if (attribIntegerType == null)
		{
			//Not a standard capability
			attribIntegerType = CapabilityUtil.s_stOldCapabilities.get("Custom");
			customCapabilitiesList.put(key, value);
			attribType = "Custom";
			value = encodeCustomCapabilities(customCapabilitiesList);
		}
		else
		{
			attribType = key;				
		}

		//if it is a 75 build and any of the tests are true skip old awareness service
		boolean callOld = true;
		// For a 7.5 capability the awareness attribute is skipped when the capability service is
		// up or the server is 7.5 or later. The custom map has already been updated above either
		// way.
		if ((CapabilityUtil.s_75_capabilities.contains(attribType) && (_capabilityServiceAvailable || isServer_7_5()))) {
			callOld = false;
		}
		if (callOld) {
			STExtendedAttribute stea = new STExtendedAttribute(attribIntegerType.intValue(), value);
			_awarenessService.changeMyAttr(stea);       
		}
	}

	private void setCapabilityNew(String key, String value)
	{
		// Same bundling as setCapabilityOld but with capability-service IDs; the custom map filled
		// here is the one setCapabilityOld also fills.
		Integer capabilityIntegerType = CapabilityUtil.s_capabilityToInt.get(key);

		if (capabilityIntegerType == null)
		{
			// Not a standard capability; gather up and bundle all custom capabilities.
			if (_logger.isLoggable(Level.FINER))
			{
				_logger.finer("Encountered a custom capability key [" + key + "] value [" + value + "]");
			}
			capabilityIntegerType = CapabilityUtil.s_capabilityToInt.get("Custom");  // Custom capability marker.
			customCapabilitiesList.put(key, value);					

			value = encodeCustomCapabilities(customCapabilitiesList);
		}

		// If we haven't seen it before, subscribe to it.
		//

		if (!_mySubscribedCapabilities.contains(capabilityIntegerType))
		{
			_capabilityService.subscribeToMyCapability(capabilityIntegerType);
			_mySubscribedCapabilities.add(capabilityIntegerType);
		}

		// Now tell the sametime world that we now have it.
		//
		if (_logger.isLoggable(Level.FINER)) 
		{
			if (CapabilityUtil.s_capabilityToInt.get("Custom").intValue() == capabilityIntegerType.intValue()) 
			{
				_logger.finer("Using CapabilityService to set custom cap [" + key + "/" + capabilityIntegerType + "] to value [" + value + "]");
			}
			else 
			{
				_logger.finer("Using CapabilityService to set cap ["+key+"/"+capabilityIntegerType+"] to value ["+ value +"]");
			}
		}

		// The value is sent as the bytes of the string in the platform default charset.
		_capabilityService.setMyCapability(capabilityIntegerType, value.getBytes());
	}

	private void setCapability(String key, String value)
	{
		if (_logger.isLoggable(Level.FINER))
		{
			Object[] parms = new Object[]{key,value};
			_logger.entering(STSelf.class.getName(), "setCapability", parms);
		}

		/*
		 * Always set using 'old' capabilities API. If we have the new capabilities
		 * API, set using that as well.
		 *
		 * If we do not have the new capabilities API, set using the old API as the 
		 * main choice
		 */
		if (_logger.isLoggable(Level.FINE))
		{
			_logger.fine("STSelf calling setCapabilityOld for [" + key + "=" + value + "]");
		}
		// The awareness path runs on every call; setCapabilityOld itself decides whether a 7.5
		// capability is skipped.
		setCapabilityOld(key, value);

		synchronized (this)
		{
			// The capability-service path runs only after capabilityServiceAvailable. Until then
			// nothing is lost, because that callback sends the whole list when it arrives.
			if (_capabilityServiceAvailable)
			{
				if (_logger.isLoggable(Level.FINE))
				{
					_logger.fine("STSelf calling setCapabilityNew for [" + key + "=" + value + "]");
				}
				setCapabilityNew(key, value);
			}
			else
			{
				if (_logger.isLoggable(Level.FINE))
				{
					_logger.fine("STSelf NOT calling setCapabilityNew for [" + key + "=" + value + "] because capability service is not available.");
				}
			}
		}

	}

	public void changeMyAttrFailed(AttributeEvent evt) {
		// Maps the awareness attribute ID back to a capability key and reports the failure with
		// the attribute's string value and the reason.
		super.setCapabilityFailed(CapabilityUtil.oldCapabilityIntToKey(evt.getAttributeKey()), evt.getAttribute().getString(), evt.getReason());
	}

	public void myAttrChanged(AttributeEvent event) {
		if (_logger.isLoggable(Level.FINER))
		{
			Object[] parms = new Object[]{event.getAttribute().getKey()};
			_logger.entering(STSelf.class.getName(), "myAttrChanged", parms);
		}
		
		String value = null;
		STExtendedAttribute attribute = event.getAttribute();		
		int index = attribute.getKey();
		// Unknown attribute IDs map to null and are ignored.
		String cap = CapabilityUtil.oldCapabilityIntToKey(index);
		
		if(cap == null) {
			_logger.logp(Level.FINEST, STSelf.class.getName(), "myAttrChanged",
			"attribute key is null - ignoring unknown attributes");
			return;
		}
		
		if (cap.equals("Custom"))
		{
			// The Custom attribute holds every custom pair in one string, and each pair is
			// reported as its own capability change. Example: a=1;b=2 gives two calls.
			HashMap map = parseCustomCapabilityString(attributeValueToString(event.getAttribute()));
			Set keys = map.keySet();
			
			for (Iterator iter = keys.iterator(); iter.hasNext(); ) {
				String key = (String) iter.next();
				myCapabilityChanged(key, (String)map.get(key));
			}
		}
		else
		{
			// Standard attributes go through attributeValueToString, so two-byte values become
			// true or false.
			value = attributeValueToString(attribute);
			myCapabilityChanged(cap, value);
		}
	}

	public void removeMyAttrFailed(AttributeEvent evt) {
		
		// Without an attribute there is no key to report, so the failure is dropped.
		if(evt.getAttribute()==null) {
			return;
		}
		
		super.removeCapabilityFailed(CapabilityUtil.oldCapabilityIntToKey(evt.getAttribute().getKey()), evt.getReason());
	}

	public void myAttrRemoved(AttributeEvent event) {
		String key = CapabilityUtil.oldCapabilityIntToKey(event.getAttributeKey());
		if(key == null) {
			_logger.logp(Level.FINEST, STSelf.class.getName(), "myAttrRemoved",
			"attribute key is null - ignore unknown attributes");
			return;
		}
		if (key.equals("Custom"))
		{
			 // Removing the Custom attribute removes every custom capability at once. Each key in
			 // the shared map is reported, then the map is emptied, so a later setCapabilities
			 // sends them again.
			 Set keys = customCapabilitiesList.keySet();
			 for (Iterator iter = keys.iterator(); iter.hasNext(); ) {
			 	String cap = (String) iter.next();
			 	myCapabilityRemoved(cap);
			 }
			 customCapabilitiesList.clear();
		}
		else {
		   myCapabilityRemoved(key);
		}
	}

	public void removeCapabilityOld(String key){

		// Custom keys are taken out of the shared map. The Custom attribute itself is removed only
		// when the map becomes empty, and otherwise rewritten with the remaining pairs. Example:
		// with a and b set, removing a rewrites the attribute as just the b pair.
		Integer attribIntegerType = CapabilityUtil.s_stOldCapabilities.get(key);
		if (attribIntegerType == null)
		{	// Not a standard capability
			attribIntegerType = CapabilityUtil.s_stOldCapabilities.get("Custom");
			// custom capability

			if (customCapabilitiesList.containsKey(key))
				customCapabilitiesList.remove(key);


			// Checking the size first means encodeCustomCapabilities is never given an empty map.
			if (customCapabilitiesList.size() == 0)
			{

				synchronized (this) {
					if (_awarenessService.isServiceAvailable()) {
						_awarenessService.removeMyAttr(attribIntegerType);
					} else {
						// Without the awareness service the removal cannot be sent, so it is
						// reported to the base class as failed.
						super.removeCapabilityFailed(key, 1);
					}
				}
			}
			else
			{	STExtendedAttribute stea = new STExtendedAttribute(attribIntegerType.intValue(), encodeCustomCapabilities(customCapabilitiesList));
				_awarenessService.changeMyAttr(stea); // Just replace whole attribute.
			}
		} else {
			// standard capability

			if (_awarenessService.isServiceAvailable()) {
				_awarenessService.removeMyAttr(attribIntegerType);
			} else {
				super.removeCapabilityFailed(key, 1);
			}
		}
	}

	public void removeCapabilityNew(String key){

		// Mirrors removeCapabilityOld on the capability service. When setCapabilities has run the
		// old path first, the key is already gone from the shared map, so this only sends the
		// remaining bundle or removes it.
		Integer capabilityIntegerType = CapabilityUtil.s_capabilityToInt.get(key);

		if (capabilityIntegerType == null)
		{	// Not a standard capability
			capabilityIntegerType = CapabilityUtil.s_capabilityToInt.get("Custom");
			// custom capability

			if (customCapabilitiesList.containsKey(key))
				customCapabilitiesList.remove(key);


			if (customCapabilitiesList.size() == 0)
			{
				synchronized (this) {
					if (_capabilityServiceAvailable) {
						// While the capability service is unavailable nothing is sent and no
						// failure is reported.
						_capabilityService.removeMyCapability(capabilityIntegerType);
					}
				}
			}
			else
			{
				synchronized (this) {
					if (_capabilityServiceAvailable) {
						_capabilityService.setMyCapability(capabilityIntegerType, encodeCustomCapabilities(customCapabilitiesList).getBytes());
					}
				}
			}
		} else {
			// standard capability
			synchronized (this) {
				if (_capabilityServiceAvailable) {
					_capabilityService.removeMyCapability(capabilityIntegerType);
				}
			}
		}
	}

	/**
	 * Set up our own identity from the Sametime login.
	 */
	public void loggedIn(LoginEvent event) {
		_logger.entering(STSelf.class.getName(), "loggedIn, this = " + this + " ,event source = " + event.getSource());
		// The user ID from the login becomes _key, which later callbacks compare and log against.
		String id = event.getLogin().getMyUserInstance().getId().getId();
		_key = new PresentityKey(id);
	}

	/**
	 * Notification from Sametime of when we have logged out of the community
	 */
	public void loggedOut(LoginEvent event) {
		// Only logs; the key and the services are kept.
		if (_logger.isLoggable(Level.FINER))
		{
			String keyID = "<null>";
			if (_key != null)
			{
				keyID = _key.getId();
			}
				
			Object[] parms = new Object[]{keyID, event.getReason()};
			_logger.entering(STSelf.class.getName(), "loggedOut", parms);
		}
	}

	/**
	 * Parse a string of custom capability key/value pairs into a map
	 */
	static HashMap<String, String> parseCustomCapabilityString(String s)
	{
		// Splits on ; and then on =, keeping only pieces with exactly one =. Example: a=1;b;c=2=3
		// gives only a=1, so a value containing ; or = does not come back intact.
		HashMap<String, String> h = new HashMap<String, String>(1);

		String[] pairs = s.split(";");
		for (int i = 0; i < pairs.length; i++)
		{
			try
			{
				String[] p = pairs[i].split("=");
				if (p.length == 2)
				{
					h.put(p[0], p[1]);
				}
			} catch (ArrayIndexOutOfBoundsException e)
			{
				System.out.println(pairs[i]);
				e.printStackTrace();
			}
		}
		return h;
	}

	/**
	 * Take a list of custom capabilities and encode it as a string
	 */
	public static String encodeCustomCapabilities(HashMap<String, String> customCapabilitiesList)
	{
		// Writes each pair as key=value; and then deletes the final ;. Example: a map holding a=1
		// gives a=1.
		Iterator<String> iter = customCapabilitiesList.keySet().iterator();

		StringBuilder encodedCustomCapabilities = new StringBuilder();

		while (iter.hasNext())
		{
			String key = iter.next();
			String value = customCapabilitiesList.get(key);
			encodedCustomCapabilities.append(key).append("=").append(value).append(";");

		}
		// With an empty map the length is 0, so this deletes at index -1 and throws
		// StringIndexOutOfBoundsException; callers pass at least one entry.
		encodedCustomCapabilities.deleteCharAt(encodedCustomCapabilities.length() - 1);

		return encodedCustomCapabilities.toString();
	}
    /*
	 * Package classes have external responsibility for setting the value.
	 */
	protected void setContactId(String contactId) {
		_contactId = contactId;
	}
	
	protected void setDisplayName(String displayName) {
		_displayName = displayName;
	}

	public synchronized void setLocation(Location location) {
		// A null location is reported straight back as a set failure, and the service is not
		// called.
		if (location == null) {
			super.setLocationFailed(0);
			return;
		}

		// need to update the location and publish it

		com.lotus.sametime.location.Location stLocation =
		        new com.lotus.sametime.location.Location(location.getCallMe(), location.getCity(),
				location.getCountryName(), location.getState(), location.getPhoneNumber(), location.getUserDefinedLocationName(),
				location.getPostalCode(), location.getTimeZoneId(), location.getActualTimeZoneId());
		try {
			// While the location service is down the location is stored, and serviceAvailable
			// publishes it later; a later call replaces any earlier stored location.
			if (_locationServiceAvailable) {
				_locationService.setMyLocation(stLocation);
				// Custom attributes are published separately under the non-standard key
				// CustomLocation, so they join the Custom bundle.
				if (!(location.getCustomAttributes().isEmpty())) {
					HashMap customAttributes = location.getCustomAttributes();
					String customCapAttrsString = encodeCustomCapabilities(customAttributes);
					setCapability("CustomLocation", customCapAttrsString);

                    // Keep the attributes so they are set again once the capability service is available.
                    if (isServer_7_5() && !_capabilityServiceAvailable) {
                        customLocationAttrs = customAttributes;
                    }
				}

			} else {
				_locationToSet = location;
			}
		} catch (Exception e) {
			// Any exception from the service calls is logged as a warning and not passed on.
			if(_logger.isLoggable(Level.WARNING))
			_logger.log(Level.WARNING, e.getMessage() + "\n" + e.getStackTrace());
		}
	}


	public void removeLocation() {
		// With the location service down nothing is removed and no failure is reported.
		if (_locationServiceAvailable) {

			_locationService.removeMyLocation();
		}
	}

	public void myLocationChanged(LocationEvent locationEvent) {
		com.lotus.sametime.location.Location stLocation = locationEvent.getLocation();
		// Copies each Sametime location field into a new RTC location; the Sametime zip code
		// becomes the postal code.
		Location rtcLocation = new Location();

		rtcLocation.setCallMe(stLocation.getCallMe());
		rtcLocation.setCity(stLocation.getCity());
		rtcLocation.setCountryName(stLocation.getCountryName());
		rtcLocation.setState(stLocation.getState());
		rtcLocation.setPhoneNumber(stLocation.getPhoneNumber());
		rtcLocation.setUserDefinedLocationName(stLocation.getUserDefinedLocationName());
		rtcLocation.setPostalCode(stLocation.getZipCode());
		rtcLocation.setTimeZoneId(stLocation.getTimeZoneId());
		rtcLocation.setActualTimeZoneId(stLocation.getActualTimeZoneId());

		// The cached location is replaced before the base class notifies listeners.
		_location = rtcLocation;

		super.myLocationChanged(new SelfLocationEvent(this, this));
	}

	public void myLocationChangeFailed(LocationEvent locationEvent) {
		super.setLocationFailed(locationEvent.getId());

	}

	public void myLocationRemovedFailed(LocationEvent locationEvent) {
		super.myLocationRemoveFailed(locationEvent.getId());
	}

	public void myLocationRemoved(LocationEvent locationEvent) {
		// Clears the cached location before the base class reports the removal.
		_location = null;
		super.myLocationRemoved(locationEvent.getId());
	}

	public void locationChanged(LocationEvent event) {
	}

	public void locationRemoved(LocationEvent event) {
	}

	public synchronized void serviceAvailable(LocationEvent event) {

		// The flag is set before setLocation, so that call publishes instead of storing the
		// location again; the pending value is cleared afterwards.
		_locationServiceAvailable = true;
		if (_locationToSet != null) {
			setLocation(_locationToSet);
			_locationToSet = null;
		}
	}

	public void serviceUnavailable(LocationEvent event) {
		// Later setLocation calls store the location for the next availability callback.
		_locationServiceAvailable = false;
	}

	/**
	 * Called when capabilities change in the Sametime region. Changes for our own
	 * login are passed on as changes of our capabilities.
	 */
	public void capabilityChanged(CapabilityEvent capabilityEvent) {
		// Events about any user other than ourselves are ignored; this relies on _key having been
		// set at login.
		PresentityKey pk = STRtcSession.createPresentityKey(capabilityEvent.getSTUser());
		if (!pk.equals(_key)) {
			return;
		}
		String cap = null;
		int index = capabilityEvent.getCapabilityId();
		cap =	CapabilityUtil.capabilityIntToKey(index);
		if (cap == null) {
			return;
		}

		// Only capability entries whose login ID matches our contact ID are applied; custom values
		// are split into separate changes, as in myAttrChanged.
		String key = getContactId();
		Capability[] caps = capabilityEvent.getCapabilities();
		for (int i=0; i<caps.length; i++) {
			if (key.equals(caps[i].getLoginId().getId())) {
				String value = null;
				if(cap.equals("Custom")) {
					HashMap map = parseCustomCapabilityString(new String(caps[i].getValue()));
					Set keys = map.keySet();
					
					for (Iterator iter = keys.iterator(); iter.hasNext(); ) {
						String skey = (String) iter.next();
						myCapabilityChanged(skey, (String)map.get(skey));
					}
				} else {
					value = new String(caps[i].getValue());
			   		myCapabilityChanged(cap, value);
				} 
			}
		}
	}
	
	/**
	 * Intercept myCapabilityChanged call in order to do logging
	 */
	@Override
	protected synchronized void myCapabilityChanged(String cap, String value) 
	{
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.finer("myCapabilityChanged [" + cap + "=" + value + "]");
		}
		super.myCapabilityChanged(cap, value);
	}

	/**
	 * Intercept myCapabilityRemoved call in order to do logging
	 */
	@Override
	protected synchronized void myCapabilityRemoved(String cap) 
	{
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.finer("myCapabilityRemoved [" + cap + "]");
		}
		super.myCapabilityRemoved(cap);
	}

	public void myCapabilityRemoveFailed(CapabilityEvent capabilityEvent) {
	}

	public void myCapabilitySetFailed(CapabilityEvent capabilityEvent) {
		// Maps the capability ID back to a key and reports the failure with the value decoded in
		// the default charset.
		super.setCapabilityFailed(CapabilityUtil.capabilityIntToKey(capabilityEvent.getId()),
					new String(capabilityEvent.getValue()), capabilityEvent.getReason());
	}
	
	public synchronized void capabilityServiceAvailable(CapabilityEvent capabilityEvent) 
	{
		// A second availability event is ignored, so capabilities are not sent twice.
		if (_capabilityServiceAvailable)	// Assume that this odd situation is already handled.
		{
			return;
		}
		
		_capabilityServiceAvailable = true;

		// Sends every current capability through the capability service only; the awareness path
		// already got them through setCapability.
		Set keys = _capabilities.getKeys();
		Iterator iter = keys.iterator();

		// Always set the capability if the capability service becomes available now.
		//
		while (iter.hasNext())
		{
			String key = (String)iter.next();
			if (_logger.isLoggable(Level.FINE))
			{
				_logger.fine("Got capabilityServiceAvailable event - STSelf calling setCapabilityNew for [" + key + "]");
			}
			setCapabilityNew(key, _capabilities.getCapabilityByKey(key));
		}

        // Custom location attributes held by setLocation are published now and then dropped.
        if (customLocationAttrs != null)
        {
            setCapabilityNew("CustomLocation", encodeCustomCapabilities(customLocationAttrs));
            customLocationAttrs = null;
        }

	}

	public void capabilityServiceUnavailable(CapabilityEvent capabilityEvent) {
		// Later setCapability calls use only the awareness path. When availability returns, the
		// cleared flag lets capabilityServiceAvailable send everything again.
		_capabilityServiceAvailable = false;		
	}

	public void capabilityRemoved(CapabilityEvent capabilityEvent) {
	}
	
	/**
	 * Turns an awareness attribute value into a string: a two-byte value is true unless both bytes
	 * are zero, a longer value is read as a string, and a shorter one is true. Example: bytes 0,0
	 * give false, and bytes 0,1 give true.
	 */
	public static String attributeValueToString(STExtendedAttribute attr) 
	{

		String value=null;
      
		if (attr.getSize()==2) 
		{

			value="true";

			byte[] t = attr.getValue();
			if(t != null && t[0]== 0 && t[1]==0) 
			{
				value = "false";
			}

		} else if (attr.getSize() > 2) 
		{
			value=attr.getString();

		} else
		{
			value= "true";
		}

		return value;
	}
	

	/**
	 * Detaches from every service: listeners are removed, subscribed capabilities are withdrawn,
	 * and references and flags are cleared. No method here sets those references again.
	 */
	public void release() {
		if (_communityService != null) {
			_communityService.removeLoginListener(this);
			_communityService = null;
		}
		if (_locationService != null) {
			_locationService.removeLocationServiceListener(this);
			_locationService = null;
			_locationServiceAvailable = false;
		}
		if (_capabilityService != null) {
			// Every subscribed ID is passed to removeMyCapability before the capability listener
			// is removed.
			Iterator iter = _mySubscribedCapabilities.iterator();
			while (iter.hasNext()) {
				Integer capId = (Integer) iter.next();
				_capabilityService.removeMyCapability(capId);
			}
			_capabilityService.removeCapabilitiesServiceListener(this);
			_capabilityService = null;
			_capabilityServiceAvailable = false;
		}
		
		_key = null;
		_awarenessService = null;
		_session = null;
	}
}
