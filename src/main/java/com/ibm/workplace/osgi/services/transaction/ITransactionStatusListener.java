/*
 * Declares a listener whose handleEvent receives an ITransactionEvent.
 */
package com.ibm.workplace.osgi.services.transaction;


public interface ITransactionStatusListener {

	void handleEvent(ITransactionEvent p0);
}
