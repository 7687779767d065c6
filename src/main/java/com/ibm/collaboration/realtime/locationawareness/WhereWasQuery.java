package com.ibm.collaboration.realtime.locationawareness;

/**
 * A pending question to the where-was service: where the partner was, asked for the chat with it.
 */
public class WhereWasQuery {

	/**
	 * Final fields: a query is never changed after it is created.
	 */
	public final String partnerID;

	public final String partnerUID;

	public final String connectionUID;

	public WhereWasQuery(String partnerID, String partnerUID, String connectionUID) {
		this.partnerID = partnerID;
		this.partnerUID = partnerUID;
		this.connectionUID = connectionUID;
	}
}
