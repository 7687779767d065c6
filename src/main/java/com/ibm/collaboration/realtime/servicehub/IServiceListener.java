/*
 * Adds nothing to ServiceListener; implementers supply only handleServiceEvent.
 */
package com.ibm.collaboration.realtime.servicehub;

public interface IServiceListener extends ServiceListener {

}
