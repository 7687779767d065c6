package com.ibm.collaboration.realtime.telephony.sti.service;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sti.number.DefaultTelephoneNumberService;
import com.ibm.collaboration.realtime.telephony.sti.number.ITelephoneNumberService;
import com.ibm.collaboration.realtime.telephony.sti.strings.LogMessages;

import java.text.MessageFormat;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tracks the SUT user's identity for one community: the user ID, a call-specific user ID, the
 * unified number, the time zone and the communities where rule features are disabled.
 */
public class SUTUserManager
{
	private static final Logger _logger = Logger.getLogger(SUTUserManager.class.getName());
		
	private String _callLocalUserId;
	
	private String _communityId;
	
	/**
	 * Vector is synchronized, so single add, remove and contains calls need no extra locking.
	 * Duplicates are allowed, and remove drops only one occurrence.
	 */
	private final Vector<String> _offlineRuleDisabledCommunities = new Vector<String>();
	
	private final Vector<String> _permanentRuleChangeDisabledCommunities = new Vector<String>();
		
	private String _sutLocalUserId;
	
	private String _unifiedNumber;
	
	/**
	 * The user's time zone ID for the telephone number provisioned for the user.
	 */
	private String _userTimezoneId;
	
	/**
	 * Package-private, so instances are created only from within this package.
	 */
	SUTUserManager()
	{
		
	}

	void addOfflineRuleDisabledCommunity(final String communityId)
	{
		_offlineRuleDisabledCommunities.add(communityId);
	}
	
	void addPermanentRuleChangeDisabledCommunity(final String communityId)
	{
		_permanentRuleChangeDisabledCommunities.add(communityId);
	}
	
	/**
	 * Afterwards getLocalUserId falls back to the SUT user ID.
	 */
	void clearCallData()
	{
		_callLocalUserId = null;
	}
	
	/**
	 * Gets the community ID.
	 * @return The community for which the STI service is available.
	 */
	public String getCommunityId()
	{
		return _communityId;
	}
	
	/**
	 * Gets the local user ID.
	 * @return If we have call data, this is the local user ID associated with that call. Otherwise this is the SUT user's user ID. 
	 */
	public String getLocalUserId()
	{
		// A call-specific ID takes precedence. setCallLocalUserId stores one only when it differs
		// from the SUT ID.
		return _callLocalUserId != null ? _callLocalUserId : _sutLocalUserId;
	}
	
	/**
	 * Gets the local user status.
	 * @return The status of the SUT user in the current community.
	 */
	int getLocalUserStatus()
	{
		// Throws NullPointerException if no person is found for the SUT user in the community.
		return PeopleUtil.getPerson(_sutLocalUserId, _communityId).getStatus();
	}
	
	/**
	 * Gets the SUT local user ID.
	 * @return The SUT user's user ID.
	 */
	String getSUTLocalUserId()
	{
		return _sutLocalUserId;
	}
	
	/**
	 * Gets the user's unified number. If we don't have the unified number, this method attempts to get it. 
	 * @return The user's unified number. 
	 */
	String getUnifiedNumber()
	{
		// Cached: once a number is found it is reused until logout. A null or blank lookup result
		// leaves it null, so the lookup is retried on the next call.
		if (_unifiedNumber == null)
		{
			if (PeopleUtil.getPerson(_sutLocalUserId, _communityId) != null)
			{
				// Requires _communityId to be set and its community to resolve, otherwise this
				// throws NullPointerException.
				final ITelephoneNumberService service = DefaultTelephoneNumberService.getService(CommunityUtil.getCommunity(_communityId).getHost());
				
				final Address address = CallFactory.getInstance().createAddress();
				address.setParticipantId(_sutLocalUserId);
				address.setCommunityId(_communityId);	
					
				final String phoneNumber = service.getTelephoneNumber(address);
				// Blank numbers are treated the same as missing ones.
				if (phoneNumber != null && phoneNumber.trim().length() > 0)
				{
					_unifiedNumber = TelephonyCoreUtil.convertPhoneNumberToAddressUri(phoneNumber);				
				}
			}
		}
		
		return _unifiedNumber;
	}
	
	/**
	 * Gets the time zone ID for the user.
	 * @return The user's time zone ID for the telephone number provisioned for the user.
	 */
	String getUserTimezoneId()
	{
		return _userTimezoneId;
	}
	
	/**
	 * A community has logged out.
	 */
	void handleCommunityLogout()
	{
		// TODO: What if you are logged into one community and logout another?
		
		_callLocalUserId = null;
		
		// Clears the disabled lists for every community, not only the one that logged out.
		_offlineRuleDisabledCommunities.clear();
		
		_permanentRuleChangeDisabledCommunities.clear();
		
		// _communityId is left unchanged here. It is reset only by handleServiceUnavailable.
		_sutLocalUserId = null;
		
		_unifiedNumber = null;
		
		_userTimezoneId = null;
	}
	
	/**
	 * The STI service is available.
	 * @param communityId The community for which the event was received.
	 * @param properties The properties associated with the event.
	 */
	void handleServiceAvailable(final String communityId, final Properties properties)
	{
		_communityId = communityId;
		
		// The user ID is taken before the properties are read, so it is set even when the
		// properties hold no number.
		_sutLocalUserId = CommunityUtil.getLocalUserId(CommunityUtil.getCommunity(communityId));
		
		// A missing or blank "sti-ONS" keeps any previously cached unified number. The value is
		// still logged when blank.
		final String stiOns = properties.getProperty("sti-ONS");
		if (stiOns != null)
		{
			if (stiOns.trim().length() > 0)
			{
				_unifiedNumber = TelephonyCoreUtil.convertPhoneNumberToAddressUri(stiOns);				
			}
			
			if (_logger.isLoggable(Level.FINE))
			{			
				_logger.fine(MessageFormat.format(LogMessages.unifiedNumberReceived, stiOns));
			}
		}
		
		// Overwritten on every call, so a missing property clears any earlier time zone.
		_userTimezoneId = properties.getProperty("sti-Timezone");
		if (_userTimezoneId != null)
		{
			if (_logger.isLoggable(Level.FINE))
			{
				_logger.fine(MessageFormat.format(LogMessages.userTimezoneReceived, _userTimezoneId));
			}
		}		
	}
	
	/**
	 * The STI service is unavailable.
	 */
	void handleServiceUnavailable()
	{
		_communityId = null;
	}
	
	/**
	 * True if the address is the SUT user, or if it is a person in another community whose
	 * directory mail address equals the current local user ID. Requires a non-null participant ID
	 * and _communityId.
	 */
	boolean isLocalUser(final Address address)
	{
		// First try to match on user ID.
		boolean isLocalUser = address.getParticipantId().equals(_sutLocalUserId);
		// The mail fallback runs only for addresses that name a different community.
		// Same-community addresses match on user ID alone.
		if (!isLocalUser && address.getCommunityId() != null && !_communityId.equals(address.getCommunityId()))
		{					
			// The address belongs to another community: match the mail address
			// from that person's directory info against the local user ID.
			final DirectoryInfo sutInfo = STIUtil.getDirectoryInfo(PeopleUtil.getPerson(address.getParticipantId(), address.getCommunityId()));
			if (sutInfo != null)
			{
				final String sutMail = (String) sutInfo.get("MailAddress");
				// Compares against getLocalUserId, which may be the call-specific ID rather than
				// the SUT ID.
				if (getLocalUserId().equals(sutMail))
				{
					isLocalUser = true;
					
					if (_logger.isLoggable(Level.WARNING))					
					{
						_logger.warning(MessageFormat.format(LogMessages.matchedOnEmailAddress, new Object[] { address.getParticipantId(), getLocalUserId() }));
					}
				}		
			}
		}

		return isLocalUser;
	}

	boolean isOfflineRulesAllowed()
	{
		// Defaults to allowed when no community is set or the community is not listed.
		boolean isAllowed = true;
		
		if (_communityId != null)
		{
			if (_offlineRuleDisabledCommunities.contains(_communityId))
			{
				isAllowed = false;
			}	
		}
		
		return isAllowed;
	}
	
	boolean isPermanentRuleChangesAllowed()
	{
		boolean isAllowed = true;
		
		if (_communityId != null)
		{
			if (_permanentRuleChangeDisabledCommunities.contains(_communityId))
			{
				isAllowed = false;
			}	
		}
		
		return isAllowed;		
	}
	
	void removeOfflineRuleDisabledCommunity(final String communityId)
	{
		_offlineRuleDisabledCommunities.remove(communityId);
	}

	void removePermanentRuleChangeDisabledCommunity(final String communityId)
	{
		_permanentRuleChangeDisabledCommunities.remove(communityId);
	}
	
	/**
	 * Requires _sutLocalUserId to be non-null. A null argument then stores null, which clears the
	 * call ID.
	 */
	void setCallLocalUserId(final String localUserId)
	{
		// Only keep a call-specific user ID when it differs from the SUT user's ID.
		if (!_sutLocalUserId.equals(localUserId))
		{
			_callLocalUserId = localUserId;
		}
	}
}
