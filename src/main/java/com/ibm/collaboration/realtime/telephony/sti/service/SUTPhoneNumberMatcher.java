package com.ibm.collaboration.realtime.telephony.sti.service;

import com.ibm.collaboration.realtime.telephony.internal.number.PhoneNumberMatcher;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sti.Activator;
import com.ibm.collaboration.realtime.telephony.sti.strings.LogMessages;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * The purpose of this class is to provide a mechanism for SUT phone number comparison. The queried class will call
 * {@link #isSamePhoneNumber(String, String)} when a phone number needs to be compared or matched up.
 * </p>
 * <p>
 * Construction of this class must be done with a <i>maximum match digits</i> value. The purpose of this value is to
 * allow this class to make an intelligent comparison of phone numbers rather than compare if they are exactly equal.
 * See the {@link #isSamePhoneNumber(String, String)} method for more info on the exact comparison semantics.
 * </p>
 */
public class SUTPhoneNumberMatcher implements PhoneNumberMatcher {

	/**
	 * Logger for this class
	 */
	private static final Logger _logger = Logger.getLogger(SUTPhoneNumberMatcher.class.getName());

	/**
	 * Name of preference property that specifies the SUT associated device prefix
	 */
	private static final String SUT_ADP = "sutAssociatedDevicePrefix"; //$NON-NLS-1$

	/**
	 * Maximum number of digints to compare
	 */
	private int _matchLen;

	/**
	 * SUT associated device prefix; it is specified in the preferences of the CSTI plugin
	 */
	private String _sutAssociatedDevicePrefix;

	/**
	 * Package-private constructor, so that {@code SUTPhoneNumberMatcher} is only constructed within this package
	 * 
	 * @param matchLen int, maximum digits to compare
	 */
	SUTPhoneNumberMatcher(int matchLen) {
		this._matchLen = matchLen;
	}

	/**
	 * Compares 2 phone numbers to see if they are the same. The 2 phone numbers can have no formatting, such as
	 * 5550100 or they can be formatted, such as (555) 555-0100, and they can even be tel: URIs.
	 * <p>
	 * Phone number format normalization happens first; a tel: prefix is removed and the rest is unformatted with
	 * {@link TelephonyCoreUtil#unformatPhoneNumber(String)}. If an SUT associated device prefix is set, it is removed
	 * from the start of both numbers.
	 * <p>
	 * If the 2 phone numbers <i>both</i> start with a plus sign, then they match only if they are equal.
	 * <p>
	 * Otherwise, after removing a leading plus sign, the 2 phone numbers will match if their rightmost
	 * {@link #_matchLen} digits are the same. Consider phone numbers 5550100 and 15555550100. With a maximum digit
	 * comparison like 7, then these 2 numbers <i>will</i> match. Numbers shorter than {@link #_matchLen} never match.
	 * 
	 * @param phoneNumber1 String, first phone number to compare
	 * @param phoneNumber2 String, second phone number to compare
	 * @return true if the 2 phone numbers will be treated to be the same
	 */
	public boolean isSamePhoneNumber(String phoneNumber1, String phoneNumber2) {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine(MessageFormat.format(LogMessages.isSamePhoneNumberEntry,
					new Object[] { phoneNumber1, phoneNumber2 }));
		}

		// if they are both null, return
		if (phoneNumber1 == null && phoneNumber2 == null) {
			return true;
		}
		// if one is null, then they can't be the same. The other case is null, so we fall in to this block too so we can
		// avoid
		// the NPE in the else-if branch
		else if (phoneNumber1 == null && phoneNumber2 != null) {
			return false;
		}
		else if (phoneNumber1 != null && phoneNumber2 == null) {
			return false;
		}

		boolean isSame = false;
		boolean localNumberHasAreaCode = false;
		boolean remoteNumberHasAreaCode = false;

		// Normalisation order matters: the tel: prefix is removed first, then the number is
		// unformatted, and only then is the device prefix stripped. Otherwise "tel:" or formatting
		// characters would hide the device prefix.
		phoneNumber1 = (phoneNumber1.startsWith("tel:")) ? TelephonyCoreUtil //$NON-NLS-1$
				.unformatPhoneNumber(phoneNumber1.substring("tel:".length())) //$NON-NLS-1$
				: TelephonyCoreUtil.unformatPhoneNumber(phoneNumber1);
		phoneNumber2 = (phoneNumber2.startsWith("tel:")) ? TelephonyCoreUtil //$NON-NLS-1$
				.unformatPhoneNumber(phoneNumber2.substring("tel:".length())) //$NON-NLS-1$
				: TelephonyCoreUtil.unformatPhoneNumber(phoneNumber2);

		// strip out SUT associated device numbers from the 2 phone numbers
		// we will do that only if the SUT associated device prefix is set
		String associatedDevicePrefix = getSUTAssociatedDevicePrefix();
		if (associatedDevicePrefix != null) {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine(MessageFormat.format(LogMessages.isSamePhoneNumberADP, new Object[] {
						associatedDevicePrefix, phoneNumber1, phoneNumber2 }));
			}
			// The device prefix is stripped independently from each number, so a number matches
			// the same number written with the prefix, for example "370005550100" and "5550100"
			// when the prefix is "37000".
			if (phoneNumber1.startsWith(associatedDevicePrefix)) {
				phoneNumber1 = phoneNumber1.substring(associatedDevicePrefix.length());
			}
			if (phoneNumber2.startsWith(associatedDevicePrefix)) {
				phoneNumber2 = phoneNumber2.substring(associatedDevicePrefix.length());
			}
		}

		// check if local number starts with a plus sign
		if (phoneNumber1.length() > 0 && phoneNumber1.charAt(0) == '+') {
			phoneNumber1 = phoneNumber1.substring(1);
			localNumberHasAreaCode = true;
		}

		// check if remote number starts with a plus sign
		if (phoneNumber2.length() > 0 && phoneNumber2.charAt(0) == '+') {
			phoneNumber2 = phoneNumber2.substring(1);
			remoteNumberHasAreaCode = true;
		}

		// numbers that both start with a plus sign are compared whole; otherwise compare the last few digits
		if (!localNumberHasAreaCode || !remoteNumberHasAreaCode) {
			// only compare based on `_matchLen`
			final int localLen = phoneNumber1.length();
			final int remoteLen = phoneNumber2.length();

			// A number shorter than the match length never matches, even against an identical
			// string.
			if (localLen >= _matchLen && remoteLen >= _matchLen) {
				// compare the numbers
				isSame = phoneNumber1.regionMatches(localLen - _matchLen, phoneNumber2, remoteLen - _matchLen,
						_matchLen);
			}
		}
		else {
			isSame = phoneNumber1.equals(phoneNumber2);
		}

		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine(MessageFormat
					.format(LogMessages.isSamePhoneNumberExit, new Object[] { phoneNumber1, phoneNumber2,
							Boolean.valueOf(isSame) }));
		}
		return isSame;
	}

	/**
	 * Gets the SUT associated device prefix specified in the preferences.
	 * 
	 * @return null if not specified, otherwise will return a number string prefix (like 37000)
	 */
	private String getSUTAssociatedDevicePrefix() {
		// caching code
		if (_sutAssociatedDevicePrefix != null) {
			return _sutAssociatedDevicePrefix;
		}

		// the plugin may not be active
		if (Activator.getDefault() != null) {
			String ret = Activator.getDefault().getPreferenceStore().getString(SUT_ADP);

			if (ret != null && ret.length() > 0) {
				_sutAssociatedDevicePrefix = ret;
			}
		}

		return _sutAssociatedDevicePrefix;
	}
}
