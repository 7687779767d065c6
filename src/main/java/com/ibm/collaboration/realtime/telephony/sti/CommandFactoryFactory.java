package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.command.STICommandFactory;
import com.ibm.collaboration.realtime.telephony.sti.command.stub.STIRemoteCommandFactory;

import java.util.Properties;

/**
 * Factory of STICommandFactory objects. It reads the command factory
 * class name from configuration and creates a new instance of that class.
 * The same instance of command factory object is returned by all
 * calls to this factory method. 
 */
public class CommandFactoryFactory {

    private static STICommandFactory _commandFactory = null;
    
    /**
     * Synchronized so concurrent first calls create only one factory. Later calls ignore their
     * properties argument.
     */
    public synchronized static STICommandFactory getCommandFactory(Properties properties) {
        if (_commandFactory == null) {
            String commandFactoryClassName = STIRemoteCommandFactory.class.getName();
            if (properties != null) {
                commandFactoryClassName = properties.getProperty("STICommandFactory", STIRemoteCommandFactory.class.getName());
            }
            try {            
                _commandFactory = (STICommandFactory) Class.forName(commandFactoryClassName).newInstance();
            } catch (Throwable e) {
                _commandFactory = new STIRemoteCommandFactory();
            }
            // init runs once, with the properties of the first caller, which may be null.
            _commandFactory.init(properties);
        }
        return _commandFactory;
    }	
}
