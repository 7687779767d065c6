/*
 * Adds nothing to Initializable; implementers still supply only init().
 */
package com.ibm.collaboration.realtime.servicehub;

public interface IInitializable extends Initializable {

    
}
