package com.ibm.collaboration.realtime.telephony.internal.util;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.internal.PersonImpl;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.number.TelephoneNumberService;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.CallInternal;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.number.PhoneNumberMatcher;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Helpers of the telephony core: phone numbers and address URIs, the telephony services enabled
 * per community, ring-no-answer times and the operating system.
 */
public class TelephonyCoreUtil {
	private static final String TEL = "tel:"; //$NON-NLS-1$
	/** Id of the unified-telephony server's call service provider. */
	private static final String STI_PROVIDER_ID = "com.ibm.collaboration.realtime.telephony.sti.service"; //$NON-NLS-1$
	/**
	 * Matched without regard to case; the first prefix that matches wins.
	 */
	private static final String[] PREFIXES = { "sips:", "sip:", TEL, "h323:" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	/** Contact ids made up for numbers that belong to no person of the directory. */
	private static final String EXTERNAL_NUMBER_PREFIX = "externalNumber:"; //$NON-NLS-1$
	/**
	 * Only these characters may appear, space included. Any letter but x and X makes a number
	 * invalid.
	 */
	private static final String VALID_PHONE_CHARACTERS = "0123456789+-()./ #*xX"; //$NON-NLS-1$
	private static final Pattern UUID_PATTERN = Pattern.compile(
			"[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}"); //$NON-NLS-1$

	private static PhoneNumberMatcher _phoneNumberMatcher;
	/**
	 * Synchronized sets, since communities are enabled and queried from different threads.
	 */
	private static final Set<String> _fpccCommunities = Collections.synchronizedSet(new HashSet<String>());
	private static final Set<String> _sutLiteCommunities = Collections.synchronizedSet(new HashSet<String>());
	private static final Set<String> _telephonyCommunities = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * In seconds. The setters take any value unchecked.
	 */
	private static int _defaultRingNoAnswerSeconds = 20;
	private static int _sutSoftphoneRingNoAnswerSeconds = 20;
	private static String _tcspiProviderData;

	// ----- numbers and URIs -----

	public static boolean isTelUri(String uri) {
		return startsWith(uri, TEL);
	}

	public static boolean isSipUri(String uri) {
		return startsWith(uri, "sip:") || startsWith(uri, "sips:"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static boolean isH323Uri(String uri) {
		return startsWith(uri, "h323:"); //$NON-NLS-1$
	}

	/** Video endpoints are reached by SIP or H.323 addresses. */
	public static boolean isVideoUri(String uri) {
		return isSipUri(uri) || isH323Uri(uri);
	}

	private static boolean startsWith(String uri, String prefix) {
		// Case is ignored, so "SIP:" matches "sip:". A null URI never matches.
		return uri != null && uri.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	/** The scheme of an address ("sip:", "sips:", "tel:", "h323:"); "tel:" when it has none of them. */
	public static String getTelephonyPrefix(String number) {
		for (String prefix : PREFIXES)
			if (startsWith(number, prefix))
				return prefix;
		// A null or bare number also gives "tel:".
		return TEL;
	}

	public static String removePrefixOfTelephony(String number) {
		for (String prefix : PREFIXES)
			if (startsWith(number, prefix))
				return number.substring(prefix.length());
		// A null number is returned as null.
		return number;
	}

	/** The number with the given scheme; an empty number stays empty. */
	public static String replacePrefixOfTelephony(String number, String prefix) {
		// The number must not be null. "tel:5550100" with "sip:" gives "sip:5550100"; "tel:" alone
		// gives "".
		String bare = removePrefixOfTelephony(number);
		return bare.length() == 0 ? bare : prefix + bare;
	}

	public static boolean containsValidPhoneCharacters(String number) {
		// Null or empty is never valid.
		if (number == null || number.length() == 0)
			return false;
		for (int i = 0; i < number.length(); i++)
			if (VALID_PHONE_CHARACTERS.indexOf(number.charAt(i)) < 0)
				return false;
		return true;
	}

	/** A number, bare or as a "tel:" URI, made of phone characters with at least one digit. */
	public static boolean isPhoneNumber(String number) {
		if (number == null)
			return false;
		String n = isTelUri(number) ? number.substring(TEL.length()) : number;
		// Both checks are needed: "---" passes the character check but unformats to ""; "*#"
		// unformats to "*#" but has no digit.
		return containsValidPhoneCharacters(n.trim()) && unformatPhoneNumber(n).length() > 0
				&& n.matches(".*\\d.*"); //$NON-NLS-1$
	}

	/** Keeps the digits, a leading '+', and the '*', '#' of service codes: "+1 (555) 010-0" gives "+15550100". */
	public static String unformatPhoneNumber(String number) {
		if (number == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			// '+' is kept only while nothing has been kept yet. "(+1) 2+3" gives "+123"; letters,
			// x included, are dropped.
			if (Character.isDigit(c) || c == '*' || c == '#' || (c == '+' && sb.length() == 0))
				sb.append(c);
		}
		return sb.toString();
	}

	/** The number for display: without its "tel:" scheme and trimmed. */
	public static String formatPhoneNumber(String number) {
		if (number == null)
			return null;
		// Only "tel:" is removed; other schemes stay in the text shown.
		return (isTelUri(number) ? number.substring(TEL.length()) : number).trim();
	}

	/** A phone number as "tel:" URI; SIP, H.323 and tel URIs are kept as they are. */
	public static String convertPhoneNumberToAddressUri(String number) {
		if (number == null || isTelUri(number) || isSipUri(number) || isH323Uri(number))
			return number;
		// "555-0100" gives "tel:5550100". Input with no digits, '*', '#' or leading '+' gives just
		// "tel:".
		return TEL + unformatPhoneNumber(number);
	}

	/** The number of a "tel:" address, or null when the address is no phone number. */
	public static String getTelephoneNumber(Address address) throws TelephonyServiceException {
		String uri = address == null ? null : address.getAddressUri();
		// A bare number counts too. "tel:+1 (555) 0100" gives "+15550100"; SIP and H.323 URIs give
		// null.
		return isTelUri(uri) || isPhoneNumber(uri) ? unformatPhoneNumber(removePrefixOfTelephony(uri)) : null;
	}

	/** One of the numbers of the message emergency_phone_numbers (comma separated), which a site may replace. */
	public static boolean isEmergencyPhoneNumber(String number) {
		if (number == null || Messages.emergency_phone_numbers == null)
			return false;
		// The number loses its scheme and formatting before comparing, but entries are only
		// trimmed, so entries must be written unformatted.
		String n = unformatPhoneNumber(removePrefixOfTelephony(number));
		for (String e : Messages.emergency_phone_numbers.split(",")) //$NON-NLS-1$
			if (n.equals(e.trim()))
				return true;
		return false;
	}

	/** A number the user may set as preferred: a phone number that is no emergency number. */
	public static boolean isValidPreferredNumber(String number) {
		// A SIP or H.323 URI needs something after its first colon ("sip:" alone fails). These
		// URIs skip the emergency check.
		if (isSipUri(number) || isH323Uri(number))
			return number.indexOf(':') < number.length() - 1;
		return isPhoneNumber(number) && !isEmergencyPhoneNumber(number);
	}

	public static void setPhoneNumberMatcher(PhoneNumberMatcher matcher) {
		_phoneNumberMatcher = matcher;
	}

	/**
	 * Whether two numbers or tel URIs name the same phone. The matcher set by the telephony
	 * server link decides when there is one; otherwise the unformatted numbers must be equal.
	 */
	public static boolean isSamePhoneNumber(String number1, String number2) {
		// A matcher replaces the exact comparison entirely.
		if (_phoneNumberMatcher != null)
			return _phoneNumberMatcher.isSamePhoneNumber(number1, number2);
		return isSamePhoneNumber(number1, number2, null, true);
	}

	public static boolean isSamePhoneNumber(String number1, String number2, String communityId) {
		return isSamePhoneNumber(number1, number2);
	}

	/** With exactMatch, only equal unformatted numbers match; otherwise as {@link #isSamePhoneNumber(String, String)}. */
	public static boolean isSamePhoneNumber(String number1, String number2, String communityId, boolean exactMatch) {
		// Without a matcher the call comes back here with exactMatch true, so it cannot loop.
		if (!exactMatch)
			return isSamePhoneNumber(number1, number2);
		if (number1 == null || number2 == null)
			return number1 == number2;
		return unformatPhoneNumber(removePrefixOfTelephony(number1)).equals(unformatPhoneNumber(removePrefixOfTelephony(number2)));
	}

	public static boolean isUUID(String id) {
		// Only the 8-4-4-4-12 hex form, in either case; braces or extra text fail.
		return id != null && UUID_PATTERN.matcher(id).matches();
	}

	public static String createExternalNumberContactId() {
		// Ids such as "externalNumber:<uuid>" fail isUUID because of the prefix.
		return EXTERNAL_NUMBER_PREFIX + UUID.randomUUID();
	}

	public static boolean isExternalNumberContactId(String id) {
		return id != null && id.startsWith(EXTERNAL_NUMBER_PREFIX);
	}

	// ----- people and calls -----

	/** The community of a call of the call manager; null for an unknown call. */
	public static String getCallCommunityId(String callId) {
		try {
			Call call = CallFactory.getInstance().createCallManager().getCall(callId);
			// A failing lookup and a call that is not CallInternal both give null, like an unknown
			// call.
			return call instanceof CallInternal ? ((CallInternal) call).getCommunityId() : null;
		} catch (TelephonyServiceException e) {
			return null;
		}
	}

	/** A person of the default community by contact id. */
	public static Person getPersonById(String contactId) {
		return PeopleUtil.getPerson(contactId, null, true);
	}

	/** Has the person's directory data (and with it the display name) looked up again. */
	public static void updatePersonDisplayName(PersonInternal person) {
		if (person != null && PeopleUtil.getPeopleService() != null)
			PeopleUtil.getPeopleService().loadPersonData(new Person[] { person });
	}

	/**
	 * Whether the person can be invited to a computer call of the community: a member of it (any
	 * community when none is named) who is online and whose client takes voice chats.
	 */
	public static boolean canReceiveTelephonyInvite(PersonInternal person, String communityId) {
		// Telephone-number persons are never invited to computer calls.
		return person != null && !person.isTelephoneNumber()
				&& (communityId == null || communityId.equals(person.getCommunityId()))
				&& PeopleUtil.isOnline(person) && person.isCapabilitySupported("voiceChat"); //$NON-NLS-1$
	}

	public static PersonInternal getPersonForContact(String contactId, String communityId, boolean orDefaultCommunity) {
		return PeopleUtil.getPerson(contactId, communityId, orDefaultCommunity);
	}

	/**
	 * The address of a person in a call: the person's id, name and community, and the number chosen
	 * for the person (a typed or picked number, the person's "addressUri"), else the number of the
	 * person's directory entry, as a "tel:" address (for a telephone-number or external person, its
	 * id). The flag is whether the person joins a conference; the address is the same.
	 */
	public static Address createAddress(Person person, boolean conference) {
		// The person must not be null. The number is taken from the "addressUri" data first, then
		// the directory, then the contact id. Only a PersonInternal has the data.
		String number = person instanceof PersonInternal ? (String) ((PersonInternal) person).getData("addressUri") : null; //$NON-NLS-1$
		if (number == null || number.length() == 0)
			number = getDirectoryTelephoneNumber(person);
		if ((number == null || number.length() == 0) && (person.isExternal() || person instanceof PersonInternal && ((PersonInternal) person).isTelephoneNumber()))
			number = person.getContactId();
		String uri = null;
		if (number != null && number.length() > 0)
			uri = isSipUri(number) || isTelUri(number) ? number : convertPhoneNumberToAddressUri(number);
		// With no number at all, the address carries a null URI.
		return createAddress(person, uri);
	}

	/** The address of a person at the address URI given. */
	public static Address createAddress(Person person, String addressUri) {
		Address address = CallFactory.getInstance().createAddress();
		address.setParticipantId(person.getContactId()); // looked up again with the community beside it
		address.setParticipantName(person.getDisplayName());
		address.setCommunityId(person.getCommunityId());
		address.setAddressUri(addressUri);
		return address;
	}

	/** A person known only by an address (e.g. the SIP URI of an incoming caller), in no community. */
	public static Person createPerson(String addressUri) {
		PersonImpl person = new PersonImpl(addressUri, null);
		// The URI is also the name shown, since the person has no other.
		person.setDisplayName(addressUri);
		return person;
	}

	/** The directory entry of a person, or null. */
	public static DirectoryInfo getDirectoryInfo(Person person) {
		return person == null ? null : person.getDirectoryInfo();
	}

		/** The telephone number of a person's directory entry, or null. */
	public static String getDirectoryTelephoneNumber(Person person) {
		if (person == null || person.getDirectoryInfo() == null)
			return null;
		Object number = person.getDirectoryInfo().get(DirectoryInfo.TELEPHONE);
		// A directory value of any type is turned into text.
		return number == null ? null : number.toString();
	}

	/** A person of a community where the unified-telephony server offers its service. */
	public static boolean isSutUser(Person person) {
		// External persons never count. Otherwise the unified-telephony provider must exist for
		// the person's community.
		return person != null && !person.isExternal()
				&& ProviderFactory.getInstance().createServiceProviderManager().getProvider(STI_PROVIDER_ID, person.getCommunityId()) != null;
	}

	/** The name to show for a participant: the person's name, else the participant's, else its number. */
	public static String getParticipantDisplayName(ParticipantInternal participant) {
		// The participant must not be null.
		Person person = participant.getPerson();
		if (person != null && person.getDisplayName() != null)
			return person.getDisplayName();
		if (participant.getDisplayName() != null)
			return participant.getDisplayName();
		return formatPhoneNumber(participant.getAddressUri());
	}

	/** The name of a person by id and community, else the number of the address, else the id. */
	public static String getParticipantDisplayName(String participantId, String communityId, String addressUri) {
		Person person = isExternalNumberContactId(participantId) ? null : PeopleUtil.getPerson(participantId, communityId, true);
		// A display name equal to the id counts as none, so the number is shown instead.
		if (person != null && person.getDisplayName() != null && !person.getDisplayName().equals(participantId))
			return person.getDisplayName();
		if (addressUri != null)
			return formatPhoneNumber(removePrefixOfTelephony(addressUri));
		return participantId;
	}

	// ----- endpoints -----

	public static boolean isTelephoneDevice(EndpointDescriptor endpoint) {
		return endpoint != null && endpoint.isTelephone();
	}

	/** An endpoint that carries sound: a telephone or a computer, not a video-only device. */
	public static boolean isAudioDevice(EndpointDescriptor endpoint) {
		// A telephone that is also a video device does not count as audio.
		return endpoint != null && (endpoint.isTelephone() || endpoint.isComputer()) && !endpoint.isVideoDevice();
	}

	public static int getDefaultRingNoAnswerSeconds() {
		return _defaultRingNoAnswerSeconds;
	}

	public static void setDefaultRingNoAnswerSeconds(int seconds) {
		_defaultRingNoAnswerSeconds = seconds;
	}

	public static int getSutSoftphoneRingNoAnswerSeconds() {
		return _sutSoftphoneRingNoAnswerSeconds;
	}

	public static void setSutSoftphoneRingNoAnswerSeconds(int seconds) {
		_sutSoftphoneRingNoAnswerSeconds = seconds;
	}

	// ----- services per community -----

	public static void enableFPCC(String communityId) {
		_fpccCommunities.add(communityId);
	}

	/** Whether the first-party (SIP soft phone) call control runs in any community. */
	public static boolean isFPCCEnabled() {
		// True as soon as one community has it; only a logout removes a community.
		return !_fpccCommunities.isEmpty();
	}

	public static boolean isFPCCEnabled(String communityId) {
		return _fpccCommunities.contains(communityId);
	}

	public static void enableSutLite(String communityId) {
		_sutLiteCommunities.add(communityId);
	}

	public static void disableSutLite(String communityId) {
		_sutLiteCommunities.remove(communityId);
	}

	public static boolean isSutLiteEnabled() {
		return !_sutLiteCommunities.isEmpty();
	}

	public static boolean isSutLiteEnabled(String communityId) {
		return _sutLiteCommunities.contains(communityId);
	}

	public static void addTelephonyServiceCommunity(String communityId) {
		_telephonyCommunities.add(communityId);
	}

	public static void removeTelephonyServiceCommunity(String communityId) {
		_telephonyCommunities.remove(communityId);
	}

	/** Forgets the services of a community the user logged out of. */
	public static void handleCommunityLogout(String communityId) {
		// A logout clears the community from all three sets, whatever enabled it.
		_fpccCommunities.remove(communityId);
		_sutLiteCommunities.remove(communityId);
		_telephonyCommunities.remove(communityId);
	}

	public static void setTcspiProviderData(String data) {
		_tcspiProviderData = data;
	}

	/** Whether some telephony service takes SIP addresses. */
	public static boolean isSipUriAllowed() {
		// True at the first provider that supports it; with no providers, false.
		for (Iterator it = ProviderFactory.getInstance().createServiceProviderManager().getProviders().iterator(); it.hasNext();)
			if (((ServiceProvider) it.next()).isSipUriSupported())
				return true;
		return false;
	}

	/** Whether some telephony service takes H.323 addresses. */
	public static boolean isH323UriAllowed() {
		for (Iterator it = ProviderFactory.getInstance().createServiceProviderManager().getProviders().iterator(); it.hasNext();)
			if (((ServiceProvider) it.next()).isH323UriSupported())
				return true;
		return false;
	}

	// ----- operating system -----

	private static String os() {
		// The English locale keeps lower-casing independent of the user's locale. A missing
		// os.name makes every test below false.
		return System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static boolean isMac() {
		return os().startsWith("mac"); //$NON-NLS-1$
	}

	/** Mac OS X 10.4. */
	public static boolean isMacTiger() {
		return isMac() && System.getProperty("os.version", "").startsWith("10.4"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public static boolean isLinux() {
		return os().startsWith("linux"); //$NON-NLS-1$
	}

	public static boolean isVista() {
		// Exact names; other Windows versions give false.
		return os().equals("windows vista"); //$NON-NLS-1$
	}

	public static boolean isWin7() {
		return os().equals("windows 7"); //$NON-NLS-1$
	}

	private static TelephoneNumberService _telephoneNumberService;

	/** The client's one telephone number service, made on first use. */
	public static synchronized TelephoneNumberService createTelephoneNumberService() {
		if (_telephoneNumberService == null)
			_telephoneNumberService = new TelephoneNumberService();
		return _telephoneNumberService;
	}

	private TelephonyCoreUtil() {
	}
}
