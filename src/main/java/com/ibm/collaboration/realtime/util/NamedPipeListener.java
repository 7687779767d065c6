package com.ibm.collaboration.realtime.util;

/**
 * Instances must be used in conjunction with instances of the NamedPipe class.
 */
public interface NamedPipeListener {

    /**
     * Process a line read from the pipe.
     * 
     * @param line
     */
    public void processLine(String line);
}
