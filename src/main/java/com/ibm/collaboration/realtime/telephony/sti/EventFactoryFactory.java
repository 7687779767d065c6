/*
 * Creates the process-wide STIEventFactory on the first call and returns that same instance
 * afterward; the method is synchronized so concurrent first calls build only one. The class named
 * by the STIEventFactory property is used if it loads and instantiates, else STIEventFactoryImpl,
 * and init runs once with the first caller's config only.
 */
package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.event.STIEventFactory;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.STIEventFactoryImpl;

import java.util.Properties;

public class EventFactoryFactory {
    private static STIEventFactory _eventFactory = null;

    public static synchronized STIEventFactory getEventFactory(Properties config) {
        if (_eventFactory == null) {
            // check if the factory has been overridden
            String eventFactoryClass = STIEventFactoryImpl.class.getName();
            if (config != null) {  
                eventFactoryClass = config.getProperty(
                    "STIEventFactory", STIEventFactoryImpl.class.getName());
            }

            try {
                _eventFactory = (STIEventFactory)
                    Class.forName(eventFactoryClass).newInstance();
            } catch (Throwable ignore) {
                // use the default api
                _eventFactory = new STIEventFactoryImpl();
            }

            _eventFactory.init(config);
        }
        return _eventFactory;
    }
}
