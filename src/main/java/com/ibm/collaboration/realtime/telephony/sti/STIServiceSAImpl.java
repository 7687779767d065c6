package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.command.MakeCallCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.SetPreferredDeviceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.device.DeviceImpl;
import com.lotus.sametime.community.Channel;
import com.lotus.sametime.core.comparch.STSession;

import java.util.HashMap;
import java.util.logging.Level;

/**
 * Implements a {@link STIServiceSA STIServiceSA}
 * 
 *
 */
public class STIServiceSAImpl 
	extends STIServiceBase
	implements STIServiceSA {

	/**
	 * Returns one service per Sametime session, creating it on first use. The first
	 * lookup is also made under the lock; a caller that finds nothing must recheck under the lock so two
	 * threads cannot each create and register an instance.
	 */
	public static STIServiceSA getSAInstance(STSession session) {
    	STIServiceSA instance;
    	synchronized(_instanceMap) {
    		instance = (STIServiceSA)_instanceMap.get(session);
    	}
        if (instance == null) {
            	synchronized(_instanceMap) {
            		// Second lookup under the lock; another thread may have registered an instance
            		// since the first check.
            		instance = (STIServiceSA)_instanceMap.get(session);
            		if (instance ==  null) {
            			instance = new STIServiceSAImpl(session);
                        _instanceMap.put(session, instance);	 				            		
            		}
            	}
        }
        return instance;
	}

    /**
     * Default constructor
     * 
     * @param session a Sametime session
     */
    protected STIServiceSAImpl(STSession session) {
    	super(session);
    }

    /**
     * Close this instance of the service
     */
    public void term() {
    	// All requests from this service are made on behalf of the fixed ADMIN_NAME user rather
    	// than a caller-supplied one.
    	super.term(ADMIN_NAME);
    }

    public void findUserByUnifiedNumber(String unifiedNumber) {
    	super.findUserByUnifiedNumber(ADMIN_NAME,unifiedNumber);
    }

    public void findUserBySametimeId(String sametimeId) {
    	super.findUserBySametimeId(ADMIN_NAME,sametimeId);    
    }

    public void getCommunityLoggedInStatus() {
    	super.getCommunityLoggedInStatus(ADMIN_NAME); 	
    }
	public void makeCall(String sender, String[] receivers) 
	{
        if (logger.isLoggable(Level.FINEST)) {
            // One slot for the sender plus one per receiver; with receivers null the array holds
            // only the sender, e.g. 3 receivers give 4 slots.
            String parms[] = new String[(receivers != null ? receivers.length : 0) + 1];
            parms[0] = sender;
            if (receivers != null) {
                System.arraycopy(receivers,0,parms,1,parms.length - 1);
            }
            logger.entering(sourceClass, "makeCall",parms );
        }

        MakeCallCommandInternal cmd = 
			(MakeCallCommandInternal)getCommandFactory().
            	createCommand("makeCall");
        cmd.setUserId(sender);
        cmd.setCommUserId(ADMIN_NAME);
        // Receivers are passed through as given, including null.
        cmd.setAddressUris(receivers);
        sendCommand(cmd);

        if (logger.isLoggable(Level.FINEST)) {
            logger.exiting(sourceClass, "makeCall");
        }		
	}
	public void setPreferredDevice(String commSysId, String deviceNumber)
	{
        if (logger.isLoggable(Level.FINEST)) {
            logger.entering(sourceClass, "setPreferredDevice", new Object[] { commSysId, deviceNumber });
        }
        
        SetPreferredDeviceCommandInternal cmd = 
            (SetPreferredDeviceCommandInternal)getCommandFactory().
            createCommand("setPreferredDevice");
        // The command names the user commSysId; the device is built with an empty first argument
        // and only the number.
        cmd.setCommUserId(commSysId);
        cmd.setDevice(new DeviceImpl("", deviceNumber));
        sendCommand(cmd);
		
        if (logger.isLoggable(Level.FINEST)) {
            logger.exiting(sourceClass, "setPreferredDevice");
        }		
        
	}
    @Override
    protected void handleChannelOpened(Channel channel) {
        // The base handling runs first so the channel is set up before the admin user is attached
        // to it.
        super.handleChannelOpened(channel);

        // Create a dummy user ...
        attachComm(ADMIN_NAME);
    	
    }
    /**
     * Current instances
     */
    private static HashMap _instanceMap = new HashMap();
    
    /**
     * Fixed user id under which this service sends all of its requests.
     */
    public static final String ADMIN_NAME = "adminUser";
}
