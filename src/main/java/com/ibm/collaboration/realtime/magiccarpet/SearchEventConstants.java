package com.ibm.collaboration.realtime.magiccarpet;

/**
 * Codes of the directory search events (a search plug-in announces its "/search/person" service).
 */
public interface SearchEventConstants {

	MessageEventCode PersonSearchRequest = new MessageEventCode("/search/person/request"); //$NON-NLS-1$
}
