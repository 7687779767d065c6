package com.ibm.collaboration.realtime.telephony.ui.widgets;

/**
 * Exception raised to indicate that the MegaDialog column specified was of the wrong
 * type.
 * @see MegaDialog
 * @see MegaDialogColumn
 */
public class InvalidColumnException extends RuntimeException {

	/**
	 * Serializable version for this exception; it only carries a message.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Used when a column number has no column yet, so there is no message to add.
	 */
	public InvalidColumnException() {
	}

	public InvalidColumnException(String message) {
		super(message);
	}
	
}
