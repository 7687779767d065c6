/*
 * Resolves a user name to a LiveName and, through the resolve* wrappers, to a contact id or
 * display name. When a community is given, the lookup runs through that community's directory
 * service; otherwise it runs through the LiveNameService from ServiceHub. Both paths start an
 * asynchronous lookup whose listener stores the result in a ValueHolder and notifies it. The
 * calling thread waits on that same holder for up to LOGIN_TIMEOUT. Successful results go into a
 * static map keyed by the HTML-unescaped name, and that map is shared by both paths and all
 * communities. The wrappers return the input name unchanged when nothing resolves.
 */
package com.ibm.rtc.web.utils;

import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;
import com.ibm.collaboration.realtime.contacts.search.Lookup;
import com.ibm.collaboration.realtime.contacts.search.LookupEvent;
import com.ibm.collaboration.realtime.contacts.search.LookupListener;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameListener;
import com.ibm.rcp.realtime.livenames.LiveNameResolver;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Utility class to resolve a user name id to a given info type
 * (e.g. contact id or display name). Static methods results are cached
 * for subsequent calls.
 */
public class UserNameResolver {
	protected static final Logger logger = Logger.getLogger(UserNameResolver.class.getName());
	
	/**
	 * A timeout in milliseconds that bounds each single wait for a lookup callback; it defaults to
	 * 10000.
	 */
	private static long LOGIN_TIMEOUT = 10 * 1000;

	/**
	 * Reflects that requested info type is the user's id.
	 */
	public static int TYPE_ID = 1;
	
	/**
	 * Reflects that requested info type is the user's dispay name.
	 */
	public static int TYPE_DISPLAY_NAME = 2;
	
	//Cached lookups for user name to details mappings.
	private static HashMap<String, LiveName> advancedUsers = new HashMap<String, LiveName>(20);
	
	/**
	 * Set the resolve time out. The default is 10 seconds.
	 */
	public static void setResolveTimeout(long timeout) {
		// Takes effect for every later lookup on either path, since the field is static.
		LOGIN_TIMEOUT = timeout;
	}

	/**
	 * Get the id for a given user.
	 * @param userName The user name to resolve
	 * @return The id of the user, the given user name if cannot resolve it
	 */
	public static String resolveUserNameToId(String userName) {
		// With no community, this goes through the LiveNameService path.
		return resolveUserInfo(userName, TYPE_ID);
	}
	
	/**
	 * Get the display name for a given user in a given community.
	 * @param userName The user name to resolve
	 * @param community The community in which to look
	 * @return The display name of the user, the given user name if cannot resolve it
	 */
	public static String resolveUserNameToDisplayName(String userName, Community community) {
		return resolveUserInfo(userName, community, TYPE_DISPLAY_NAME);
	}
	
	/**
	 * Get the id for a given user in a given community.
	 * @param userName The user name to resolve
	 * @param community The community in which to look
	 * @return The id of the user, the given user name if cannot resolve it
	 */
	public static String resolveUserNameToId(String userName, Community community) {
		return resolveUserInfo(userName, community, TYPE_ID);
	}
	
	/**
	 * Get the display name for a given user.
	 * @param userName The user name to resolve
	 * @return The display name of the user, the given user name if cannot resolve it
	 */
	public static String resolveUserNameToDisplayName(String userName) {
		return resolveUserInfo(userName, TYPE_DISPLAY_NAME);
	}
	
	/**
	 * Get user details for a given user in a given community.
	 * @param userName The user name to resolve
	 * @param community The community in which to look
	 * @return The LiveName of the user, null if cannot resolve it
	 */
	public static LiveName getLiveName(String userName, Community community){
		// A null community falls back to the LiveNameService lookup.
		if (community == null)
			return getLiveName(userName);
			
		// sanity check for required args
		if (userName == null) {
			return null;
		}

		// Unescaping lets "a&amp;b" and "a&b" share one cache entry and one lookup.
		userName = StringEscapeUtils.unescapeHtml(userName);
		
		// check cache first
		LiveName result = advancedUsers.get(userName);
		// The cache key ignores the community, so a name resolved in one community is returned for
		// any other.
		if (result != null) {
			return result;
		}

		DirectoryServiceFactory service = null;
		try {
			// Any exception is swallowed, and a missing service makes the method return null.
			service = (DirectoryServiceFactory) community.getService(DirectoryServiceFactory.SERVICE_TYPE);
		} catch (Exception ex) {
		}
		if (service == null)
			return null;
		
		final DirectoryService ds = service.getDirectoryService(community.getRtcSession());
		if (ds == null)
			return null;

		// create new lookup request
		Lookup userLookup = ds.createUserLookup();

		// provide listener to be notified when lookup is complete
		final ValueHolder holder = new ValueHolder();
		// The listener is added before the lookup starts, so a result delivered during lookup() is
		// still captured.
		userLookup.addLookupListener(getLookupListener(holder, userLookup));

		// initiate lookup
		userLookup.lookup(userName);

		// wait for result
		try {
			// check if already recevied response
			if (holder.liveName != null) {
				// The callback may already have run on this thread, in which case there is no need
				// to wait.
				advancedUsers.put(userName, holder.liveName);
				return holder.liveName;
			}

			// wait for notify when response is received
			synchronized (holder) {

				// This returns on the listener's notify or after LOGIN_TIMEOUT. If liveName is
				// still null afterwards, nothing is cached, so a later call tries again.
				holder.wait(LOGIN_TIMEOUT);

				// got result
				if (holder.liveName != null) {
					advancedUsers.put(userName, holder.liveName);
					return holder.liveName;
				}

				if (logger.isLoggable(Level.FINE)) {
					logger.fine("resolveUserInfo: Timed out waiting to lookup contact id for " + userName);
				}
			}
		} catch (InterruptedException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("resolveUserInfo: Failed to retrieve contact id for " + userName);
			}
		}

		// Timeouts, interrupts and failed lookups all end here and are never cached.
		return null;
	}

	/**
	 * Get user details for a given user.
	 * @param userName The user name to resolve
	 * @return The LiveName of the user, null if cannot resolve it
	 */
	public static LiveName getLiveName(String userName){
		// sanity check for required args
		if (userName == null) {
			return null;
		}

		userName = StringEscapeUtils.unescapeHtml(userName);
		
		// check cache first
		LiveName result = advancedUsers.get(userName);
		if (result != null) {
			return result;
		}

		LiveNameService service = null;
		
		try {
			// A ServiceException is only logged, and execution continues with the service left
			// null.
			service = (LiveNameService) ServiceHub.getService(LiveNameService.SERVICE_TYPE);
		} catch (ServiceException e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}

		// A name the service has already resolved is cached and returned without creating a
		// resolver.
		LiveName liveName = service.getResolvedLiveName(userName);
		if (liveName != null) {
			advancedUsers.put(userName, liveName);
			return liveName;
		}

		// create new lookup request
		final ValueHolder holder = new ValueHolder();
		// A fresh resolver is created for each call; the listener disposes of it once a result or
		// failure arrives.
		LiveNameResolver lookup = service.getLiveNameResolver();

		// provide listener to be notified when lookup is complete
		lookup.addLiveNameListener(getListener(holder, lookup));

		// initiate lookup
		lookup.resolve(userName);

		// wait for result
		try {
			// check if already recevied response
			if (holder.liveName != null) {
				advancedUsers.put(userName, holder.liveName);
				return holder.liveName;
			}

			// wait for notify when response is received
			synchronized (holder) {

				// This follows the same wait rules as the directory path: it wakes on the
				// listener's notify or at the timeout.
				holder.wait(LOGIN_TIMEOUT);

				// got result
				if (holder.liveName != null) {
					advancedUsers.put(userName, holder.liveName);
					return holder.liveName;
				}

				if (logger.isLoggable(Level.FINE)) {
					logger.fine("resolveUserInfo: Timed out waiting to resolve contact id for " + userName);
				}
			}
		} catch (InterruptedException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("resolveUserInfo: Failed to retrieve contact id for " + userName);
			}
		}

		return null;
	}

	/**
	 * This returns the requested field as a string, or the original userName, still escaped, when
	 * no LiveName is found.
	 */
	private static String resolveUserInfo(String userName, int infoType) {
		StringBuffer ret = new StringBuffer();
		LiveName lName = getLiveName(userName);
		if (lName == null) {
			if (logger.isLoggable(Level.INFO)) {
				logger.info("resolveUserInfo: couldn't resolve user info for " + userName);
			}
			// Prints the current thread's stack trace to standard error for each failed
			// resolution.
			Thread.dumpStack();
			return userName;
		}
		// An infoType matching neither constant appends nothing, so an empty string is returned.
		setInfoType(infoType, ret, lName);
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("resolveUserInfo: Retrieved user info " + ret + " for " + userName);
		}
		return ret.toString();
	}

	private static String resolveUserInfo(String userName, Community community, int infoType) {
		StringBuffer ret = new StringBuffer();
		LiveName lName = getLiveName(userName, community);
		if (lName == null) {
			if (logger.isLoggable(Level.INFO)) {
				logger.info("resolveUserInfo community: couldn't resolve user info for " + userName);
			}
			Thread.dumpStack();
			return userName;
		}
		setInfoType(infoType, ret, lName);
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("resolveUserInfo community: Retrieved user info " + ret + " for " + userName);
		}
		return ret.toString();
	}

	/**
	 * For example, TYPE_DISPLAY_NAME appends lName.getDisplayName() and TYPE_ID appends
	 * lName.getContactId().
	 */
	private static void setInfoType(int infoType, StringBuffer ret, LiveName lName) {
		if (infoType == TYPE_ID) {
			ret.append(lName.getContactId());
		} else if (infoType == TYPE_DISPLAY_NAME){
			ret.append(lName.getDisplayName());
		}
	}

	/**
	 * Creates a listener that stores the resolved name in the holder and wakes the waiting thread.
	 */
	private static LiveNameListener getListener(final ValueHolder valueHolderAndMutex, final LiveNameResolver LiveNameResolver) {
		// Both callbacks notify the waiter. On failure liveName stays null, so the woken caller
		// returns null.
		return new LiveNameListener() {
			@Override
			public void resolveFailed(String key, String errorMsg) {
				if (logger.isLoggable(Level.INFO)) {
					logger.info("resolveFailed: lookupName: " + key);
				}
				cleanAndUnlock(valueHolderAndMutex, key, LiveNameResolver);
			}

			@Override
			public void statusChanged(String key, LiveName liveName) {
				valueHolderAndMutex.liveName = liveName;
				cleanAndUnlock(valueHolderAndMutex, key, LiveNameResolver);
			}
			
			// The listener is removed, the key ignored and the resolver disposed before the
			// waiting thread is woken.
			private void cleanAndUnlock(Object lock, String key, LiveNameResolver resolver){
				resolver.removeLiveNameListener(this);
				resolver.ignore(new String[]{key} );
				resolver.dispose();
				// notify must run while holding the holder's monitor, which is the same object the
				// caller waits on.
				synchronized(lock){
					lock.notify();
				}
			}
		};
	}
	
	/**
	 * Creates a listener that stores the found person in the holder and wakes the waiting thread.
	 */
	private static LookupListener getLookupListener(final ValueHolder valueHolderAndMutex, final Lookup Lookup) {
		return new LookupListener() {
			@Override
			public void handleLookupEvent(LookupEvent evt) {
				ContactInfo contactInfos[] = evt.getContactInfos();
				if (contactInfos != null && contactInfos.length > 0){
					PersonInternal person = null;
					// With several matches, the one whose contact id equals the attribute reported
					// by HTTPUtils is chosen; otherwise the first result is used.
					if (contactInfos.length > 1)
						person = matchLookupToResults(evt.getLookupName(), contactInfos);
					if (person == null) {
						person = PeopleUtil.getPerson(contactInfos[0].getId(),
								contactInfos[0].getCommunityId(), false, true);
					}
					if (logger.isLoggable(Level.INFO)) {
						logger.info("found user: "+evt.getLookupName()+" is "+person.getContactId());
					}
					// watch the person so updates are received
					PeopleService ps = (PeopleService) PeopleUtil.getPeopleService();
					// Refreshing the watch keeps the returned person receiving updates.
					ps.refreshWatch(person);
					
					// The directory info defaults to the first result and is replaced by that of
					// the result whose id equals the chosen person's contact id. For example, a
					// match at index 2 of three uses index 2's info. The loop starts at 1 because
					// index 0 is the default.
					DirectoryInfo dirInfo = contactInfos[0].getDirectoryInfo();
					for (int i = 1; i < contactInfos.length; i++) {
						if (contactInfos[i].getId() != null && contactInfos[i].getId().equals(person.getContactId())) {
							dirInfo = contactInfos[i].getDirectoryInfo();
							break;
						}
					}
					if (dirInfo != null)
						person.setDirectoryInfo(dirInfo);
					// The PersonInternal is stored directly as the holder's LiveName.
					valueHolderAndMutex.liveName = person;
				} else if (contactInfos == null && evt.getFailedNames() != null) {
					if (logger.isLoggable(Level.INFO)) {
						logger.info("lookup failed for "+evt.getLookupName());
					}
				}
				// Reached on every outcome, so the waiting caller is always notified.
				cleanAndUnlock(valueHolderAndMutex, evt.getLookupName(), Lookup);
			}
			
			private void cleanAndUnlock(Object lock, String key, Lookup lookup){
				lookup.removeLookupListener(this);
				synchronized(lock){
					lock.notify();
				}
			}
		};
	}
	
	/**
	 * Returns the first result whose contact id equals, ignoring case, the id attribute HTTPUtils
	 * reports for lookupName; it returns null when that attribute is null or nothing matches.
	 */
	private static PersonInternal matchLookupToResults(String lookupName, ContactInfo contactInfos[]){
		logger.log(Level.INFO, "Entering matchLookupToResults({0})",lookupName);
		PersonInternal result = null;
		if (contactInfos != null && contactInfos.length > 0){
			String userAttributeFromAdvanced = HTTPUtils.getUserAttributeFromAdvanced(lookupName, HTTPUtils.getSametimeIdAttribute());
			logger.log(Level.FINE, "matchLookupToResults: Advanced server lookup returned {0}", userAttributeFromAdvanced);
			if (userAttributeFromAdvanced != null){
				for ( int i = 0; i < contactInfos.length; i++ ){
					// A null person is skipped rather than compared.
					PersonInternal person = PeopleUtil.getPerson(contactInfos[i].getId(), contactInfos[i].getCommunityId(), false, true);
					if (person != null && userAttributeFromAdvanced.equalsIgnoreCase(person.getContactId())){
						result = person;
						logger.log(Level.FINE, "matchLookupToResults: found user {0}",result);
						break;
					}
				}
			}
		}
		logger.log(Level.INFO, "Exiting matchLookupToResults({0})",result);
		return result;
	}

}
