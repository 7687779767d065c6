package com.ibm.designer.runtime.domino.bootstrap.adapter;

/**
 * The session of the server's HTTP task: the runtime keeps the session data itself, by this id.
 */
public interface HttpSessionAdapter {

    /**
     * The key under which the runtime keeps this session's data.
     */
    String getId();
}
