/*
 * Declares an empty interface that names the transaction status service type.
 */
package com.ibm.workplace.osgi.services.transaction;


public interface ITransactionStatusService {
}
