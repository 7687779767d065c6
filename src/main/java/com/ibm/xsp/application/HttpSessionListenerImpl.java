/*
 * Adds nothing to PersistenceServiceSessionListener, so session persistence cleanup behaves
 * identically.
 */
package com.ibm.xsp.application;

public class HttpSessionListenerImpl extends PersistenceServiceSessionListener {
}
