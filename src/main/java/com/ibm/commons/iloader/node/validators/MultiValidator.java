/*
 * Combines validators in the order they were added; with none added, every value is valid.
 */
package com.ibm.commons.iloader.node.validators;

import com.ibm.commons.iloader.node.validators.support.Messages;

import java.util.ArrayList;
import java.util.List;

/**
 * Valid when every validator added accepts the value; all their messages are kept.
 */
public class MultiValidator implements IValidator {

	private final List<IValidator> validators = new ArrayList<IValidator>();

	public void add(IValidator validator) {
		validators.add(validator);
	}

	public boolean isValid(String value, Messages messages) {
		boolean valid = true;
		for (IValidator v : validators) {
			// The non-short-circuit &= runs every validator, so each one adds its messages even
			// after an earlier one has failed.
			valid &= v.isValid(value, messages);
		}
		return valid;
	}

	public boolean isBeingValid(String value) {
		for (IValidator v : validators) {
			// Stops at the first validator that rejects the partial value, since no messages are
			// collected here.
			if (!v.isBeingValid(value)) {
				return false;
			}
		}
		return true;
	}
}
