package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhonegridPlugin;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Errors;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * 
 * observer to catch events from the media engine
 * provides logging of event and 
 * a method to throw an exception if required
 *
 */
public class GIPSErrorObserver {

    private static final Logger logger = Logger.getLogger(GIPSErrorObserver.class.getPackage().getName());
    
    private static final String CNAME = GIPSErrorObserver.class.getName();

    private static GIPSErrorObserver observer = new GIPSErrorObserver();
    //property to allow deactivating the switch on default hardware devices if error from GIPS happens
    public static final String PROPERTY_ALLOW_SWITCH_DEVICES_ON_ERROR = "allowSwitchDevicesToDefaultOnError";
    
	private int errorCodeCounter = 0;
	private long lastErrorTime = 0;

	private static final int ERROR_CODE_LIMIT = 15;
	private static final int GIPS_PLAYOUT_RUNTIME_ERROR = 10019;
	private static final int GIPS_RECORD_RUNTIME_ERROR = 10020;
	private static final int GIPS_RECORD_DEVICE_REMOVED = 10023;

    public void errorDirect(int i) {
        if (logger.isLoggable(Level.SEVERE)) {
            logger.severe(NLS.bind(LogMessages.err_gips_error, Integer.toString(i), getMsg(i)));
        }
        Client.getInstance().notifyObserversError(i, getMsg(i), getLevel(i));
    }
    
    /**
     * Trace callback from the media engine
     */

    public void CallbackOnTrace(String message, int iLength) {
    }

    /**
     * Error callback from the media engine
     */

    public void CallbackOnError(int errorCode, int channel) {

        /*
         * For audio device errors, try switching to the default sound devices
         * (id=-1). Attempts are limited to ERROR_CODE_LIMIT; the counter is
         * reset once 30 seconds have passed since the last attempt.
         */
    	
    	if (logger.isLoggable(Level.FINE)) {
            logger.logp(Level.FINE, CNAME, "CallbackOnError", "Error callback error code is " + errorCode);
        }
    	
        if (errorCode == GIPS_PLAYOUT_RUNTIME_ERROR 
        		|| errorCode == GIPS_RECORD_RUNTIME_ERROR 
        		|| errorCode == GIPS_RECORD_DEVICE_REMOVED) {
            
        	//Output device error or record device error or record device unplugged
        	if (lastErrorTime == 0) {
        		logger.fine("Error is happening for the first time.");
        		lastErrorTime = System.currentTimeMillis();
        	}
        	
        	//Reset the error counter if the errors are not happen in specified period
        	if ((System.currentTimeMillis() - lastErrorTime) > 30000) {
        		logger.fine("Resetting the errorCodeCounter to 0");
        		errorCodeCounter = 0;
        	}
        	
            // At most 15 switch attempts within a window; beyond that the error is only logged as
            // severe.
            if (errorCodeCounter < ERROR_CODE_LIMIT) { 
            	boolean allowSwitch = true;
            	
            	//check if property is set and does not allow switch.
            	final String property = System.getProperty(PROPERTY_ALLOW_SWITCH_DEVICES_ON_ERROR);
            	// Only the exact string "false" disables switching; any other value or an absent
            	// property leaves it on.
            	if (property != null && property.equals(Boolean.FALSE.toString())) {
            		allowSwitch = false;
            	}
            	
            	// The name reads inverted: true here means the switch to default devices will be
            	// attempted.
            	boolean noStartFinish = allowSwitch;
            	
            	//no automatic device switching when using pulse audio
            	if (noStartFinish && GIPSGeneral.usingPulseAudio()) {
            		noStartFinish = false;
            	}
            	
            	//on linux, only switch if the last used device is no longer in the device list
            	if (noStartFinish && OSUtils.isLinux()) {
	            	// Record-device-removed errors skip both checks here and always switch.
	            	if (errorCode == GIPS_PLAYOUT_RUNTIME_ERROR) {
	            		String outDevice = GIPSGeneral.getLastAudioOutDeviceName();
	            		if (outDevice != null) {
	            			try {
				            	if (stringInArray(outDevice, GIPSGeneral.getDevicesAudioOut())) {
				            		noStartFinish = false;
				            		if (logger.isLoggable(Level.FINE)) {
						                logger.logp(Level.FINE, CNAME, "CallbackOnError", 
						                		"Playback error but device " + outDevice + " still in list. Will not switch");
						            }
				            	} else {
						            if (logger.isLoggable(Level.FINE)) {
						                logger.logp(Level.FINE, CNAME, "CallbackOnError", 
						                		"Playback error and device " + outDevice +
						                		" no longer in list. Will try to switch to default devices");
						            }
				            	}
	            			} catch (PhoneGridException e) {
	            				// If the device list cannot be read, noStartFinish stays true and
	            				// the switch is still attempted.
	            				logger.logp(Level.WARNING, CNAME, "CallbackOnError", e.getMessage(), e);
			            	}
	            		} else {
	            			if (logger.isLoggable(Level.FINE)) {
				                logger.logp(Level.FINE, CNAME, "CallbackOnError",
				                		"Playback error but no last out device saved. Will switch to defaults");
				            }
	            		}
	            	} else if (errorCode == GIPS_RECORD_RUNTIME_ERROR) {
	            		String inDevice = GIPSGeneral.getLastAudioInDeviceName();
	            		if (inDevice != null) {
	            			try {
				            	if (stringInArray(inDevice, GIPSGeneral.getDevicesAudioIn())) {
				            		noStartFinish = false;
				            		if (logger.isLoggable(Level.FINE)) {
						                logger.logp(Level.FINE, CNAME, "CallbackOnError", 
						                		"Record error but device " + inDevice + " still in list. Will not switch");
						            }
				            	} else {
						            if (logger.isLoggable(Level.FINE)) {
						                logger.logp(Level.FINE, CNAME, "CallbackOnError",
						                		"Record error and device " + inDevice +
						                		" no longer in list. Will try to switch to default devices");
						            }
				            	}
	            			} catch (PhoneGridException e) {
	            				logger.logp(Level.WARNING, CNAME, "CallbackOnError", e.getMessage(), e);
			            	}
	            		} else {
	            			if (logger.isLoggable(Level.FINE)) {
				                logger.logp(Level.FINE, CNAME, "CallbackOnError",
				                        "Record error but no last recording device saved. Will switch to defaults");
				            }
	            		}
	            	}
            	}            	
            	
            	if (noStartFinish) {
		            try {
	
		                logger.logp(Level.FINE, CNAME, "CallbackOnError",
		                        "Error with audio device.  Trying to set default sound devices");
		                // Counter and timestamp advance before the call, so a failed switch still
		                // counts against the limit.
		                errorCodeCounter++;
		                lastErrorTime = System.currentTimeMillis();
		                // The -1 ids select the default sound devices.
		                GIPSGeneral.setSoundDevices(
		                            -1, -1, -1, GIPSGeneral.disableMicBoost, false);
		                
		                //on failure, fall through to log the error below
		                return;
		
		            } catch (PhoneGridException pe) {
		            	if (logger.isLoggable(Level.WARNING)) {
			                logger.log(Level.WARNING, pe.getMessage(), pe);
			            }
		            }
            	}
            } else {
            	logger.fine("Error code counter is greater than " + ERROR_CODE_LIMIT);
        	}

        }
		
        if (logger.isLoggable(Level.SEVERE)) {
            // Channel and code are joined as "channel:code", e.g. 2:10019.
            logger.severe(NLS.bind(LogMessages.err_gips_error, new StringBuilder(String.valueOf(channel)).append(":").append(Integer.toString(errorCode)).toString(), getMsg(errorCode)));
        }
    }

    /*
     * Translate the error code passed into severity level
     */
    
    private static int getLevel(int errorCode) {
        
        int level;

        // Every code of 10000 and above is level 0, whatever the branch; 9000 to 9999 is level 1,
        // anything lower level 2.
        if (errorCode >= 10000) {
            if (errorCode == GIPS_RECORD_RUNTIME_ERROR) {
                level = 0;
            } else {
                level = 0;
            }
        } else if (errorCode >= 9000) {
            level = 1;
        } else if (errorCode >= 8000) {
            level = 2;
        } else {
            level = 2;
        }

        return level;
    }

    /*
     * Check the severity level of the error code passed; level 0 is
     * reported to the caller as an exception.
     */
    public static void throwPGException(int errorCode)
            throws PhoneGridException {
        
        if (logger.isLoggable(Level.SEVERE)) {
            logger.log(Level.SEVERE, NLS.bind(LogMessages.err_gips_error, Integer.toString(errorCode), getMsg(errorCode)));
        }
        
        /*
         *  for error codes 10002 and 10013 on linux, log whether pulse audio is running
         */
        if ( (errorCode == 10002 || errorCode == 10013) && OSUtils.isLinux() && logger.isLoggable(Level.WARNING) ) {
            
            //if pulse is running or not
            if ( PhonegridPlugin.getDefault().isPulseAudioRunning() ) {
                if (logger.isLoggable(Level.INFO)) {
                    logger.logp(Level.INFO, CNAME, "throwPGException", LogMessages.info_pulse_audio_running);
                }
            } else {
                logger.logp(Level.WARNING, CNAME, "throwPGException", LogMessages.warn_pulse_audio_not_running);
            }
            
        }
        
        // Only level 0 codes (10000 and above) abort the caller; lower codes are just logged.
        if (getLevel(errorCode) == 0) {
            throw new PhoneGridException(getMsg(errorCode), 
                    14);
        }
    }

    /*
     * Translate the error number passed into a short error string
     */

    static String getMsg(int errorCode) {

        String msg;

        switch (errorCode) {
            case 9013:
                msg = Errors.gips_9013;
                break;
            case 10001:
                msg = Errors.gips_10001;
                break;
            case 10002:
                msg = Errors.gips_10002;
                break;
            case 10003:
                msg = Errors.gips_10003;
                break;
            case 10004:
                msg = Errors.gips_10004;
                break;
            case 10005:
                msg = Errors.gips_10005;
                break;
            case 10006:
                msg = Errors.gips_10006;
                break;
            case 10007:
                msg = Errors.gips_10007;
                break;
            case 10008:
                msg = Errors.gips_10008;
                break;
            case 10009:
                msg = Errors.gips_10009;
                break;
            case 10010:
                msg = Errors.gips_10010;
                break;
            case 10011:
                msg = Errors.gips_10011;
                break;
            case 10012:
                msg = Errors.gips_10012;
                break;
            case 10013:
                msg = Errors.gips_10013;
                break;
            case 10014:
                msg = Errors.gips_10014;
                break;
            case 10015:
                msg = Errors.gips_10015;
                break;
            case 10016:
                msg = Errors.gips_10016;
                break;
            case 10019:
                msg = Errors.gips_10019;
                break;
            case 10020:
                msg = Errors.gips_10020;
                break;
            default:
                // Codes without their own string, including 10017, 10018 and 10023, get a generic
                // message carrying the number.
                msg = NLS.bind(Errors.gips_XXXXX,
                        Integer.toString(errorCode));
        }
        return msg;
    }
    
    /**
     * utility method to check if the string is present in the array 
     * @param stringToBeFound {@link String} the string to be found in the {@link String}[] stringArray
     * @param stringArray {@link String}[] the array of strings 
     * @return {@link Boolean} true if stringToBeFound is found in the array stringArray, false otherwise 
     */
    public static boolean stringInArray(String stringToBeFound, String stringArray[]) {
    	boolean isFound = false;
    	
    	if (stringToBeFound != null && stringArray != null) {
    		// Stops at the first match; a null array element never matches because equals is
    		// called on the non-null search string.
    		for (int i = 0; !isFound && i < stringArray.length; i++) {
	    		isFound = stringToBeFound.equals(stringArray[i]);
	    	}
    	}
    	return isFound;
    }
    
    /**
     * returns the singleton instance of {@link GIPSErrorObserver}
     * @return {@link GIPSErrorObserver}
     */
    public static GIPSErrorObserver getObserver() {
        return observer;
    }
    
    /**
     * constructor private for singleton
     */
    private GIPSErrorObserver() {
        super();
    }
}
