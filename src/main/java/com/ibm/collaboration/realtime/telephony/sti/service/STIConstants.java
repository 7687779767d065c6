/*
 * Holds string keys, prefixes, defaults and small integer codes shared by the STI call service.
 * The private constructor keeps the class from being instantiated, so members are read statically.
 */
package com.ibm.collaboration.realtime.telephony.sti.service;

/**
 * All service specific, non-public constants go here.
 */
public class STIConstants
{
    public static final String CAPABILITY_SUT_VERSION = "com.ibm.st.cap.sutVersion";

    //Add sti service constants below
    public static final String DEFAULT_DEVICE_NAME_LIST = "defaultDeviceNameList";
    
    public static final String EMPTY_STRING = "";
    
    /**
     * Endpoint key for the computer endpoint when SUT is not in use; it is a full dotted name,
     * unlike the short keys elsewhere in this class.
     */
    public static final String NON_SUT_COMPUTER_ENDPOINT_KEY = "com.ibm.collaboration.realtime.telephony.voip.Computer";
    
    public static final String NOT_APPLICABLE = "N/A";
    
    /**
     * Each prefix here ends in a colon, so it can be tested with startsWith and removed by its own
     * length.
     */
    public static final String OFFLINE_PREFIX = "offline:";

    public static final String MOBILE_PREFIX = "mobile:";
    
    public static final String PREFERRED_DEVICE_NAME_LIST = "preferredDeviceNameList";

    public static final String PROPERTY_CONFERENCE_MUTE_LOCK = "STIConferenceMuteLock";
    
    public static final String PROPERTY_ENABLE_TAS_TRACE = "STIEnableTASTrace";
    
    public static final int RNA_ADJUSTMENT = 4;
    
    public static final String STI_DEFAULT_RNA_TIMEOUT = "sti-DefaultRNATimeout";
    
    /**
     * Key for the dial prefix setting; STI_DIAL_PRFIX_DEFAULT_VALUE below is its default and is
     * kept as a String, not an int.
     */
    public static final String STI_DIAL_PRFIX = "sti-GNFPrefixReplacement";
    
    public static final String STI_DIAL_PRFIX_DEFAULT_VALUE = "9";
    
    /**
     * Key for the conference size limit; the default of 6 below is an int, unlike the
     * string-valued defaults in this class.
     */
    public static final String STI_MAXIMUM_CONFERENCE_PARTICIPANTS = "sti-MaximumConferenceParticipants";
    
    public static final int STI_MAXIMUM_CONFERENCE_PARTICIPANTS_DEFAULT_VALUE = 6;
    
    public static final String STI_SIP_PROXY = "sti-SIPProxy";
    
    public static final String STI_SIP_PROXY_CERT = "sti-SIPProxyCert";
    
    public static final String STI_SIP_PROXY_HASH = "sti-SIPProxyHash";
    
    public static final String STI_SOFTPHONE_PREFIX = "sti-SoftphonePrefix";
    
    public static final String STI_SOFTPHONE_REGISTRATION = "sti-SoftphoneRegistration";
    
    public static final String STI_AUTHENTICATION_HEADER_USERNAME = "sti-AuthenticationHeaderUsername";
    
    public static final String STI_SIP_AUTHENTICATION_TYPE = "sti-SIPAuthenticationType";
    
    public static final String STI_UNIFIED_NUMBER = "sti-ONS";
    
    public static final String STI_USER_TIMEZONE = "sti-Timezone";
    
    public static final String STI_MOBILE_RULES_SUPPORTED = "sti-MobileRulesSupported";
    
    /**
     * The sti- keys name settings, while the CAPABILITY_ values that follow are bare capability
     * names with no such prefix.
     */
    public static final String STI_CAPABILITIES = "sti-Capabilities";
    
    public static final String CAPABILITY_OFFLINE_RULES = "offlineRules";
    
    public static final String CAPABILITY_ANSWER_UN = "answerUnifiedNumber";
    
    public static final String CAPABILITY_RULES_XML_SUPPORTED = "rulesXmlSupported";
    
    public static final String CAPABILITY_3PCC_SIP_HOLD_RESUME = "3pccHoldResume";
    
    /**
     * Four characters long; STIMessageHandler strips it with substring(4) before formatting a
     * failed number, so changing this value would require changing that offset too.
     */
    public static final String TEL_PREFIX = "tel:";
    
    public static final String UNKNOWN_ADDRESS_URI = "unknown";
            
    /**
     * The $$ delimiters keep this marker distinct from ordinary location text.
     */
    public static final String UNKNOWN_LOCATION = "$$-UNKNOWN_LOCATION-$$";
    
    public static final String VIDEO = "video";
    
    public static final String TRANSFER = "transfer";
    
    /**
     * The three rule codes 0, 1 and 2 are compared by value, so each must stay unique.
     */
    public static final int DO_NOT_DEACTIVATE_AND_SET_RULES = 0;
    
    public static final int DEACTIVATE_RULES = 1;
    
    public static final int SET_RULES = 2;
    
    public static final String SUT_CONFERENCE_SERVICE_NAME = "Sametime Unified Telephony";
    
    /**
     * Same string as the package name of this service.
     */
    public static final String SUT_TELEPHONY_SERVICE_ID = "com.ibm.collaboration.realtime.telephony.sti.service";
    
    // Supress the default constructor for noninstantiability.
    private STIConstants()
    {
        
    }
}
