package com.ibm.commons.iloader.node.validators;

import com.ibm.commons.iloader.node.validators.support.Messages;
import com.ibm.commons.util.StringUtil;

/**
 * Base of the validators of one value: an empty value is valid, isBeingValid accepts what
 * isValid accepts.
 */
public abstract class AbstractValidator implements IValidator {

	/**
	 * Empty values always pass, so a required value must be checked elsewhere. check() is only
	 * reached with non-empty text.
	 */
	public boolean isValid(String value, Messages messages) {
		if (StringUtil.isEmpty(value)) {
			return true;
		}
		String error = check(value);
		if (error != null) {
			if (messages != null) {
				// Errors are recorded at severity 2. messages may be null when only the answer is
				// wanted.
				messages.add(2, error);
			}
			return false;
		}
		return true;
	}

	public boolean isBeingValid(String value) {
		return StringUtil.isEmpty(value) || check(value) == null;
	}

	/** The error message for a non-empty value, or null when it is valid. */
	protected abstract String check(String value);
}
