package com.ibm.collaboration.realtime.servicehub.internal;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Load rule read from a loadRule element of a ServiceListenerDelegateDesc.
 * Defined load rules consist of an event class and eventType to match for
 * determining whether the delegate should be loaded after receiving an Object
 * that received by the listener. If specified, the event type is a static int
 * field of the specified event class.
 * <p>A LoadRule consists of eventClass, eventType, messageEventCode, delay, 
 * delayPref, delayPrefQualifier and delayPrefDefault attributes
 * <p>The implementation processing the LoadRule can choose to use the static delay
 * value or derive the delay using the delayPrefQualifier and delayPref.
 * <ul>
 * <li>eventClass: attribute defining the fully qualified name of the event 
 * class to be matched.
 * <li>eventType: attribute that defines either a named static
 * field of eventClass that is to be matched for the arriving event type,
 * or the wildcard character "*" to denote that the defined eventClass type
 * should be accepted regardless of any typing. eventType, if defined, MUST
 * be a static int field of eventClass.
 * <li>messageEventCode: optional attribute; if present it is used in place
 * of eventClass and eventType when describing the rule.
 * <li>delay: static value for the delay to be used in processing this LoadRule.
 * This value is used when the delayPref can not be used to lookup a runtime
 * preference value.
 * <li>delayPref : Preference ID to be used by a lookup of the delay for this
 * LoadRule. Used in conjunction with delayPrefQualifier.
 * <li>delayPrefQualifier : Plugin preference qualifier.
 * <li>delayPrefDefault : Default value to be specified when doing the lookup
 * of the preference. If this value is specified when getDelay() is called and
 * the preference does not exist, this value will be used. Otherwise, 0 will
 * be returned.
 * </ul>
 */
public class LoadRule
{
    private final String eventClass;
    private final String eventType;
    private final String messageEventCode;
    private final long   delay; 
    private final String delayPref;
    private final String delayPrefQualifier;
    private final long   delayPrefDefault;

    public LoadRule (IConfigurationElement loadRuleElmt)
    {
        eventClass          = loadRuleElmt.getAttribute("eventClass");
        eventType           = loadRuleElmt.getAttribute("eventType");
        messageEventCode    = loadRuleElmt.getAttribute("messageEventCode");
        delayPref           = loadRuleElmt.getAttribute("delayPref");
        delayPrefQualifier  = loadRuleElmt.getAttribute("delayPrefQualifier");
        delayPrefDefault    = getDelayPrefDefault(loadRuleElmt);
        delay               = getDelay(loadRuleElmt);
    }
    
    /**
     * The static delay; a missing, empty or non-numeric attribute yields 0.
     */
    private long getDelay (IConfigurationElement loadRuleElmt)
    {
        long    delay   = 0;
        String  value   = loadRuleElmt.getAttribute("delay");
        return getLongVal(value);
    }

    private long getDelayPrefDefault (IConfigurationElement loadRuleElmt)
    {
        long    delay   = 0;
        String  value   = loadRuleElmt.getAttribute("delayPrefDefault");
        return getLongVal(value);
    }

    /**
     * Parses a decimal long, returning 0 for null, empty or unparsable input so a bad attribute
     * never fails construction.
     */
    private long getLongVal (String value)
    {
        long    result  = 0;
        if (value != null && value.length() > 0)
        {
            try
            {
                result = Long.valueOf(value);
            }
            catch (NumberFormatException e ) { /* Do nothing */ }
        }
        
        return result;
    }
    
    public String getEventClass ()
    {
        return eventClass;
    }

    public String getEventType ()
    {
        return eventType;
    }

    public String getMessageEventCode ()
    {
        return messageEventCode;
    }

    /**
     * When both delayPref and delayPrefQualifier are set, the preference lookup wins over the
     * static delay, falling back to delayPrefDefault (0 if unset) when the preference is absent;
     * if either is null, the static delay is returned.
     */
    public long getDelay ()
    {
        long    result  = delay;
        
        // Both attributes are needed; with only one of them the static delay is used.
        if (delayPref != null && delayPrefQualifier != null)
        {
            result = Platform.getPreferencesService().getLong(delayPrefQualifier, delayPref, delayPrefDefault, null);
        }
        return result;
    }

    public String toString()
    {
        // An empty messageEventCode counts as absent, so the rule is described by
        // eventClass.eventType instead.
        if (messageEventCode != null && messageEventCode.length() > 0)
        {
            return messageEventCode + " delay [" + getDelay() + "]";
        }
        return eventClass + "." + eventType + " delay [" + getDelay() + "]";
    }
}
