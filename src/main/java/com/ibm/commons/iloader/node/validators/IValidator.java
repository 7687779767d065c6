package com.ibm.commons.iloader.node.validators;

import com.ibm.commons.iloader.node.validators.support.Messages;

/**
 * Checks a value typed into a data control.
 */
public interface IValidator {

	/** Whether value is valid; the reasons it is not are added to messages. */
	boolean isValid(String value, Messages messages);

	/** Whether value can still become valid while it is typed (characters accepted so far). */
	boolean isBeingValid(String value);
}
