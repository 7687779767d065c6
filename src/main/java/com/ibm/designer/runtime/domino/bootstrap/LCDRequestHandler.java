package com.ibm.designer.runtime.domino.bootstrap;

/**
 * The request handler that the server's HTTP task hands the runtime's requests to.
 */
public interface LCDRequestHandler {

    /** The names of the modules that have been loaded to serve requests. */
    String[] getLoadedModuleNames();
}
