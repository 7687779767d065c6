/*
 * Declares an empty interface that adds no methods to the classes implementing it.
 */
package com.ibm.workplace.osgi.services.ui;

public interface IEMLCommunication {
}
