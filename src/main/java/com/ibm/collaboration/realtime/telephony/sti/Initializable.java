package com.ibm.collaboration.realtime.telephony.sti;

import java.util.Properties;

/**
 * A generic interface that can be implemented by any class that should be
 * initialized with a set of configuration parameters.
 */
public interface Initializable {
    /**
     * Initializes the instance using config parameters.
     *
     * @param config the configuration properties
     */
    void init(Properties config);

    /**
     * Gracefully terminates the instance.
     */
    void term();
}
