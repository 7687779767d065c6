/*
 * Turns a telephony Address into a telephone number and picks the number service for a community
 * host. A tel URI is used directly with its scheme stripped; otherwise the address's person is
 * looked up, the directory Telephone attribute read, and the location phone number used when that
 * is missing or empty. getService loads extension-contributed services keyed by communityHost on
 * first use, then tries an exact host, a "*suffix" pattern, a "*" entry and finally the built-in
 * default instance.
 */
package com.ibm.collaboration.realtime.telephony.sti.number;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.PeopleCacheMgr;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sti.Activator;
import com.ibm.collaboration.realtime.telephony.sti.strings.LogMessages;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

public class DefaultTelephoneNumberService implements ITelephoneNumberService {
	
	/**
	 * Fallback returned by getService when no contributed service matches the host.
	 */
	protected static ITelephoneNumberService s_service = new DefaultTelephoneNumberService();
	/**
	 * Keyed by each element's communityHost attribute; a later element with the same host replaces
	 * the earlier one.
	 */
	private static final Map<String, ITelephoneNumberService> s_services = new HashMap<String,ITelephoneNumberService>();
	
	private static final String s_sourceClass = DefaultTelephoneNumberService.class.getName();
	private static final Logger s_logger = Logger.getLogger(s_sourceClass);
	private static boolean s_servicesLoaded = false;
	
	private static final String ID =  "telephoneNumberService"; //$NON-NLS-1$
	private static final String CLASS =  "class"; //$NON-NLS-1$
	private static final String COMMUNITY_HOST =  "communityHost"; //$NON-NLS-1$
	
	public String getTelephoneNumber(Address address) { 
		s_logger.entering(s_sourceClass, "getTelephoneNumber", address);
		// For "tel:5551234" the number is "5551234" with no lookup; a non-tel URI gives null and
		// falls to the person's data, while an empty URI comes back as is and also skips the
		// lookup.
		String number = DefaultTelephoneNumberService.convertTelUriToPhoneNumber(address.getAddressUri());
		if (number == null) {
			final PersonInternal person = getPerson(address);
			number = getTelephone(person);
		}
		s_logger.exiting(s_sourceClass, "getTelephoneNumber", number);
		return number;
	}
		
	
	protected PersonInternal getPerson(Address address) {
		return PeopleUtil.getPerson(address.getParticipantId(), address.getCommunityId());
	}
	
	protected String getTelephone(Person person) {
		String number = null;
		final DirectoryInfo directory = getDirectoryInfo((PersonInternal) person);
		if (directory != null) {
			number = (String) directory.get("Telephone"); //$NON-NLS-1$
		}
		// A null or empty directory Telephone falls back to the location phone number, which may
		// itself be null.
		if (number == null || number.length() == 0) {
			number = person.getLocationInfo().getPhoneNumber();
		}
		return number;
	}

	protected DirectoryInfo getDirectoryInfo(PersonInternal person) {
		if (PeopleCacheMgr.getInstance().lookupNeeded(person)) {
			if (s_logger.isLoggable(Level.INFO)) {
				final String msg = NLS.bind(LogMessages.directoryLookupRequired, person.getContactId());
				s_logger.info(msg);
			}
			PeopleUtil.getPeopleService().loadPersonData(new Person[]{person});
			// Polls every 100 ms for at most 50 rounds, blocking the caller; an interrupt only
			// cuts one sleep short, and the directory info may still be null when the loop ends.
			int i = 50;
			// Wait an additional 5 seconds.
			while (person.getDirectoryInfo() == null && i-- > 0) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ignore) {
				}
			}
		}
		return person.getDirectoryInfo();
	}
	
	public static String convertTelUriToPhoneNumber(String addr) {
		if (addr == null || addr.length() == 0) {
			return addr;
		} else if (!TelephonyCoreUtil.isTelUri(addr)) {
			return null;
		} else {
			// Drops the first four characters, the length of the "tel:" scheme, once isTelUri
			// accepts the address.
			return addr.substring(4);
		}
	}	
	
	public static ITelephoneNumberService getService(String communityHost) {
		if (!s_servicesLoaded) {
			loadServices();
			// The flag is set even when loading finds nothing, so the registry is read only once.
			s_servicesLoaded = true;
		}
		// An exact key wins first; failing that, host "im.corp.local" would match key
		// "*.corp.local" because it ends with ".corp.local".
		if (s_services.containsKey(communityHost))
			return s_services.get(communityHost);
		
		String hostRe = null;
		for (Iterator<String> iterator = s_services.keySet().iterator(); iterator.hasNext();) {
			hostRe = iterator.next();
			// Only keys longer than two characters that start with '*' act as suffix patterns, so
			// a lone "*" is left for the final fallback; when several patterns match, HashMap
			// iteration order decides which is returned.
			if (hostRe.length() > 2 && hostRe.charAt(0) == '*' && communityHost.endsWith(hostRe.substring(1)))
					return s_services.get(hostRe);
		}
		
		return s_services.containsKey("*") ? s_services.get("*") : s_service;
	}
	
	private static void loadServices() {
		final String bundle = Activator.getDefault().getBundle().getSymbolicName();
		final IExtensionPoint exts = 
			Platform.getExtensionRegistry().getExtensionPoint(bundle, ID);
		if (s_logger.isLoggable(Level.FINEST)) {
			s_logger.finest("telephoneNumberService extensionPoint: " + exts);
		}
		String host = null;
		ITelephoneNumberService service = null;
		if (exts == null) 
			return;
			
		IExtension[] extensions = exts.getExtensions();
		if (s_logger.isLoggable(Level.FINEST)) {
			s_logger.finest("Number of telephone number services: " + extensions.length);
		}
		if (extensions == null) 
			return;
		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] elements = extensions[i].getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				try {
					// A missing communityHost attribute stores the service under a null key; a
					// failed element is logged with the host read for it and skipped.
					host = elements[j].getAttribute(COMMUNITY_HOST);
					service = (ITelephoneNumberService) elements[j].createExecutableExtension(CLASS);
					s_services.put(host, service);
					if (s_logger.isLoggable(Level.FINEST)) {
						final StringBuffer buf = new StringBuffer();
						buf.append("Telephony number service for: ");   //$NON-NLS-1$
						buf.append(host);   
						buf.append(" is: "); //$NON-NLS-1$
						buf.append(service);
						s_logger.finest(buf.toString());
					}
				} catch (Exception ex) {
					final String msg = "Unable to load telephony number service for {0}"; //$NON-NLS-1$
					final Object[] args = new Object[] {host};
					final String text = MessageFormat.format(msg, args);
					s_logger.log(Level.WARNING, text, ex); 
				}
				
			}
		}
	}
}
